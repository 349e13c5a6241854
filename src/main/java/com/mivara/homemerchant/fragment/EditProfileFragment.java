/*
 * Lets the current user edit their profile. On the first view creation the fields are filled from
 * cached profile and price-range objects. Whenever the page becomes visible, or HomeActivity
 * reports new ConstructionData, the profile is read again from the activity and the price-range
 * list is fetched from the server, cached and bound again. The price checkbox opens a drop-down of
 * range titles, and on submit its text is mapped back to an id through priceRangeIds. Confirm
 * checks three fields, uses the submitting flag to block a second request, posts the form and, on
 * success, asks HomeActivity to reload and flips the parent ProfileTabsFragment to its other page.
 */
package com.mivara.homemerchant.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.activity.HomeActivity;
import com.mivara.homemerchant.activity.HomeActivity.DataListener;
import com.mivara.homemerchant.base.BaseApplication;
import com.mivara.homemerchant.base.BaseFragment;
import com.mivara.homemerchant.data.ConstructionData;
import com.mivara.homemerchant.data.DefData;
import com.mivara.homemerchant.data.ErrorData;
import com.mivara.homemerchant.util.AppUtil;
import com.mivara.homemerchant.util.DisplayUtils;
import com.mivara.homemerchant.util.JsonUtils;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.widget.AvatarPickerDialog;
import com.mivara.homemerchant.widget.AvatarPickerDialog.AvatarPickerListener;
import com.mivara.homemerchant.widget.BitmapUtils;
import com.mivara.homemerchant.widget.DropDownPopupWindow;
import com.mivara.homemerchant.widget.DropDownPopupWindow.OnItemSelectedListener;
import com.mivara.homemerchant.widget.MessageToast;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import lib.net.http.exception.HttpResponse;
import lib.net.http.request.RequestParams;
import lib.net.http.request.ResponseInfo;
import lib.net.http.request.callback.ResponseCallback;
import lib.net.http.request.client.RequestTypes.HttpMethod;

/**
 * 设计师 基本信息---编辑页面
 */
