/*
 * Builds a new contract (order) for the signed-in account through a three-page wizard: contacts,
 * stage payments, then house style. On start it runs a strict chain of signed POST requests, where
 * each success callback starts the next: order id, design or deploy types, default styles, good-at
 * styles, recent contacts, progress ratio, and optionally progress titles. Each step fills fields
 * that the pager's fragments read when they are created. The adapter is attached only at the end
 * of the chain. The fragments call back into the public setters and showPage methods. createOrder
 * then sends everything, after an optional cover upload.
 */
package com.mivara.homemerchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import lib.net.http.request.RequestParams;
import lib.net.http.request.callback.ResponseCallback;
import lib.net.http.exception.HttpResponse;
import lib.net.http.request.ResponseInfo;
import lib.net.http.request.client.RequestTypes.HttpMethod;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.BaseApplication;
import com.mivara.homemerchant.base.BaseFragmentActivity;
import com.mivara.homemerchant.data.DefData;
import com.mivara.homemerchant.data.ErrorData;
import com.mivara.homemerchant.data.PercentData;
import com.mivara.homemerchant.data.ProgressData;
import com.mivara.homemerchant.data.SelectContactData;
import com.mivara.homemerchant.fragment.ContactFragment;
import com.mivara.homemerchant.fragment.HouseStyleFragment;
import com.mivara.homemerchant.fragment.StagePaymentFragment;
import com.mivara.homemerchant.util.AppUtil;
import com.mivara.homemerchant.util.ImageUploader;
import com.mivara.homemerchant.util.JsonUtils;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.widget.HackyViewPager;
import com.mivara.homemerchant.widget.LoadingDialog;
import com.mivara.homemerchant.widget.MessageToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the shared state holder for the wizard: the load chain writes lists and maps here,
 * StepPagerAdapter hands them to the fragments, and the fragments write choices back through the
 * public methods below.
 */
