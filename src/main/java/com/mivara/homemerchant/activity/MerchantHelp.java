/*
 * Shows a pull-to-refresh list of help entries. The list is filled either from a list passed in
 * the starting Intent or from a signed POST to the readme list endpoint. requestPage builds its
 * paging parameters from pageSize, pageNumber and the list's current mode. Its callback replaces
 * the list on a pull from the top and appends on a pull from the bottom, keeping announceData in
 * step so a tapped item can hand the whole list to ArticleActivity. When the adapter reports new
 * data, the items are cached under the endpoint URL, and loadData reads that cache back when a
 * request fails.
 */
package com.mivara.homemerchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import lib.net.http.request.callback.ResponseCallback;
import lib.net.http.exception.HttpResponse;
import lib.net.http.request.RequestParams;
import lib.net.http.request.ResponseInfo;
import lib.net.http.request.client.RequestTypes.HttpMethod;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.adapter.MerchantHelpAdapter;
import com.mivara.homemerchant.base.ArrayListAdapter;
import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.base.BaseApplication;
import com.mivara.homemerchant.data.AnnouceData;
import com.mivara.homemerchant.data.ErrorData;
import com.mivara.homemerchant.manager.ActivityStack;
import com.mivara.homemerchant.util.DateTimeUtils;
import com.mivara.homemerchant.util.JsonUtils;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.widget.MessageToast;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 商户帮助
 */
