/*
 * Shows the report stream for one contract as a pull-to-refresh list, with a contract header above
 * it and a no-data footer below it. Without a "uid" extra it runs in merchant mode, taking the
 * order from the intent or fetching it through `loadOrder`, and it offers an edit button for
 * adding reports. Adding a report goes through `PhotoChooseActivity` (request code 6) and then
 * `UpdateRecActivity` (request code 7), after which the stream is reloaded. Tapping a list item or
 * reply sets a comment target through `setCommentTarget` or `setReplyTarget`, and the send button
 * posts the text through `CommentSender`. Paging uses `pageSize` and `pageNumber`, which `reload`
 * folds into a single first page.
 */
package com.mivara.homemerchant.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import lib.net.http.request.RequestParams;
import lib.net.http.request.client.RequestTypes.HttpMethod;
import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.adapter.ReportTrendAdapter;
import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.base.BaseApplication;
import com.mivara.homemerchant.data.DataPhoto;
import com.mivara.homemerchant.data.MyHouseData;
import com.mivara.homemerchant.data.TrendData;
import com.mivara.homemerchant.manager.ActivityStack;
import com.mivara.homemerchant.util.CommentSender;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.widget.MessageToast;
import com.mivara.homemerchant.widget.ResizeLinearLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class ReportProjectActivity extends BaseActivity implements
		View.OnClickListener {

	public String tag = getClass().getSimpleName();

	PullToRefreshListView pullToRefreshList;
	private View noDataView;
	View noDataContainer;
	private TextView noDataText;

	LinearLayout loadLayout;
	LinearLayout errorLayout;
	private Button reloadButton;

	private View headerView;
	TextView nameView;
	TextView contractNumView;
	TextView contractTimeView;

	private ImageView backButton;
	private ImageView editButton;
	TextView titleView;

	ReportTrendAdapter adapter;
	TrendData trendData;

	private MyHouseData myHouseData;

	private ResizeLinearLayout resizeLayout;
	private LinearLayout commentLayout;
	private EditText commentEdit;
	String replyUid;
	String replyNickname;
	public String replyCommentId;
	public int replyPosition;

	private Button sendButton;
	private ImageView faceButton;
	private ImageView addButton;

	public String orderId;
	String userUid;
	public String openTime;
	String stageId;

	/**
	 * Rows per request, sent as "rpp". `reload` changes it, so it does not stay equal to
	 * `App.threadCount`.
	 */
	private int pageSize = App.threadCount;
	int pageNumber = 1;

	/**
	 * When true, the chained activity results finish this screen, and a "getResult" extra is
	 * passed on to `UpdateRecActivity`.
	 */
	private boolean finishAfterResult = false;

	/**
	 * Hides the comment bar when it receives what 1 with arg1 1.
	 */
	ReplyHandler handler = new ReplyHandler();

	private int pendingCount;
	
	private boolean userMode = false;
	public String contractData;
	
	// 作为点击评论的标志
	boolean sending = false;

	/**
	 * The "uid" extra decides the mode before `initViews` and `loadData` run, because both branch
	 * on `userMode`.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_project);
		userUid = getIntent().getStringExtra("uid");
		if (TextUtils.isEmpty(userUid)) {
			userMode = false;
		} else {
			userMode = true;
		}
		initViews();
		loadData();
		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A value other than -1 means a report was deleted elsewhere, so the item held in
		// `trendData` is dropped from the adapter locally without refetching.
		if(App.settings.consumeReportDelRefresh() != -1){
			if (trendData != null) {
				adapter.getItems().remove(trendData);
				adapter.notifyDataSetChanged();
			}
		}
		if(App.settings.consumeReportRefresh()){
			reload();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The photo chooser's result is forwarded to `UpdateRecActivity` together with this
		// contract's order and stage ids. `putExtras` runs last, so any same-named extra in the
		// result replaces the value set just above it.
		case 6:
			if (data != null) {
				Intent intent = new Intent(ReportProjectActivity.this,UpdateRecActivity.class);
				intent.putExtra("imgList", (ArrayList) data.getSerializableExtra("imgList"));
				intent.putExtra("order_uniqid", orderId);
				intent.putExtra("stagid", stageId);
				if(finishAfterResult)
					intent.putExtra("getResult", finishAfterResult);
				intent.putExtras(data.getExtras());
				startActivityForResult(intent, 7);
				overridePendingTransition(R.anim.slide_in_from_right,
						R.anim.no_ani);
			}
			break;
		// Refetches only when the update screen returned data, then falls through so
		// `finishAfterResult` is honoured for code 7 as well.
		case 7:
			if (data != null) {
				loadLayout.setVisibility(View.VISIBLE);
				loadStream();
			}
			// 继续执行 default
		default:
			if(finishAfterResult)
				finish();
			break;
		}
	}

	private void initViews() {
		pullToRefreshList = (PullToRefreshListView) findViewById(R.id.listview);
		backButton = (ImageView) findViewById(R.id.back);
		editButton = (ImageView) findViewById(R.id.edit);
		titleView = (TextView) findViewById(R.id.title);
		loadLayout = (LinearLayout) findViewById(R.id.load);
		errorLayout = (LinearLayout) findViewById(R.id.error);

		// Inflated without a parent so it can be added as the list footer. Its container starts
		// hidden.
		noDataView = LayoutInflater.from(this).inflate(
				R.layout.load_no_data, null);
		noDataContainer = noDataView
				.findViewById(R.id.no_data_container);
		noDataContainer.setVisibility(View.GONE);
		noDataText = (TextView) noDataView.findViewById(R.id.no_data);
		noDataText.setText("老板，\n您的业主期盼着您的汇报哦！");
		noDataText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_no_data);
		noDataText.setVisibility(View.VISIBLE);

		resizeLayout = (ResizeLinearLayout) findViewById(R.id.top_rll);
		commentLayout = (LinearLayout) findViewById(R.id.comment_layout);
		commentEdit = (EditText) findViewById(R.id.edit_content);
		faceButton = (ImageView) findViewById(R.id.face);
		addButton = (ImageView) findViewById(R.id.add);
		sendButton = (Button) findViewById(R.id.btn_send);

		reloadButton = (Button) findViewById(R.id.error_reload);

		titleView.setText(R.string.home_rec);
		titleView.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		// Adding reports is offered only in merchant mode.
		if(!userMode)
			editButton.setVisibility(View.VISIBLE);

		adapter = new ReportTrendAdapter(this);
		headerView = LayoutInflater.from(this).inflate(R.layout.home_rec_header,
				null);
		nameView = (TextView) headerView.findViewById(R.id.name);
		contractNumView = (TextView) headerView
				.findViewById(R.id.rec_contract_num);
		contractTimeView = (TextView) headerView
				.findViewById(R.id.rec_contract_time);

		TextStyleUtils.applyAltFont(new TextView[] { titleView, nameView,
				contractNumView, contractTimeView, reloadButton,noDataText });

		// The header and footer are attached before `setAdapter`, which older ListView versions
		// require.
		pullToRefreshList.getListView().addHeaderView(headerView);
		pullToRefreshList.getListView().addFooterView(noDataView);
		// Allows pulling from both ends. `loadStream` reads the current mode to choose between
		// page 1 and `pageNumber`.
		pullToRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshList.getLoadingLayoutProxy().setTextTypeface(
				App.fontFallback);
		pullToRefreshList.setAdapter(adapter);
		pullToRefreshList.setOnItemClickListener(new ItemClickListener(
				this));
		pullToRefreshList
				.setOnRefreshListener(new RefreshListener(this));
		pullToRefreshList
				.setOnLastItemVisibleListener(new LastItemVisibleListener(
						this));
		pullToRefreshList.getListView().setOnTouchListener(
				new ListTouchListener(this));

		backButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		contractNumView.setOnClickListener(this);
		reloadButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		resizeLayout.setOnResizeListener(new ResizeListener(this));

	}

	/**
	 * Merchant mode with a "title" extra fills the header from the intent and loads at once.
	 * Merchant mode without a title fetches the order first. User mode goes straight to the
	 * stream.
	 */
	private void loadData() {
		CharSequence title = getIntent().getCharSequenceExtra("title");
		if (!userMode) {
			if (title != null) {
				titleView.setText(title + "汇报");
				nameView.setText(title);
				orderId = String.valueOf(getIntent().getCharSequenceExtra(
						"order_uniqid"));
				// 处理已关闭的合同
				boolean isClosed = getIntent().getBooleanExtra("isClosed",
						false);
				if (isClosed) {
					contractNumView.setText("合同号：" + orderId + " (已关闭)");
				} else {
					contractNumView.setText("合同号：" + orderId);
				}
				// 处理开工时间
				final String startTime = (String) getIntent()
						.getCharSequenceExtra("time");
				if (!TextUtils.isEmpty(startTime)) {
					// Keeps the first ten characters, so a non-empty value needs at least that
					// many. For example, "abcdefghijkl" gives "abcdefghij".
					openTime = startTime.subSequence(0, 10).toString();
				} else {
					openTime = "";
				}
				contractTimeView.setText("开工时间：" + openTime);

				contractNumView.setVisibility(View.VISIBLE);
				contractTimeView.setVisibility(View.VISIBLE);
				userUid = getIntent().getStringExtra("client_uid");
				stageId = getIntent().getStringExtra("stagid");
				loadStream();
			} else {
				loadOrder();
			}
		}else{
			titleView.setText("合同汇报");
			loadStream();
		}
	}

	private void loadOrder() {
		// This local value shadows the `orderId` field and is handed to `OrderLoadCallback`
		// instead of being stored here.
		String orderId = getIntent().getStringExtra("data");
		RequestParams params = new RequestParams();
		params.add("order_type", App.settings.getRoleId());
		params.add("company_uid", App.settings.getUid());
		params.add("order_uniqid", orderId);
		BaseApplication.httpUtils.requestSigned(ReportProjectActivity.this, HttpMethod.POST, "https://app.example/apiv1/order/list",
				params, new OrderLoadCallback(this, orderId));
	}

	/**
	 * Treats null, an empty string and "0" alike as absent.
	 */
	private boolean isEmptyOrZero(String str) {
		if (str == null || str.equals("") || str.equals("0")) {
			return true;
		}
		return false;
	}

	/**
	 * 加载汇报列表流
	 */
	final void loadStream() {
		RequestParams params = new RequestParams();
		params.add("rpp", pageSize + "");
		params.add("order_id", orderId);
		// User mode filters by `user_uid`. Merchant mode sends the client uid as `wuid` and asks
		// for `showall`.
		if (userMode) {
			params.add("user_uid", userUid);
		} else {
			params.add("wuid", userUid);
			params.add("showall", "1");
		}
		params.add("is_deleted", "0");
		params.add("orderby", "create_time");
		// A pull from the top always asks for page 1, whatever `pageNumber` holds. Other modes ask
		// for the current `pageNumber`.
		if (pullToRefreshList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			params.add("page", "1");
		} else {
			params.add("page", pageNumber + "");
		}
		BaseApplication.httpUtils.requestSigned(ReportProjectActivity.this, HttpMethod.POST,
				"https://app.example/apiv1/stream/list", params, new StreamLoadCallback(this));
	}

	public void setReplyTarget(String commentId, int position, String uid,
			String nickname, String replyName) {

		replyCommentId = commentId;
		replyPosition = position;
		replyUid = uid;
		replyNickname = nickname;

		commentLayout.setVisibility(View.VISIBLE);
		commentEdit.requestFocus();
		commentEdit.setHint("@" + replyName);

		InputMethodManager imm = (InputMethodManager) commentEdit.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

		pullToRefreshList.getListView().setSelection(
				pullToRefreshList.getListView().getHeaderViewsCount()
						+ position);

	}

	/**
	 * Like `setReplyTarget` but for a plain comment. Only the comment id and position are set
	 * here.
	 */
	public void setCommentTarget(String commentId, int position) {
		replyCommentId = commentId;
		replyPosition = position;
		pullToRefreshList.getListView().setSelection(
				pullToRefreshList.getListView().getHeaderViewsCount()
						+ position);
		commentLayout.setVisibility(View.VISIBLE);
		commentEdit.requestFocus();

		InputMethodManager imm = (InputMethodManager) commentEdit.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.edit:
			// Skips the launch when a `PhotoChooseActivity` is already on the stack, so repeated
			// taps do not stack copies.
			if(!ActivityStack.getInstance().containsActivity(PhotoChooseActivity.class)){
				Intent intent_add = new Intent(this, PhotoChooseActivity.class);
				// Starts from this activity's own extras and overlays the current header values,
				// so the chooser can pass them on to the next step.
				Bundle bundle = getIntent().getExtras();
				bundle.putString("title", titleView.getText().toString());
				bundle.putString("order_uniqid", orderId);
				bundle.putString("time", openTime);
				bundle.putString("client_uid", userUid);
				bundle.putString("order_uniqid", orderId);
				DataPhoto dataPhotos = new DataPhoto();
				dataPhotos.setMaxPhotoNum(App.maxRetry);
				intent_add.putExtra("DataPhotoDatas", dataPhotos);
				intent_add.putExtra("DataPhotoBundle", bundle);
				// Request code 6 is handled in `onActivityResult`, which continues to the update
				// screen.
				startActivityForResult(intent_add, 6);
				overridePendingTransition(R.anim.slide_in_from_right,
						R.anim.no_ani);
			}
			break;

		case R.id.rec_contract_num:
			if(!ActivityStack.getInstance().containsActivity(ContractActivity.class)){
				Intent intent = new Intent(this, ContractActivity.class);
				intent.putExtra("data", orderId);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_right,
						R.anim.no_ani);
			}
			break;

		case R.id.error_reload:
			reload();
			break;

		// 防止重复发送评论
		case R.id.btn_send:
			// Text that is blank after trimming shows a message and sends nothing.
			if (TextUtils.isEmpty(commentEdit.getText().toString().trim())) {
				new MessageToast(this, getResources().getString(
						R.string.comment_is_null), Toast.LENGTH_LONG);
			} else {
				// Nothing is sent until a target has been set through `setReplyTarget` or
				// `setCommentTarget`. Setting `sending` before the call means further taps are
				// ignored while it stays true.
				if (!TextUtils.isEmpty(replyCommentId) && !sending) {
					sending = true;
					CommentSender.sendComment(ReportProjectActivity.this, replyCommentId,
							replyPosition, replyUid, replyNickname, commentEdit,
							new CommentSendCallback(this));
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Refetches everything shown so far in one request. With `pageSize` 10 and `pageNumber` 3,
	 * `pageSize` becomes 30 and `pageNumber` becomes 1. Forcing `PULL_FROM_START` makes
	 * `loadStream` ask for page 1.
	 */
	private void reload() {
		loadLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		pageSize = pageNumber * pageSize;
		pageNumber = 1;
		pullToRefreshList.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
		loadData();
	}

	/**
	 * Runs on the main thread's looper because it is created as a field of the activity. Any
	 * message other than what 1 is ignored apart from the base handling.
	 */
	@SuppressLint("HandlerLeak")
	class ReplyHandler extends Handler {
		private ReplyHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.arg1 == 1) {
					commentLayout.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	}

}