public class CreateProject extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * uid, roleId and username describe the owner found by searchUser; they are distinct from
	 * App.settings' uid and role id, which identify the signed-in account and are sent as
	 * company_uid and order_type.
	 */
	private String roleId,username,uid,houseTypeId,houseStyleId,deployType,orderTitle,price,orderUniqId,community,houseArea,cover;
	private ArrayList<SelectContactData> contacts=new ArrayList<>();
	/**
	 * Each title list pairs with the id map of the same prefix on the next line, keyed by title;
	 * fragments receive titles and report a chosen title back, which is mapped to the server id.
	 */
	private ArrayList<String> goodAtStyleTitles =new ArrayList<>(),defStyleTitles =new ArrayList<>(),designTypeTitles =new ArrayList<>();
	/**
	 * Keyed by title, so if two entries share a title the list keeps both while the map keeps only
	 * the id added last.
	 */
	private HashMap<String,String> goodAtStyleIds=new HashMap<>(),defStyleIds=new HashMap<>(),designTypeIds=new HashMap<>();
	private TextView titleView;
	private ImageView backButton;
	/**
	 * Filled either from the launching intent's "data" extra or by loadProgressItems;
	 * StagePaymentFragment receives it when page 1 is built.
	 */
	protected String[] progressTitles;
	private LinearLayout loadingLayout,errorLayout;
	private Button errorButton;
	private HackyViewPager viewPager;
	private StepPagerAdapter pagerAdapter;
	private LoadingDialog loadingDialog;
	/**
	 * progressFees comes from the stage payment page through setProgressFees; designPercents is
	 * the ratio array chosen by role in loadOrderProgressRatio.
	 */
	private String[] progressFees,designPercents;
	/**
	 * These three references are assigned in StepPagerAdapter.getItem, so they stay null until the
	 * pager builds each page.
	 */
	private ContactFragment contactFragment;
	private StagePaymentFragment progressFragment;
	private HouseStyleFragment styleFragment;
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_pro);
		// initViews must run first, because the first request immediately toggles loadingLayout
		// and errorLayout.
		initViews();
		initData();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		backButton = (ImageView) findViewById(R.id.back);
		viewPager = (HackyViewPager) findViewById(R.id.viewpager);
		loadingLayout = (LinearLayout) findViewById(R.id.load);
		errorButton = (Button) findViewById(R.id.error_reload);
		errorLayout = (LinearLayout) findViewById(R.id.error);
		// Created here but attached to the pager only when the last load step succeeds, so no
		// fragment is built before its lists are filled.
		pagerAdapter = new StepPagerAdapter(getSupportFragmentManager());

		backButton.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("创建项目");
		TextStyleUtils.applyAltFont(new TextView[]{titleView,errorButton});
		errorButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		// With the pager locked, this class moves between pages itself through setCurrentItem in
		// the showPage methods and onClick.
		viewPager.setLocked(true);
	}

	private void initData() {
		// Every later load is started from the previous step's onParsed, so only this first
		// request is called directly.
		requestOrderUniqId();
	}

	//读取默认的风格信息
	private void loadDefStyles(){
		RequestParams requestParams = new RequestParams();
		// Third step of the load chain, reached from loadDesignTypes; on success it moves on to
		// loadGoodAtStyles.
		BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, "https://api.homeshop.example/apiv1/def-style/list", requestParams, new ResponseCallback<String>() {
			@Override
			public void onError(HttpResponse httpException, String o) {
				errorLayout.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
				// A null message or a network/timeout text shows the connection message; any other
				// failure is decoded from the error body into ErrorData, and if that decoding
				// throws, the JSON error message is shown instead.
				if (o == null || o.contains("java.net.UnknownHostException") || o.contains("timed out")) {
					new MessageToast(CreateProject.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
				} else {
					Gson jsonParser = new Gson();
					Type type = new TypeToken<ErrorData>() {
					}.getType();
					try {
						ErrorData ed = (ErrorData) jsonParser.fromJson(httpException.getErrorBody(), type);
						new MessageToast(CreateProject.this, ed.error.getMessage(), Toast.LENGTH_LONG);
					} catch (Exception e) {
						e.printStackTrace();
						new MessageToast(CreateProject.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
					}
				}
			}
			@Override
			public Object parseResponse(ResponseInfo<String> o) {
				Object object = null;
				Type type = new TypeToken<DefData>() {
				}.getType();
				try {
					DefData lStl = (DefData) JsonUtils.fromJson(o.result, type);
					object = lStl;
					// Both collections are cleared on every response, so a reload after an error
					// never keeps titles from an earlier attempt.
					if (lStl == null || lStl.getData() == null || lStl.getData().size() <= 0) {
						defStyleTitles.clear();
						defStyleIds.clear();
					} else {
						defStyleTitles.clear();
						defStyleIds.clear();
						for (int i = 0; i < lStl.getData().size(); i++) {
							DefData s = lStl.getData().get(i);
							defStyleTitles.add(s.getTitle());
							// A title maps to its server id; selectHouseType later reads this map
							// to turn the chosen title back into an id.
							defStyleIds.put(s.getTitle(), s.getId());
						}
						// The response is stamped with elapsedRealtime and saved under the request
						// URL plus "_" plus the current role id.
						lStl.setTimeTag(SystemClock.elapsedRealtime());
						App.settings.saveUserObject("https://api.homeshop.example/apiv1/def-style/list_" + App.settings.getRoleId(), lStl, type);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return object;
			}

			@Override
			public void onParsed(Object o) {
				// An empty or unparsable list stops the chain here with the error layout visible;
				// the reload button then restarts from requestOrderUniqId.
				if (o == null || ((DefData) o) == null || ((DefData) o).getData() == null || ((DefData) o).getData().size() <= 0) {
					loadingLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
					new MessageToast(CreateProject.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
				} else {
					loadGoodAtStyles();
				}
			}
		});
	}
	//读取专长风格信息
	private void loadGoodAtStyles(){
		RequestParams requestParams = new RequestParams();
		// Fourth step of the chain; its titles and ids feed the style page and selectHouseStyle.
		BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, "https://api.homeshop.example/apiv1/def-goodat-style/list", requestParams, new ResponseCallback<String>() {
			@Override
			public void onError(HttpResponse httpException, String o) {
				loadingLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
				if (o == null || o.contains("java.net.UnknownHostException") || o.contains("timed out")) {
					new MessageToast(CreateProject.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
				} else {
					Gson jsonParser = new Gson();
					Type type = new TypeToken<ErrorData>() {
					}.getType();
					try {
						ErrorData ed = (ErrorData) jsonParser.fromJson(httpException.getErrorBody(), type);
						new MessageToast(CreateProject.this, ed.error.getMessage(), Toast.LENGTH_LONG);
					} catch (Exception e) {
						e.printStackTrace();
						new MessageToast(CreateProject.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
					}
				}
			}

			@Override
			public Object parseResponse(ResponseInfo<String> o) {
				Object object = null;
				Type type = new TypeToken<DefData>() {
				}.getType();
				try {
					DefData lStl = (DefData) JsonUtils.fromJson(o.result, type);
					object = lStl;
					if (lStl == null || lStl.getData() == null || lStl.getData().size() <= 0) {
						goodAtStyleTitles.clear();
						goodAtStyleIds.clear();
					} else {
						goodAtStyleTitles.clear();
						goodAtStyleIds.clear();
						for (int i = 0; i < lStl.getData().size(); i++) {
							DefData s = lStl.getData().get(i);
							goodAtStyleTitles.add(s.getTitle());
							goodAtStyleIds.put(s.getTitle(), s.getId());
						}
						lStl.setTimeTag(SystemClock.elapsedRealtime());
						App.settings.saveUserObject("https://api.homeshop.example/apiv1/def-goodat-style/list_" + App.settings.getRoleId(), lStl, type);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return object;
			}

			@Override
			public void onParsed(Object o) {
				if (o == null || ((DefData) o).getData() == null || ((DefData) o).getData().size() <= 0) {
					loadingLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
					new MessageToast(CreateProject.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
				} else {
					// Good-at styles loaded; continue with recent contacts.
					loadRecentContacts();
				}
			}
		});
	}
	//按角色读取设计类型或施工类型
	private void loadDesignTypes(){
		RequestParams requestParams = new RequestParams();
		// Role id "2" loads design types; every other role id loads deploy types. The result feeds
		// designTypeTitles, which ContactFragment receives.
		String url = App.settings.getRoleId().equals(String.valueOf(2))?"https://api.homeshop.example/apiv1/order/getDesignType":"https://api.homeshop.example/apiv1/order/getDeployType";
		BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, url, requestParams, new ResponseCallback<String>() {
			@Override
			public void onError(HttpResponse httpException, String o) {
				errorLayout.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
				if (o==null||o.contains("java.net.UnknownHostException")||o.contains("timed out")){
					new MessageToast(CreateProject.this, getResources().getString(R.string.failed_service_connect),Toast.LENGTH_LONG);
				}else{
					Gson jsonParser=new Gson();
					Type type=new TypeToken<ErrorData>(){}.getType();
					try {
						ErrorData ed=(ErrorData) jsonParser.fromJson(httpException.getErrorBody(),type);
						new MessageToast(CreateProject.this,ed.error.getMessage(),Toast.LENGTH_LONG);
					} catch (Exception e) {
						e.printStackTrace();
						new MessageToast(CreateProject.this, getResources().getString(R.string.failed_service_json_error),Toast.LENGTH_LONG);
					}
				}
			}

			@Override
			public Object parseResponse(ResponseInfo<String> o) {
				Object object = null;
				Type type = new TypeToken<DefData>() {
				}.getType();
				try {
					DefData designerDesignTypeData = (DefData) JsonUtils.fromJson(o.result, type);
					object = designerDesignTypeData;
					if (designerDesignTypeData == null ||designerDesignTypeData.getData() == null || designerDesignTypeData.getData().size() <= 0) {
						designTypeTitles.clear();
						designTypeIds.clear();
					} else {
						designTypeTitles.clear();
						designTypeIds.clear();
						for (DefData data : designerDesignTypeData.getData()) {
							designTypeTitles.add(data.getTitle());
							designTypeIds.put(data.getTitle(), data.getId());
						}
						designerDesignTypeData.setTimeTag(SystemClock.elapsedRealtime());
						// The cache key follows the same role test as the request URL, so each
						// endpoint's data is stored under its own key.
						if (App.settings.getRoleId().equals(String.valueOf(2))) {
							App.settings.saveUserObject("https://api.homeshop.example/apiv1/order/getDesignType_" + App.settings.getRoleId(), designerDesignTypeData, type);
						} else {
							App.settings.saveUserObject("https://api.homeshop.example/apiv1/order/getDeployType_" + App.settings.getRoleId(), designerDesignTypeData, type);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return object;
			}

			@Override
			public void onParsed(Object o) {
				if (o == null || ((DefData) o).getData() == null || ((DefData) o).getData().size() <= 0) {
					loadingLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
					new MessageToast(CreateProject.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
				} else {
					// Second step succeeded; fetch default styles next.
					loadDefStyles();
				}
			}
		});
	}
	//读取项目阶段
	 private void loadProgressItems(){
		 // Here the test is on role id "3": it picks the deploy progress list, and any other role
		 // id, including "2", gets the design progress list.
		 final String url=App.settings.getRoleId().equals(String.valueOf(3))?"https://api.homeshop.example/apiv1/def-deploy-order-progress/list":"https://api.homeshop.example/apiv1/def-design-order-progress/list";
		 RequestParams requestParams=new RequestParams();
		 BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, url, requestParams, new ResponseCallback<String>() {
			 @Override
			 public void onError(HttpResponse httpException, String o) {
				 loadingLayout.setVisibility(View.GONE);
				 errorLayout.setVisibility(View.VISIBLE);
				 // Unlike the other handlers, a null message is not treated as a connection
				 // failure here; it falls through to decoding the error body.
				 if (o!=null&&(o.contains("java.net.UnknownHostException")||o.contains("timed out"))){
					 new MessageToast(CreateProject.this, getResources().getString(R.string.failed_service_connect),Toast.LENGTH_LONG);
				 }else{
					 Gson jsonParser=new Gson();
					 Type type=new TypeToken<ErrorData>(){}.getType();
					 try {
						 ErrorData ed=(ErrorData) jsonParser.fromJson(httpException.getErrorBody(),type);
						 new MessageToast(CreateProject.this,ed.error.getMessage(),Toast.LENGTH_LONG);
					 } catch (Exception e) {
						 e.printStackTrace();
						 new MessageToast(CreateProject.this, getResources().getString(R.string.failed_service_json_error),Toast.LENGTH_LONG);
					 }
				 }
			 }

			 @Override
			 public Object parseResponse(ResponseInfo<String> o) {
				 Object object=null;
				 Type type=new TypeToken<ProgressData>(){}.getType();
				 try {
					 ProgressData progressData=(ProgressData) JsonUtils.fromJson(o.result,type);
					 // If parsing yields null, this dereference throws, the catch below swallows
					 // it, and object stays null, which onParsed reports as a parse error.
					 ProgressData[] data =progressData.getData();
					 if (data !=null && data.length>0){
						 String[] progressItems=new String[data.length];
						 for (int i=0;i< data.length;i++){
							 progressItems[i]= data[i].getTitle();
						 }
						 object=progressItems;
						 // Cached under the request URL alone, without the role suffix that the
						 // style lists use.
						 App.settings.saveUserObject(url,progressData.getData(),type);
					 }
				 } catch (Exception e) {
					 e.printStackTrace();
				 }
				 return object;
			 }

			 @Override
			 public void onParsed(Object o) {
				 if (o != null){
					 progressTitles =(String[])o;
					 // Last step of the chain when the intent carried no titles: attaching the
					 // adapter builds page 0 from the fields filled earlier.
					 viewPager.setAdapter(pagerAdapter);
				 }else{
					 errorLayout.setVisibility(View.VISIBLE);
					 new MessageToast(CreateProject.this, getResources().getString(R.string.pars_data_error), Toast.LENGTH_LONG);
				 }
				 // The loading layout is hidden on both outcomes; the error layout is shown only
				 // on failure.
				 loadingLayout.setVisibility(View.GONE);
			 }
		 });
	 }

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Request 11 with RESULT_OK calls the base class's choosePhotoNeedFresh, passing 13,
			// the same code the next case forwards to the style fragment.
			case 11:
				if (resultCode == RESULT_OK) {
					choosePhotoNeedFresh(1, 13, true);
				}
				break;
			case 13:
				// A null data intent, such as a cancelled pick, is dropped before it reaches
				// styleFragment.
				if (data == null) break;
				styleFragment.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	/**
	 * 加载合同的阶段划分及比例，决定显示哪一套数据
	 */
	protected void loadOrderProgressRatio(){
		RequestParams requestParams=new RequestParams();
		// Sent as the signed-in account's uid and role, not the owner's fields set by searchUser.
		requestParams.add("uid", App.settings.getUid());
		requestParams.add("roleid",App.settings.getRoleId());
		BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, "https://api.homeshop.example/apiv1/order/getOrderProgressRatio", requestParams, new ResponseCallback<String>() {
			@Override
			public void onError(HttpResponse httpException, String o) {
				loadingLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
				if (o==null||o.contains("java.net.UnknownHostException")||o.contains("timed out")){
					new MessageToast(CreateProject.this, getResources().getString(R.string.failed_service_connect),Toast.LENGTH_LONG);
				}else{
					Gson jsonParser=new Gson();
					Type type=new TypeToken<ErrorData>(){}.getType();
					try {
						ErrorData ed=(ErrorData) jsonParser.fromJson(httpException.getErrorBody(),type);
						new MessageToast(CreateProject.this,ed.error.getMessage(),Toast.LENGTH_LONG);
					} catch (Exception e) {
						e.printStackTrace();
						new MessageToast(CreateProject.this, getResources().getString(R.string.failed_service_json_error),Toast.LENGTH_LONG);
					}
				}
			}

			@Override
			public Object parseResponse(ResponseInfo<String> o) {
				Type type=new TypeToken<PercentData>(){}.getType();
				String[] result = null;
				try {
					PercentData jsonData=(PercentData) JsonUtils.fromJson(o.result, type);
					// Role id "2" takes the design_order ratios, and any other role takes
					// deploy_order. A null parse throws into the catch and returns null.
					result=App.settings.getRoleId().equals(String.valueOf(2))? jsonData.getDesign_order(): jsonData.getDeploy_order();

				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			public void onParsed(Object o) {
				if (o !=null){
					designPercents=(String[])o;
					// Titles passed in the launching intent under "data" skip the progress-items
					// request entirely; a missing or empty extra falls back to loadProgressItems.
					progressTitles=getIntent().getStringArrayExtra("data");
					if (progressTitles !=null && progressTitles.length>0){
						viewPager.setAdapter(pagerAdapter);
						loadingLayout.setVisibility(View.GONE);
					}else{
						loadProgressItems();
					}
				}else{
					loadingLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
					new MessageToast(CreateProject.this, getResources().getString(R.string.failed_service_json_error),Toast.LENGTH_LONG);
				}
			}
		});
	}

	private void requestOrderUniqId(){
		// Resets both layouts so that a retry from the error button starts with the spinner
		// visible and the error hidden.
		loadingLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		RequestParams params=new RequestParams();
		params.add("uid", App.settings.getUid());
		params.add("roleid", App.settings.getRoleId());
		BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, "https://api.homeshop.example/apiv1/order/getNewOrderUniqId", params, new ResponseCallback<String>() {
			@Override
			public void onError(HttpResponse httpException, String o) {
				loadingLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
				if (o==null||o.contains("java.net.UnknownHostException")||o.contains("timed out")){
					new MessageToast(CreateProject.this, getResources().getString(R.string.failed_service_connect),Toast.LENGTH_LONG);
				}else{
					Gson jsonParser=new Gson();
					Type type=new TypeToken<ErrorData>(){}.getType();
					try {
						ErrorData ed=(ErrorData) jsonParser.fromJson(httpException.getErrorBody(),type);
						new MessageToast(CreateProject.this,ed.error.getMessage(),Toast.LENGTH_LONG);
					} catch (Exception e) {
						e.printStackTrace();
						new MessageToast(CreateProject.this, getResources().getString(R.string.failed_service_json_error),Toast.LENGTH_LONG);
					}
				}
			}

			@Override
			public Object parseResponse(ResponseInfo<String> o) {
				Object object=null;
				// The endpoint returns a JSON string array, and only its first element is kept as
				// the order id; an empty array is treated like a parse failure.
				Type type=new TypeToken<String[]>(){}.getType();
				try {
					String[] uniqIds= (String[]) JsonUtils.fromJson(o.result,type);
					if (uniqIds !=null && uniqIds.length>0){
						object=uniqIds[0];
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return object;
			}

			@Override
			public void onParsed(Object o) {
				if (o !=null){
					orderUniqId=(String)o;
					// The id is stored before any page exists; ContactFragment receives it and
					// createOrder sends it as order_uniqid.
					loadDesignTypes();
				}else{
					loadingLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
					new MessageToast(CreateProject.this, getResources().getString(R.string.failed_service_json_error),Toast.LENGTH_LONG);
				}
			}
		});
	}

	/**
	 * 读取已选过的联系人
	 * */
	private void loadRecentContacts(){
		RequestParams params=new RequestParams();
		params.add("uid", App.settings.getUid());
		params.add("roleid", App.settings.getRoleId());
		// Unlike the other steps, failure here does not stop the chain: onError still calls
		// loadOrderProgressRatio, so the wizard can open without recent contacts.
		BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, "https://api.homeshop.example/apiv1/contact/listRecent", params, new ResponseCallback<String>() {
			@Override
			public void onError(HttpResponse httpException, String o) {
				loadOrderProgressRatio();
				if (o==null||o.contains("java.net.UnknownHostException")||o.contains("timed out")){
					new MessageToast(CreateProject.this, getResources().getString(R.string.failed_service_connect),Toast.LENGTH_LONG);
				}else{
					Gson jsonParser=new Gson();
					Type type=new TypeToken<ErrorData>(){}.getType();
					try {
						ErrorData ed=(ErrorData) jsonParser.fromJson(httpException.getErrorBody(),type);
						new MessageToast(CreateProject.this,ed.error.getMessage(),Toast.LENGTH_LONG);
					} catch (Exception e) {
						e.printStackTrace();
						new MessageToast(CreateProject.this, getResources().getString(R.string.failed_service_json_error),Toast.LENGTH_LONG);
					}
				}
			}

			@Override
			public Object parseResponse(ResponseInfo<String> o) {
				ArrayList<SelectContactData> selectedContacts=null;
				Type type=new TypeToken<SelectContactData[]>(){}.getType();
				try {
					SelectContactData[] contactDatas=(SelectContactData[]) JsonUtils.fromJson(o.result,type);
					// The cached history is read under the bare URL, with no role suffix, and is
					// read here but not written back.
					ArrayList<SelectContactData> historyContacts=(ArrayList<SelectContactData>)
							App.settings.getUserObject("https://api.homeshop.example/apiv1/contact/listRecent",new TypeToken<ArrayList<SelectContactData>>() {}.getType());
					if (contactDatas !=null && contactDatas.length>0){
						selectedContacts=new ArrayList<>();
						for (int i=0;i<contactDatas.length;i++){
							selectedContacts.add(contactDatas[i]);
						}
						// With both lists non-empty, server contacts missing from the history (by
						// SelectContactData.equals) are appended, and the merged history becomes
						// the result; with an empty server list the history alone is used.
						if (historyContacts !=null && historyContacts.size()>0){
							for (SelectContactData contactData:selectedContacts){
								if (!historyContacts.contains(contactData)){
									historyContacts.add(contactData);
								}
							}
							selectedContacts=historyContacts;
						}
					}else{
						selectedContacts=historyContacts;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only contacts whose role_id is "1" are kept. For example, with [A(1), B(3),
				// C(1)], B is removed at i=1, i steps back to 0, and the next pass checks C at
				// index 1.
				if (selectedContacts != null && selectedContacts.size()>0){
					for (int i=0;i<selectedContacts.size();i++){
						if (!selectedContacts.get(i).getRole_id().equals("1")){
							selectedContacts.remove(i);
							// stay on the element that moved into this position
							i--;
						}
					}
				}
				return selectedContacts;
			}

			@Override
			public void onParsed(Object o) {
				if (o != null){
					contacts.clear();
					// A null result keeps the previous contacts list; either way the chain
					// continues to the progress ratio.
					contacts=(ArrayList<SelectContactData>)o;
				}
				loadOrderProgressRatio();
			}
		});
	}

	/**
	 * 显示第3页（风格）
	 * */
	public void showPage2(){
		// Called by setProgressFees once the payment page has produced its fees.
		viewPager.setCurrentItem(2,true);
	}
	/**
	 * 显示第2页（阶段划分）
	 * */
	public void showPage1(){
		viewPager.setCurrentItem(1,true);
	}
	/**
	 * 显示第1页（联系人）
	 * */
	public void showPage0(){
		viewPager.setCurrentItem(0,true);
	}
	/**
	 * 显示正在加载
	 * */
	public void showLoading(){
		loadingLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * 隐藏正在加载
	 * */
	public void hideLoading(){
		loadingLayout.setVisibility(View.GONE);
	}

	public String getUid() {
		return uid;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getPrice() {
		return price;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * 根据用户名查询
	 * */
	public void verifyUsername(String username){
		// If the same username was already resolved, the stored uid and role are reused and no
		// search request is sent.
		if (this.username !=null && this.username.equals(username)){
			showPage1();
		}else{
			searchUser(username);
		}
	}
	/**
	 * 查询用户名
	 * */
	private void searchUser(CharSequence search){
		loadingLayout.setVisibility(View.VISIBLE);
		RequestParams requestParams=new RequestParams();
		// The raw search text is sent as "key"; String.valueOf turns a null argument into the text
		// "null".
		requestParams.add("key", String.valueOf(search));
		BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, "https://api.homeshop.example/apiv1/contact/search-user", requestParams, new ResponseCallback<String>() {
			@Override
			public void onError(HttpResponse httpException, String o) {
				loadingLayout.setVisibility(View.GONE);
				if (o==null||o.contains("java.net.UnknownHostException")||o.contains("timed out")){
					new MessageToast(CreateProject.this, getResources().getString(R.string.failed_service_connect),Toast.LENGTH_LONG);
				}else{
					Gson jsonParser=new Gson();
					Type type=new TypeToken<ErrorData>(){}.getType();
					try {
						ErrorData ed=(ErrorData) jsonParser.fromJson(httpException.getErrorBody(),type);
						new MessageToast(CreateProject.this,ed.error.getMessage(),Toast.LENGTH_SHORT);
					} catch (Exception e) {
						e.printStackTrace();
						new MessageToast(CreateProject.this, getResources().getString(R.string.failed_service_json_error),Toast.LENGTH_LONG);
					}
				}
			}

			@Override
			public Object parseResponse(ResponseInfo<String> o) {
				SelectContactData[] contactDatas=null;
				Type type=new TypeToken<SelectContactData[]>(){}.getType();
				try {
					contactDatas=(SelectContactData[]) JsonUtils.fromJson(o.result,type);
					if (contactDatas !=null && contactDatas.length>0 ){
						return contactDatas;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public void onParsed(Object o) {
				loadingLayout.setVisibility(View.GONE);
				if(o !=null){
					// Only the first match is used; its username, role and uid replace the owner
					// fields that createOrder later sends.
					SelectContactData contactData=((SelectContactData[])o)[0];
					username=contactData.getUsername();
					roleId=contactData.getRole_id();
					uid=contactData.getUid();
					showPage1();
				}else{
					// Reached when the search returns an empty array or unparsable text.
					new MessageToast(CreateProject.this, "请输入有效的业主用户名",Toast.LENGTH_SHORT);
				}
			}
		});
	}

	/**
	 *创建合同前先异步上传封面
	 * */
	public void uploadCoverAndCreate(final String image,final String community,final String area,final String title){
		// The form values are stored first, so createOrder can read them from fields whether it
		// runs now or after the upload callback.
		this.community=community;
		this.houseArea =area;
		this.orderTitle=title;
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(CreateProject.this, R.style.Dialog);
		}
		loadingDialog.show();
		// cover holds the local image path until the upload's onResponse overwrites it with the
		// returned url; with an empty image it stays empty and is sent that way.
		cover=image;
		if (TextUtils.isEmpty(image)) {
			createOrder();
		} else {
			loadingDialog.setMessage("准备上传封面…");
			ImageUploader.upload(this, App.settings.getUid(), App.settings.getRoleId(), image, uploadListener);
		}
	}
	/**
	 * Upload callbacks drive the shared loadingDialog, which uploadCoverAndCreate has already
	 * created and shown.
	 */
	private ImageUploader.UploadCallback uploadListener = new ImageUploader.UploadCallback() {

		@Override public void onStart() {
			loadingDialog.setMessage("正在上传封面…");
		}

		@Override public void onProgress(long current, long count, boolean done) {

		}

		@Override public void onFailure() {
			loadingDialog.dismiss();
			new MessageToast(CreateProject.this, "上传失败",Toast.LENGTH_LONG);
		}

		// Returns true only when the url field can be read from the response; on failure the
		// dialog is closed and false is returned, and createOrder is not called from here.
		@Override public boolean onResponse(String response) {
			try {
				cover = AppUtil.getJsonField(response, "url");
				return true;
			} catch (Exception e) {
				loadingDialog.dismiss();
				new MessageToast(CreateProject.this, CreateProject.this.getString(R.string.success_service_json_error),Toast.LENGTH_LONG);
				e.printStackTrace();
			}
			return false;
		}

		// Chains straight into createOrder, which reuses the already visible dialog rather than
		// showing a second one.
		@Override public void onSuccess() {
			loadingDialog.setMessage("封面上传成功…");
			createOrder();
		}

	};

	/**
	 * 上传最终资料
	 * */
	public void createOrder(){
		// The dialog is created lazily because createOrder can be reached without
		// uploadCoverAndCreate having run.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(CreateProject.this, R.style.Dialog);
		}
		if (!loadingDialog.isShowing()) loadingDialog.show();
		loadingDialog.setMessage("正在创建合同…");
		RequestParams requestParams=new RequestParams();
		requestParams.add("order_type", App.settings.getRoleId());
		requestParams.add("order_uniqid", orderUniqId);
		// company_uid is the signed-in account, while uid and username are the owner found through
		// searchUser.
		requestParams.add("company_uid", App.settings.getUid());
		requestParams.add("uid", uid);
		requestParams.add("username", username);
		requestParams.add("price", price);
		// Fees map by position: 0 to init_fee, 1 and 2 to progress_fee1 and progress_fee2, and 3
		// to progress_fee3 only when non-empty; any further entries are not sent. For example,
		// ["3000","5000","2000",""] sends three fee fields.
		for (int i=0;i<progressFees.length;i++){
			if (i == 0){
				requestParams.add("init_fee",progressFees[i]);
			}
			if (i == 1){
				requestParams.add("progress_fee1",progressFees[i]);
			}
			if (i == 2){
				requestParams.add("progress_fee2",progressFees[i]);
			}
			if (i == 3 && !TextUtils.isEmpty(progressFees[3])){
				requestParams.add("progress_fee3",progressFees[i]);
			}
		}
		requestParams.add("community", community);
		requestParams.add("house_type_id", houseTypeId);
		requestParams.add("area", houseArea);
		requestParams.add("house_style_id", houseStyleId);
		requestParams.add("deploy_type", deployType);
		requestParams.add("title", orderTitle);
		requestParams.add("cover", cover);
		BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, "https://api.homeshop.example/apiv1/order/create", requestParams, new ResponseCallback<String>() {
			@Override
			public void onError(HttpResponse httpException, String o) {
				loadingDialog.dismiss();
				if (o==null||o.contains("java.net.UnknownHostException")||o.contains("timed out")){
					new MessageToast(CreateProject.this, getResources().getString(R.string.failed_service_connect),Toast.LENGTH_LONG);
				}else{
					Gson jsonParser=new Gson();
					Type type=new TypeToken<ErrorData>(){}.getType();
					try {
						ErrorData ed=(ErrorData) jsonParser.fromJson(httpException.getErrorBody(),type);
						new MessageToast(CreateProject.this,ed.error.getMessage(),Toast.LENGTH_SHORT);
					} catch (Exception e) {
						e.printStackTrace();
						new MessageToast(CreateProject.this, getResources().getString(R.string.failed_service_json_error),Toast.LENGTH_LONG);
					}
				}
			}

			@Override
			public Object parseResponse(ResponseInfo<String> o) {
				Type type=new TypeToken<String[]>(){}.getType();
				try {
					String[] resultCode=(String[]) JsonUtils.fromJson(o.result,type);
					if (resultCode !=null && resultCode.length>0){
						return resultCode;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public void onParsed(Object o) {
				loadingDialog.dismiss();
				if (o !=null){
					// The dialog is already dismissed; the activity finishes and marks details for
					// refresh only when the first element is "1", and other codes show nothing
					// more.
					if (((String[])o)[0].equals("1")){
						new MessageToast(CreateProject.this, "创建成功！",Toast.LENGTH_SHORT);
						App.settings.markDetailRefresh();
						finish();
					}
				}else{
					// Shown when the response is empty or cannot be parsed as a string array.
					new MessageToast(CreateProject.this, "创建失败",Toast.LENGTH_SHORT);
				}
			}
		});
	}
	@Override
	public void finish() {
		super.finish();
		// Applied on every finish, both the back button on page 0 and a successful create.
		overridePendingTransition(R.anim.no_ani,R.anim.slide_out_to_right);
	}

	/**
	 * Inner class so getItem can read the activity's loaded fields directly and store each created
	 * fragment back into the activity.
	 */
	public class StepPagerAdapter extends FragmentPagerAdapter {

		public StepPagerAdapter(androidx.fragment.app.FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when a page's fragment is first needed, so
			// each fragment gets the list contents present at that moment.
			if (position == 0) {
				contactFragment = ContactFragment.newInstance(orderUniqId,contacts,designTypeTitles,CreateProject.this);
				return contactFragment;
			} else if (position == 1) {
				progressFragment=StagePaymentFragment.newInstance(progressTitles,designPercents,CreateProject.this);
				return progressFragment;
			} else {
				// Any position past 1 builds the style page; getCount limits positions to 0
				// through 2.
				styleFragment=HouseStyleFragment.newInstance(goodAtStyleTitles,defStyleTitles,CreateProject.this);
				return styleFragment;
			}
		}

		@Override
		public int getCount() {
			return 3;
		}
	}

	/**
	 * 设置阶段费用
	 * */
	public void setProgressFees(String[] progressFees){
		// Storing the fees and moving to the style page is the hand-off from page 1; createOrder
		// later reads this array by index.
		this.progressFees=progressFees;
		showPage2();
	}


	/**
	 * 选择风格
	 * */
	public void selectHouseStyle(String houseStyle){
		// Looks the title up in the good-at map; an unknown title leaves houseStyleId null.
		houseStyleId=goodAtStyleIds.get(houseStyle);
	}
	/**
	 * 选择格局
	 * */
	public void selectHouseType(String houseType){
		// Looks the title up in the default-style map; an unknown title leaves houseTypeId null.
		houseTypeId=defStyleIds.get(houseType);
	}
	/**
	 * 选择设计类型
	 * */
	public void setDeployType(int position){
		// The position is 1-based; the title there is looked up in designTypeIds, so the server id
		// is sent as deploy_type.
		deployType=designTypeIds.get(designTypeTitles.get(position - 1));
	}

	/**
	 * A username set here without its uid lets verifyUsername skip the search on a matching name,
	 * leaving uid as it was.
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	@Override public void onClick(View v) {
		switch (v.getId()){
			case R.id.back:
				// Back walks the wizard in reverse: page 2 goes to 1, page 1 goes to 0, and only
				// page 0 leaves the activity.
				if (viewPager.getCurrentItem() == 0){
					finish();
				}else if (viewPager.getCurrentItem() == 2){
					viewPager.setCurrentItem(1,true);
				}else{
					viewPager.setCurrentItem(0,true);
				}
				break;
			case R.id.error_reload:
				// Retry restarts the whole load chain from the first request, not just the step
				// that failed.
				requestOrderUniqId();
				break;
		}
	}
}