public class MerchantHelp extends BaseActivity implements View.OnClickListener,ArrayListAdapter.OnDataChangedListener {
	/**返回按钮*/
	private ImageView back;
	/**类名*/
	public String tag=getClass().getSimpleName();
	/**标题*/
	private TextView title;
	private int pendingRequests;
	/**公告自定义适配器*/
	private MerchantHelpAdapter adapter;
	/**刷新列表*/
	private PullToRefreshListView listView;
	/**反序列化对象*/
	private Type dataType=new com.google.gson.reflect.TypeToken<AnnouceData>(){}.getType();
	/**加载提示框*/
	private LinearLayout loadingLayout;
	/**错误提示框*/
	private LinearLayout errorLayout;
	/**公告数据*/
	private AnnouceData announceData;
	/**请求服务器的条目数量*/
	private int pageSize=50;
	/**请求服务器的页码*/
	private int pageNumber=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_help);
		initViews();
		// Must run after initViews, because it fills the adapter and toggles the loading layout
		// created there.
		initData();
	}
	
	@Override
	public void finish() {
		super.finish();
		pageSize=50;
		pageNumber=1;
		// Called after super.finish() so the exit animation replaces the default transition.
		overridePendingTransition(R.anim.no_ani,R.anim.slide_out_to_right);
	}

	/**
	 * 功能：初始化界面
	 */
	private void initViews(){
		listView=(PullToRefreshListView)findViewById(R.id.listview);
		back=(ImageView)findViewById(R.id.back);
		title=(TextView)findViewById(R.id.title);
		loadingLayout = (LinearLayout) findViewById(R.id.load);
		errorLayout=(LinearLayout) findViewById(R.id.error);
		adapter=new MerchantHelpAdapter(this, null);
		adapter.setOnDataChangedListener(this);
		TextStyleUtils.applyAltFont(new TextView[]{title});
		title.setVisibility(View.VISIBLE);
		back.setVisibility(View.VISIBLE);
		title.setText(R.string.merchant_help);
		listView.setMode(PullToRefreshBase.Mode.BOTH);// 刷新列表双向模式
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Both top and bottom pulls land here; requestPage reads the current mode to
				// choose page 1 or pageNumber.
				requestPage();
			}
		});
		
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// End mode is forced before setRefreshing so that requestPage asks for pageNumber
				// instead of page 1 and the result is appended.
				listView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_END);
				listView.setAutoRefreshBottom(true);
				listView.setRefreshing(true);// 刷新数据
				// The auto-refresh flag is switched back off after this one automatic trigger.
				listView.setAutoRefreshBottom(false);
			}
		});
		listView.getLoadingLayoutProxy().setTextTypeface(App.fontFallback);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// ListView positions include header views such as the refresh header, so they are
				// subtracted to get the index into the adapter's items.
				openArticle(position-listView.getListView().getHeaderViewsCount());
			}
		});
		back.setOnClickListener(this);
	}
	/**
	 * 功能:初始化数据
	 */
	private void initData(){
		Intent intent=getIntent();
		// If the extra is present, no request is made and the passed list is shown at once without
		// the loading layout.
		announceData=(AnnouceData) intent.getSerializableExtra("data");
		if(announceData!=null){
			ArrayList<AnnouceData> data = new ArrayList<AnnouceData>();
			for (int i = 0; i < announceData.data.size(); i++) {
				data.add(announceData.data.get(i));
			}
			// Clears any earlier items first, so the adapter holds exactly the copied entries.
			adapter.clearItems();
			adapter.addAllItems(data);
			loadingLayout.setVisibility(View.GONE);
		}else{
			// With no extra, page 1 is fetched from the server.
			reloadFirstPage();
		}
	}
	
	/**
	 * 功能:从缓存加载数据
	 * 返回2表示没有缓存，1表示缓存未过期，0表示缓存已过期
	 */
	private int loadData() {
		loadingLayout.setVisibility(View.VISIBLE);
		final AnnouceData data = (AnnouceData) App.settings.getUserObject("https://merchant.example/apiv1/readme/list",dataType);
		boolean hasData=(data!=null&&data.getData()!=null&&data.getData().size()>0);
		if(!hasData){
			// 2 tells onError there is no cache, so it shows the error layout.
			return 2;
		}
		announceData=data;
		// Notifications are turned off before the backing list is cleared directly.
		adapter.setNotifyEnabled(false);
		adapter.getItems().clear();
		adapter.setNotifyEnabled(false);
		adapter.addAllItems(data.getData());
		// The cache counts as fresh for 2 hours after its timeTag. Fresh returns 1 and hides both
		// layouts; stale returns 0, but its items stay shown.
		boolean isTimeOut = DateTimeUtils.isTimeoutHours(data.getTimeTag(), 2);
		if (!isTimeOut) {// 不过期
			errorLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			return 1;
		}
		return 0;
	}

	/**
	 * 功能:获取刷新数据
	 */
	private void requestPage() {
		RequestParams params=new RequestParams();
		params.add("rpp",pageSize+"");
		// With pageSize 50, a top pull sends rpp=50&page=1; a bottom pull after one top refresh
		// sends page=2.
		if(listView.getCurrentMode()==PullToRefreshBase.Mode.PULL_FROM_START){//下拉刷新
			params.add("page", "1");
		}else{//上拉加载
			params.add("page",pageNumber+"");
		}
		BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, "https://merchant.example/apiv1/readme/list",params,new ResponseCallback<String>() {
			@Override
			public Object parseResponse(ResponseInfo<String> callback)  {
				Type type=new com.google.gson.reflect.TypeToken<AnnouceData>(){}.getType();
	        	 AnnouceData announceData;
	        	try {
	        		// Any parse failure returns null, which onParsed reports as a bad response.
	        		announceData = (AnnouceData) JsonUtils.fromJson(callback.result,type);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
				return announceData;
			}
			
			@SuppressWarnings("unchecked")
			@Override
			public void onParsed(Object state) {
				loadingLayout.setVisibility(View.GONE);
				if(state!=null){
					AnnouceData data=(AnnouceData) state;
					ArrayList<AnnouceData> items=data.getData();
					if(items!=null){
						// An empty page leaves both the list and pageNumber unchanged and only
						// shows the toast.
						if (items.size() <= 0) {// 已经是全部
							new MessageToast(MerchantHelp.this,getResources().getString(R.string.load_all),Toast.LENGTH_SHORT);
						} else {// 有可加载的元素
							
							if(listView.getCurrentMode()==PullToRefreshBase.Mode.PULL_FROM_START) {//下拉刷新
								
								if(adapter.getItems().size()==0){
									adapter.addAllItems(items);
									// Page 1 is consumed, so the next bottom pull asks for page 2.
									pageNumber=2;
								}else{
									adapter.getItems().clear();
									adapter.addAllItems(items);
									listView.setMode(PullToRefreshBase.Mode.BOTH);
									pageNumber=2;
								}
								
							}else if(listView.getCurrentMode()==PullToRefreshBase.Mode.PULL_FROM_END&&items.size()!=0){//上拉加载
								adapter.appendItems(items);
								// The response's list is replaced with a copy of every shown item,
								// so announceData holds the full list for openArticle. For
								// example, 50 shown plus 50 appended gives 100, and pageNumber
								// goes from 2 to 3.
								data.setData(new ArrayList<AnnouceData>(adapter.getItems()));
								pageNumber++;
							}
							announceData=data;
						}
					}
					listView.getLoadingLayoutProxy().setLastUpdatedLabel("\u4e0a\u6b21\u5237\u65b0\u65f6\u95f4\uff1a" + DateTimeUtils.nowShortDateTime());
				}else{
					// The error layout appears only when nothing is shown; items already shown
					// stay.
					if(adapter.getItems().size()==0){
						errorLayout.setVisibility(View.VISIBLE);
					}
					new MessageToast(MerchantHelp.this,getResources().getString(R.string.failed_service_json_error),Toast.LENGTH_LONG);
				}
				// Runs in both branches so the refresh header is always closed.
				listView.onRefreshComplete();
			}

			@Override
			public void onError(HttpResponse httpResponse, String string) {
				loadingLayout.setVisibility(View.GONE);
				// Falls back to cached items; the return code decides whether the error layout
				// shows.
				int hasData=loadData();
				if(hasData==2){//没有缓存
					errorLayout.setVisibility(View.VISIBLE);
				}else{
					errorLayout.setVisibility(View.GONE);
				}
				loadingLayout.setVisibility(View.GONE);
				listView.onRefreshComplete();
				// A null message or DNS or timeout text gives the generic connection toast;
				// otherwise the server's error body is parsed as ErrorData.
				if (string == null || string.contains("java.net.UnknownHostException")
						|| string.contains("timed out")) {
					new MessageToast(MerchantHelp.this,getResources().getString(R.string.failed_service_connect),Toast.LENGTH_LONG);
				}else{
					Gson parser = new Gson();
					Type type = new com.google.gson.reflect.TypeToken<ErrorData>(){}.getType();
					try {
						ErrorData err = (ErrorData) parser.fromJson(httpResponse.getErrorBody()
								, type);
						new MessageToast(MerchantHelp.this,err.error.getMessage(),Toast.LENGTH_LONG);
					} catch (Exception e) {
						e.printStackTrace();
						// An unparseable error body gets the JSON error toast instead.
						new MessageToast(MerchantHelp.this,getResources().getString(R.string.failed_service_json_error),Toast.LENGTH_LONG);
					}
				}
			}
		});
	}
	
	/**
	 * 功能:重新加载首页
	 */
	private void reloadFirstPage(){
		loadingLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		// Widens rpp so one page-1 request covers every page already loaded. With pageSize 50 and
		// pageNumber 3, it asks for 150 items, and pageSize stays 150 afterwards.
		pageSize=pageSize*pageNumber;
		pageNumber=1;
		listView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
		requestPage();
	}
	
	/**
	 * 功能:打开文章
	 * @param position
	 */
	private void openArticle(int position){
		// Does nothing while an ArticleActivity is already on the activity stack.
		if(ActivityStack.getInstance().containsActivity(ArticleActivity.class)) {
			return;
		}
		Intent article = new Intent(MerchantHelp.this, ArticleActivity.class);
		// Sends the whole list plus the tapped index, with isHelp set to true.
		article.putExtra("data", announceData);
		article.putExtra("page", position);
		article.putExtra("isHelp", true);
		startActivity(article);
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.back) finish();
	}

	@Override
	public void onDataChanged(boolean newData) {
		if (newData) {
			// Posted to the main looper so the save runs after the current change finishes. It
			// stores the adapter's items with an elapsedRealtime timeTag under the same URL key
			// that loadData reads.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					ArrayList<AnnouceData> data = adapter.getItems();
					AnnouceData st = new AnnouceData();
					st.setData(data);
					st.setTimeTag(SystemClock.elapsedRealtime());
					App.settings.saveUserObject
							("https://merchant.example/apiv1/readme/list", st, dataType);
				}
			});
		}
	}
}