@SuppressLint("ValidFragment")
public class EditProfileFragment extends
		BaseFragment implements OnClickListener,
		DataListener,AvatarPickerListener,OnDismissListener {

	/**
	 * The visibility of loadingView doubles as a busy flag: onClick drops every tap while it is
	 * shown.
	 */
	private View scrollView, loadingView;

	private CheckBox priceBox;


	// 默认头像
	private ImageView headImage;

	private ImageButton backButton;

	private TextView titleView, confirmButton;


	// 基本信息 标签 控件
	private TextView nameTagView, priceTagView, introTagView, qqTagView,
			wxTagView, auditTagView, auditView, 
			accessView, danView, accidentTagView, specialView,  phoneTagView;

	private EditText introEdit, qqEdit, wxEdit, specialEdit, accidentEdit,  singleEdit;


	/**
	 * Set by newInstance, not saved in the arguments Bundle; after re-creation it is taken from the
	 * parent fragment. The back button and a successful submit call togglePage on it to switch pages.
	 */
	private ProfileTabsFragment containerFragment;

	/**
	 * this is constructor from childFragment to parentFragment
	 */
	public static EditProfileFragment newInstance(
			ProfileTabsFragment fragment) {
		Bundle args = new Bundle();
		EditProfileFragment newFragment = new EditProfileFragment();
		newFragment.containerFragment = fragment;
		newFragment.setArguments(args);
		return newFragment;
	}

	// 设计师的价格区间
	private DropDownPopupWindow priceRangePopup;
	// 价格区间名称及对应id
	private ArrayList<String> priceRangeNames = new ArrayList<String>();
	/**
	 * Keyed by title. If two ranges share a title, the later id overwrites the earlier one here,
	 * while priceRangeNames keeps both entries.
	 */
	private Map<String, String> priceRangeIds = new HashMap<String, String>();

	public String tag = this.getClass().getSimpleName();
	private View rootView;

	// 本地头像选择框
	private AvatarPickerDialog avatarDialog;
	/**
	 * Filled from the settings cache in fetchData and from HomeActivity in loadData; may be null,
	 * in which case bindData leaves the profile views untouched.
	 */
	private ConstructionData constructionData;

	/**
	 * Null until the cache or a successful price-range response supplies it.
	 */
	private ArrayList<DefData> priceRanges;// 价格区间
	/**
	 * Stops a second submitInfo while one is in flight. Both callbacks clear it, as do onPause, onResume and
	 * hiding the page.
	 */
	private boolean submitting = false;

	/**
	 * Copies the profile into the views, then rebuilds the drop-down data from priceRanges. A null
	 * or empty priceRanges leaves both collections empty, which makes the price box tap a no-op.
	 */
	private void bindData() {
		if (constructionData != null) {

			// A null or empty logo falls back to the default drawable; a non-empty one is also
			// stored in settings as the logo URL.
			if (constructionData.getLogo() != null
					&& !constructionData.getLogo().equals("")) {
				DisplayUtils.displayImageByType(headImage, constructionData.getLogo(), App.settings.getRoleId());
				App.settings.setLogoUrl(constructionData.getLogo());
			}else{
				headImage.setImageResource(R.drawable.con_default);
			}

			introEdit.setText(constructionData.getIntro());
			qqEdit.setText(constructionData.getQq());
			wxEdit.setText(constructionData.getWeixin());
			singleEdit.setText(constructionData.getAch_next_month());
			accidentEdit.setText(constructionData.getInsurance_order_number());
			specialEdit.setText(constructionData.getSpecial_url());
			// The box shows the range title, and submitInfo turns that text back into an id
			// through priceRangeIds, so the text must match a title in the map or the lookup
			// yields null.
			priceBox.setText(constructionData.getPrice_range());
			// A status of 1 hides the audit row; any other value shows it with the pending label.
			if (constructionData.getP_status() == 1) {
				//如果不是待审核就隐藏
				auditTagView.setVisibility(View.GONE);
				auditView.setVisibility(View.GONE);
			}else{
				//如果是待审核就显示
				auditView.setVisibility(View.VISIBLE);
				auditTagView.setVisibility(View.VISIBLE);
				auditView.setText("待审核");
			}
		}

		// Both collections are cleared before refilling so that repeated binds do not duplicate
		// entries.
		priceRangeNames.clear();
		priceRangeIds.clear();
		if(priceRanges!=null && priceRanges.size()>0) {


			for (DefData priceRange : priceRanges) {
				priceRangeNames.add(priceRange.getTitle());
				priceRangeIds.put(priceRange.getTitle(), priceRange.getId());
			}

		}
	}

	/**
	 * 	初始化view
	 * */
	private void initViews() {

		// Everything here reads from rootView, so this must run after inflation and before
		// fetchData, whose bindData writes into these views.
		backButton = (ImageButton) rootView.findViewById(R.id.back);
		titleView = (TextView) rootView.findViewById(R.id.title);
		confirmButton = (TextView) rootView.findViewById(R.id.confirm);

		loadingView = rootView.findViewById(R.id.load);
		// Starts hidden because onClick ignores all input while this view is visible.
		loadingView.setVisibility(View.GONE);
		scrollView = rootView.findViewById(R.id.scroll_view);

		// 基本信息 标签
		nameTagView = (TextView) rootView.findViewById(R.id.info_name_tag);
		priceTagView = (TextView) rootView.findViewById(R.id.info_price_tag);
		introTagView = (TextView) rootView
				.findViewById(R.id.info_introduce_tag);
		qqTagView = (TextView) rootView.findViewById(R.id.info_qq_tag);
		wxTagView = (TextView) rootView.findViewById(R.id.info_wx_tag);
		accessView = (TextView) rootView.findViewById(R.id.access);
		danView = (TextView) rootView.findViewById(R.id.dan);
		accidentTagView = (TextView) rootView
				.findViewById(R.id.accident_tag);
		specialView = (TextView) rootView
				.findViewById(R.id.special);
		phoneTagView = (TextView) rootView
				.findViewById(R.id.info_phone_tag);


		singleEdit = (EditText) rootView.findViewById(R.id.single_ed);
		specialEdit = (EditText) rootView.findViewById(R.id.special_ed);
		accidentEdit = (EditText) rootView
				.findViewById(R.id.accident_ed);

		// 基本信息 控件
		headImage = (ImageView) rootView.findViewById(R.id.default_head_image);
		priceBox = (CheckBox) rootView.findViewById(R.id.info_price_box);
		introEdit = (EditText) rootView.findViewById(R.id.info_introduce_ed);
		qqEdit = (EditText) rootView.findViewById(R.id.info_qq_ed);
		wxEdit = (EditText) rootView.findViewById(R.id.info_wx_ed);
		auditTagView = (TextView) rootView.findViewById(R.id.info_audit_tag);
		auditView = (TextView) rootView.findViewById(R.id.info_audit);


		// apply fonts
		TextStyleUtils.applyAltFont(new TextView[]{specialView, titleView, confirmButton, nameTagView,
				priceTagView, introTagView, qqTagView, wxTagView, priceBox,
				introEdit, auditTagView, auditView, accessView, danView,accidentTagView, specialEdit, accidentEdit, phoneTagView});
		// header
		titleView.setText(R.string.my_information);
		titleView.setVisibility(View.VISIBLE);
		confirmButton.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		// The back button, confirm button, price box and head image all share onClick, which
		// dispatches on the view id.
		backButton.setOnClickListener(this);
		// tail
		confirmButton.setOnClickListener(this);

		// 基本信息
		priceBox.setOnClickListener(this);
		headImage.setOnClickListener(this);
	}

	/**
	 * Both branches read the profile from HomeActivity, so the argument only acts as the trigger.
	 * The views are bound again only when the price-range request below succeeds and parses.
	 */
	private void loadData(Object data) {
		if (data instanceof ConstructionData) {
			constructionData = ((HomeActivity) getActivity()).getConstructionData();
		} else
			constructionData = ((HomeActivity) getActivity()).getConstructionData();

		loadPriceRanges();
	}

	/**
	 * 从缓存读取资料和价格区间
	 */
	private void fetchData() {
		// Both objects come from the settings cache, keyed by the URL of the endpoint that
		// produced them. Any exception, including a NumberFormatException from a non-numeric role
		// id, is printed and leaves the views unbound.
		try {
			String constructionApi = "https://api.example/apiv1/roledesigner/readfore";
			// 角色 3 使用 roledeployer 接口
			if (Integer.valueOf(App.settings.getRoleId()) == DisplayUtils.ROLE_WORKER)
				constructionApi = "https://api.example/apiv1/roledeployer/readfore";
			// The read endpoint, and so the cache key, depends on the role.
			constructionData = (ConstructionData) App.settings.getUserObject(constructionApi,
					new com.google.gson.reflect.TypeToken<ConstructionData>(){}.getType());
			String priceRangeApi = "https://api.merchant.example/apiv1/def-price-range/list";
			// This key must match the string that loadPriceRanges saves under, or the cached list
			// is never found here.
			priceRanges = (ArrayList<DefData>) App.settings.getUserObject(priceRangeApi,
					new com.google.gson.reflect.TypeToken<ArrayList<DefData>>(){}.getType());
			bindData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadPriceRanges() {
		// Shown for the duration of the request; both callbacks hide it again.
		loadingView.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		final String apiUri = "https://api.merchant.example/apiv1/def-price-range/list";
		BaseApplication.httpUtils.requestSigned(getActivity(), HttpMethod.POST, apiUri,
				params, new ResponseCallback<String>() {

			@Override
			public void onError(HttpResponse responseInfo,
					String msg) {
				loadingView.setVisibility(View.GONE);
				// A null message, or one naming an unknown host or a timeout, is treated as a
				// connection failure. Otherwise the error body is parsed as ErrorData and its
				// message is shown, and a parse failure falls back to a generic JSON-error toast.
				if (msg == null || msg.contains("java.net.UnknownHostException")
						|| msg.contains("timed out")) {
					new MessageToast(
							getActivity(),
							getResources().getString(R.string.failed_service_connect),
							Toast.LENGTH_LONG);
				} else {
					com.google.gson.Gson parser = new com.google.gson.Gson();
					Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {}.getType();
					try {
						ErrorData data = parser.fromJson(
								responseInfo.getErrorBody(), type);
						new MessageToast(getActivity(), data.error
								.getMessage(), Toast.LENGTH_LONG);
					} catch (Exception e) {
						e.printStackTrace();
						new MessageToast(
								getActivity(),
								getResources().getString(R.string.failed_service_json_error),
								Toast.LENGTH_LONG);
					}
				}

			}

			@Override
			public void onResponse(
					ResponseInfo<String> responseInfo) {
				loadingView.setVisibility(View.GONE);
				Type type = new com.google.gson.reflect.TypeToken<ArrayList<DefData>>(){}.getType();
				try {
					// On success the parsed list replaces priceRanges and is cached for the next
					// fetchData; bindData then refreshes both the profile fields and the drop-down
					// data.
					priceRanges = JsonUtils.parseDefDataList(responseInfo.result);
					String priceRangeApi = "https://api.merchant.example/apiv1/def-price-range/list";
					App.settings.saveUserObject(priceRangeApi, priceRanges, type);

					bindData();

				} catch (Exception e) {
					// On a parse failure the list already held is saved again, so a later
					// fetchData still binds it.
					String priceRangeApi = "https://api.merchant.example/apiv1/def-price-range/list";
					App.settings.saveUserObject(priceRangeApi, priceRanges, type);
					e.printStackTrace();
					new MessageToast(
							getActivity(),
							getResources().getString(R.string.success_service_json_error),
							Toast.LENGTH_LONG);
				}

			}
		});
	}

	/**
	 * 	显示价格区间下拉菜单 PopupWindow 指定 dropView
	 * */
	private void showPriceMenu(DropDownPopupWindow popupDropDown,
							   final CheckBox dropView, List<String> contents) {

		// Builds the popup with its dismiss and selection callbacks when none is passed in.
		if (popupDropDown == null) {
			popupDropDown = new DropDownPopupWindow(getActivity(), dropView,
					contents);
			popupDropDown
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						public void onDismiss() {
							// Unchecking on dismiss keeps the box's checked state in step with
							// whether the popup is open.
							dropView.setChecked(false);
						}
					});
			popupDropDown
					.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(Object item) {
							// For example, with priceRanges holding title "A" and id "7", choosing
							// "A" sets the box text to "A", and submitInfo then sends price_range
							// 7.
							dropView.setText((String) item);
						}
					});
		}
		// Caps the list height at four and a half rows.
		popupDropDown.setMaxVisibleItems((float) 4.5);
		// 	指定 dropView
		popupDropDown.showAtAnchor(dropView);
	}

	/**
	 * main view
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @return
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							  Bundle savedInstanceState) {
		// rootView survives view re-creation. The first call inflates it, wires the views and
		// fills them from the cache; later calls detach it from its old parent, because a view
		// with a parent cannot be added to another container.
		if (rootView == null) {
			// inflate view group
			rootView = inflater.inflate(
					R.layout.home_fragment_second, null);

			initViews();
			fetchData();
		} else {
			// remove from parent
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}
		return rootView;
	}


	/**
	 * 显示头像设置对话框
	 */
	private void showAvatarPicker() {

		// Created once and reused; this fragment serves as both the picker listener and the
		// dismiss listener.
		if (avatarDialog == null) {
			avatarDialog = new AvatarPickerDialog(getActivity(), rootView, this,
					this);
		}

		avatarDialog.show(rootView);
	}


	/**
	 * Shows the image at the URL and stores the URL in settings; ProfileTabsFragment.setLogoUrl
	 * calls this while this page is current.
	 */
	public void setLogo(String logoUri) {
		DisplayUtils.displayImageByType(headImage, logoUri, App.settings.getRoleId());
		App.settings.setLogoUrl(logoUri);
	}

	/**
	 * Decodes the raw image bytes for display only; unlike setLogo, nothing is written to
	 * settings.
	 */
	public void setLogoBitmap(byte[] binary) {
		Bitmap bitmap = BitmapUtils.decodeBytes(binary);
		headImage.setImageBitmap(bitmap);
	}


	/**
	 * Callers set submitting to true before calling. The endpoint depends on the role, as in
	 * fetchData, and the form sends the uid plus the text of every editable field.
	 */
	private void submitInfo() {

		loadingView.setVisibility(View.VISIBLE);

		String submitUri = "https://api.merchant.example/apiv1/roledesigner/editprofile";
		// 角色 3 使用 roledeployer 接口
		if (Integer.valueOf(App.settings.getRoleId()) == DisplayUtils.ROLE_WORKER)
			submitUri = "https://api.merchant.example/apiv1/roledeployer/editprofile";
		RequestParams params = new RequestParams();
		params.add("uid", App.settings.getUid());
		params.add("price_range",
				priceRangeIds.get(priceBox.getText().toString()));
		params.add("intro", introEdit.getText().toString());
		params.add("qq", qqEdit.getText().toString());
		params.add("weixin", wxEdit.getText().toString());
		params.add("special_url", specialEdit.getText().toString());
		params.add("insurance_order_number", accidentEdit.getText().toString());
		params.add("ach_next_month", singleEdit.getText().toString());

		BaseApplication.httpUtils.requestSigned(getActivity(), HttpMethod.POST,
				submitUri, params, new ResponseCallback<String>() {

					@Override
					public void onError(HttpResponse responseInfo,
										String msg) {

						// Clearing the flag first lets the user retry after any failure.
						submitting = false;
						loadingView.setVisibility(View.GONE);
						scrollView.setVisibility(View.VISIBLE);

						if (msg == null || msg.contains("java.net.UnknownHostException")
								|| msg.contains("timed out")) {
							new MessageToast(
									getActivity(),
									getActivity().getResources().getString(
											R.string.failed_service_connect),
									Toast.LENGTH_LONG);
						} else {
							com.google.gson.Gson parser = new com.google.gson.Gson();
							Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {}.getType();
							try {
								ErrorData data = parser.fromJson(
										responseInfo.getErrorBody(), type);
								new MessageToast(getActivity(), data.error
										.getMessage(), Toast.LENGTH_LONG);
							} catch (Exception e) {
								e.printStackTrace();
								new MessageToast(
										getActivity(),
										getResources().getString(R.string.failed_service_json_error),
										Toast.LENGTH_LONG);
							}
						}

					}

					@Override
					public void onResponse(
							ResponseInfo<String> responseInfo) {
						submitting = false;
						// Runs for every HTTP response, before the body is checked for success.
						App.settings.markMainRefresh();
						loadingView.setVisibility(View.GONE);
						scrollView.setVisibility(View.VISIBLE);

						try {

							// Only a body of exactly "[1]" counts as success.
							if (responseInfo.result.equals("[1]")) {
								new MessageToast(getActivity(), getResources().getString(
										R.string.update_user_info),
										Toast.LENGTH_LONG);
								((HomeActivity) getActivity()).loadConstruction();
								// After a successful save the view returns to the other page of
								// the parent pager.
								getContainerFragment().togglePage();

							} else {
								new MessageToast(getActivity(), getResources().getString(
										R.string.update_user_failed),
										Toast.LENGTH_LONG);
							}

						} catch (Exception e) {
							e.printStackTrace();
							new MessageToast(
									getActivity(),
									getResources().getString(R.string.success_service_json_error),
									Toast.LENGTH_LONG);
						}


					}
				});
	}

	@Override
	public void onPause() {
		// Clearing the flag here and in onResume means a request still pending at pause cannot
		// block later submits.
		submitting = false;
		super.onPause();
	}

	@Override
	public void onResume() {
		submitting = false;
		super.onResume();
	}

	@Override
	public void setUserVisibleHint(boolean currentVisible) {
		super.setUserVisibleHint(currentVisible);

		if (rootView != null) {
			if (currentVisible) {

				loadData(null);
				((HomeActivity) getActivity()).addListener(this);

			} else {
				submitting = false;
				((HomeActivity) getActivity()).removeListener(this);
			}
		}
	}

	/**
	 * receive event from other container fragments when container fragment
	 * state changed
	 * 
	 * @param data
	 */
	@Override
	public synchronized void onDataChanged(final Object data) {
		// Only ConstructionData is handled. The Handler is bound to the calling thread's Looper,
		// so loadData runs in a later message on that thread rather than inline.
		if(data instanceof ConstructionData){
			Handler mHandler = new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					loadData(data);
					return true;
				}
			});
			mHandler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onClick(View v) {
		// All taps are ignored while a request shows the loading view.
		if (loadingView.isShown())
			return;

		// The keyboard is hidden before any action, so a toast or popup is not covered by it.
		hideKeyboard();
		switch (v.getId()) {

			case R.id.confirm://完成修改
				if (loadingView.isShown())
					return;
				String price = priceBox.getText().toString();
				String singleNum = singleEdit.getText().toString();
				String intro = introEdit.getText().toString();

				// An empty price, singleEdit or intro field shows a toast and sends nothing; text
				// made only of whitespace passes this check.
				if (price.equals("")||singleNum.equals("")||intro.equals("")) {
					new MessageToast(getActivity(), getResources().getString(
							R.string.pls_input_right), Toast.LENGTH_LONG);
					return;
				}
				// Prevents a second submit while one is in flight.
				if (!submitting) {
					submitting = true;
					submitInfo();
				}
				break;
			case R.id.back:
				getContainerFragment().togglePage();

				break;

			case R.id.info_price_box://点击价格区间
				if (loadingView.isShown())
					return;
				// The tap is ignored until price ranges have been loaded and bound.
				if(priceRangeNames==null || priceRangeNames.isEmpty())
					return;
				if(priceRangeNames!=null&&priceRangeNames.size()>0)
					showPriceMenu(priceRangePopup, priceBox, priceRangeNames);

				break;
			case R.id.default_head_image://头像
				// requestEachCombined emits one combined result. It is granted only when all three
				// permissions are granted; rationale is set when some permission was denied
				// without "don't ask again", and otherwise the help dialog is shown.
				RxPermissions rxPermissions = new RxPermissions(this);

				rxPermissions
						.requestEachCombined(
								Manifest.permission.CAMERA,
								Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.READ_EXTERNAL_STORAGE)
						.subscribe(new io.reactivex.functions.Consumer<Permission>() {
							@Override
							public void accept(Permission permission) throws Exception {
								if(permission.granted){
									//同意
									showAvatarPicker();
								}else if(permission.shouldShowRequestPermissionRationale){
									//拒绝

								} else {
									//拒绝并且不再提示
									AppUtil.showHelpDialog(getActivity());
								}
							}
						});

				break;

		}
	}

	/**
	 * hide IME
	 */
	@Override
	public void hideKeyboard() {
		// With no focused view there is no window token to use, so nothing is done.
		if (getActivity().getCurrentFocus() != null)
		    ((InputMethodManager) getActivity().getSystemService(
		        Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity()
		        .getCurrentFocus().getWindowToken(),
		        InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private ProfileTabsFragment getContainerFragment() {
		// After re-creation the field set by newInstance is gone, so the parent fragment is used
		// instead when it is a ProfileTabsFragment.
		if (containerFragment == null && getParentFragment() instanceof ProfileTabsFragment)
			containerFragment = (ProfileTabsFragment) getParentFragment();
		return containerFragment;
	}

	@Override
	public void onTitleChanged(String title) {
		// leave blank
	}

	@Override
	public void onDismiss() {

	}

}
