/*
 * Shows one topic as a web page inside a pull-to-refresh scroll view, with share,
 * interaction-count and back controls. A topic arrives either as a serialized TopicData extra or
 * as an "id" string extra. In both cases the view is first counted through
 * AppUtil.updateViewCount, and only its completion callback starts loading. With a full object,
 * the page at its wap URL loads directly. With only an id, loadTopicById posts a signed request,
 * parses the reply into TopicData and then calls loadWebPage. loadWebPage, the WebViewClient
 * callbacks and the refresh listener share the loading, error and progress views, and each of them
 * ends a pull refresh that is in progress.
 */
package com.mivara.homemerchant.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.mivara.homemerchant.data.ErrorData;
import com.mivara.homemerchant.data.TopicData;
import com.mivara.homemerchant.share.ShareDialog;
import com.mivara.homemerchant.util.AppUtil;
import com.mivara.homemerchant.util.DateTimeUtils;
import com.mivara.homemerchant.util.HttpUtilsEx;
import com.mivara.homemerchant.util.JsonUtils;
import com.mivara.homemerchant.util.NetUtils;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.widget.DyjWebView;
import com.mivara.homemerchant.widget.MessageToast;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.umeng.socialize.ShareAction;

import java.lang.reflect.Type;

/**
 * The activity is also the click listener for the four views registered in initViews, and onClick
 * tells them apart by view id.
 */
public class TopicDetailActivity extends BaseFragmentActivity implements OnClickListener {

	/**主窗口容器**/
	private View rootView;
	/**主窗口容器滚动视图**/
	private PullToRefreshScrollView refreshLayout;
	/**上一页按钮**/
	private ImageButton backButton;
	/**弹出菜单按钮**/
	private ImageButton menuButton;
	/**title**/
	private TextView titleView;
	/**加载数据布局**/
	private LinearLayout loadLayout;
	/**加载失败布局**/
	private LinearLayout errorLayout;
	/**重新加载按钮**/
	private Button reloadButton;
	/**进度条**/
	private ProgressBar progressBar;
	/**webview**/
	private DyjWebView topicWebView;
	/**分享**/
	private Button shareButton;
	/**互动**/
	private Button interactButton;
	
	/**返回按钮**/
	private Button joinButton;
	/**返回区域**/
	private View joinContent;
	
	/**
	 * Both are created on the first share tap and reused for every later one.
	 */
	private ShareDialog shareHelper;
	private ShareAction shareAction; 

	/**
	 * Current topic; it stays null until an intent extra or a successful fetch supplies it, and
	 * share, interaction, refresh and the request-code-8 result all read it.
	 */
	private TopicData topic;
	/**
	 * Id taken from the latest intent; when a TopicData extra is present, it is replaced by that
	 * object's id.
	 */
	private String topicId;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(this);
		rootView = inflater.inflate(R.layout.activity_topic_detail, null);
		setContentView(rootView);
		// initViews must run before loadTopic, because loadTopic writes to interactButton and its
		// callbacks use the web view.
		initViews();
		loadTopic();
	}

	@Override
	protected void onDestroy() {
		// Teardown hides the loading layout and ends any refresh still shown, so the header is not
		// left spinning.
		loadLayout.setVisibility(View.GONE);
		
		/** 停止刷新 **/
		if (refreshLayout.isRefreshing()) {
			refreshLayout.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间：" + DateTimeUtils.nowShortDateTime());
			refreshLayout.onRefreshComplete();
		}
		
		if(null != topicWebView){
			// The web view is detached from its parent before destroy() and then nulled;
			// loadWebPage and onParsed check for null, so callbacks arriving after this return
			// early.
			ViewGroup parent = ((ViewGroup)topicWebView.getParent());
			if(null != parent) parent.removeView(topicWebView);
			topicWebView.removeAllViews();
			topicWebView.destroy();
			topicWebView = null;
			System.gc();
		}
		
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// The exit animation is set after super.finish() so it replaces the default transition
		// with a slide out to the right.
		overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Same two paths as loadTopic, for an activity that is already running; the "id" extra is
		// overwritten when a TopicData extra is present.
		final TopicData data = (TopicData)intent.getSerializableExtra(TopicData.DATA);
		topicId = intent.getStringExtra("id");
		if(null != data){
			topicId = data.getId();
			interactButton.setText(data.getOpen_interact_num());
			// When the new data equals the current topic (as TopicData.equals decides), the
			// interaction count is still updated but no reload happens.
			if(data.equals(topic))return;
			topic = data;
			loadLayout.setVisibility(View.VISIBLE);
			
			AppUtil.updateViewCount(TopicDetailActivity.this, "topics", data.getId(), 
				new AppUtil.ViewCountListener() {
					
					@Override
					public void onComplete() {
						loadWebPage(data.getWap_url());
					}
				});
			
		}else{
			
			// With neither a TopicData extra nor an id, the new intent is ignored; loadTopic would
			// finish the activity in that case instead.
			if(!TextUtils.isEmpty(topicId)){
				// The same id as the current topic skips the view count and the fetch.
				if(null != topic && topicId.equals(topic.getId()))return;
				loadLayout.setVisibility(View.VISIBLE);
				AppUtil.updateViewCount(TopicDetailActivity.this, "topics", topicId, 
					new AppUtil.ViewCountListener() {
						
						@Override
						public void onComplete() {
							loadTopicById(topicId);
						}
					});
			}
			
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			switch(requestCode){
			// Request code 8 with RESULT_OK fetches the topic again to refresh its interaction
			// count, then opens MyTrendsActivity; topic must already be set, because its id and
			// title are read here.
			case 8:
				
				// 更新interact数据
				loadTopicById(topic.getId());
				
				Intent intent = new Intent(this, MyTrendsActivity.class);
				intent.putExtra("topic_id", topic.getId());
				intent.putExtra("topic_titile", topic.getTitle());
				startActivity(intent);
				this.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
				break;
			}
		}
	}

	/**
	 * 获取数据
	 */
	private void loadTopic() {
		// A TopicData extra takes precedence over the "id" extra; if both are missing, the
		// activity finishes at once.
		TopicData data = (TopicData) getIntent().getSerializableExtra(TopicData.DATA);
		topicId = getIntent().getStringExtra("id");
		
		if (null != data) {
			topic = data;
			topicId = topic.getId();
			interactButton.setText(topic.getOpen_interact_num());
			AppUtil.updateViewCount(TopicDetailActivity.this, "topics", topic.getId(), 
				new AppUtil.ViewCountListener() {
					
					@Override
					public void onComplete() {
						loadWebPage(topic.getWap_url());
					}
				});
		} else if (!TextUtils.isEmpty(topicId)) {
			AppUtil.updateViewCount(TopicDetailActivity.this, "topics", topicId, 
				new AppUtil.ViewCountListener() {
					
					@Override
					public void onComplete() {
						loadTopicById(topicId);
					}
				});
		} else {
			finish();
		}
	}

	/**
	 * 初始化界面组件
	 */
	private void initViews() {
		// refreshLayout is looked up through rootView and the others through the activity, but
		// both search the same hierarchy because rootView is the content view.
		refreshLayout = (PullToRefreshScrollView) rootView.findViewById(R.id.main_scroll);
		
		topicWebView = (DyjWebView) findViewById(R.id.topic_webview);
		backButton = (ImageButton) findViewById(R.id.back);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("话题详情");
		backButton.setVisibility(View.VISIBLE);
		loadLayout = (LinearLayout) findViewById(R.id.load);
		errorLayout = (LinearLayout) findViewById(R.id.error);
		reloadButton = (Button) findViewById(R.id.error_reload);
		
		joinContent =  findViewById(R.id.join_content);
		
		joinButton = (Button)findViewById(R.id.join);
		// This button is relabelled as a back control; taps are registered on its container,
		// join_content.
		joinButton.setText("返回");
		
		shareButton = (Button)findViewById(R.id.communication_btn);
		shareButton.setText("分享");
		shareButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_topic_share, 0, 0);
		
		interactButton = (Button)findViewById(R.id.call_btn);
		interactButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_topic_commend, 0, 0);
		// The interaction count shows "0" until a topic supplies its own count.
		interactButton.setText("0");
		
		backButton.setOnClickListener(this);
		joinContent.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		interactButton.setOnClickListener(this);
		
		// 设置字体
		TextStyleUtils.applyAltFont(new TextView[] { titleView, reloadButton,joinButton,shareButton });
        interactButton.setTypeface(App.fontArial);
		
		progressBar = (ProgressBar) rootView.findViewById(R.id.webview_pb);
		progressBar.setMax(100);

		WebSettings ws = topicWebView.getSettings();
		ws.setSupportZoom(true);
		// The wide viewport and overview mode together make the page fit the screen width.
		ws.setUseWideViewPort(true); // 适应分辨率
		ws.setLoadWithOverviewMode(true);
		ws.setJavaScriptEnabled(true);
		// A cached copy is used whenever one exists, even if it has expired, and the network only
		// otherwise, so a refresh may show cached content.
		ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		ws.setAppCacheEnabled(true);
		
		String userAgent = HttpUtilsEx.getClientId();
		// The user agent is replaced entirely by the client id string from HttpUtilsEx.
		ws.setUserAgentString(userAgent);
		
		topicWebView.setWebChromeClient(new TopicChromeClient());
		topicWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Finishing a page hides any error layout left from an earlier failure.
				errorLayout.setVisibility(View.GONE);
				
				/** 停止刷新 **/
				if (refreshLayout.isRefreshing()) {
					refreshLayout.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间：" + DateTimeUtils.nowShortDateTime());
					refreshLayout.onRefreshComplete();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				try {
					// Every link tap is routed through loadWebPage, so it also gets the source id
					// and the network check; returning true keeps the WebView from loading the
					// original URL itself.
					loadWebPage(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Load errors show the error layout over the page and end a pull refresh.
				errorLayout.setVisibility(View.VISIBLE);
				
				/** 停止刷新 **/
				if (refreshLayout.isRefreshing()) {
					refreshLayout.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间：" + DateTimeUtils.nowShortDateTime());
					refreshLayout.onRefreshComplete();
				}
					
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// 证书无效时取消加载
				handler.cancel();
			}
		});
		

		// Refresh is only possible by pulling down from the top.
		refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshLayout.getLoadingLayoutProxy().setTextTypeface(App.fontFallback);
		
		refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A refresh counts a view again and reloads the wap URL; without a topic, it ends
				// at once so the header does not stay open.
				if (null != topic) {
					AppUtil.updateViewCount(TopicDetailActivity.this, "topics", topic.getId(), 
						new AppUtil.ViewCountListener() {
							
						@Override
						public void onComplete() {
							loadWebPage(topic.getWap_url());
						}
					});

				} else {
					/** 停止刷新 **/
					refreshLayout.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间：" + DateTimeUtils.nowShortDateTime());
					refreshLayout.onRefreshComplete();
				}
			}
		});
		
	}

	/**
	 * webview加载页面
	 * 
	 * @param url
	 */
	private void loadWebPage(String url) {

		// Returns once onDestroy has nulled the web view.
		if (null == topicWebView) return;
		loadLayout.setVisibility(View.GONE);
		// Guests send "0" as source id; logged-in users send their uid.
		String sourceId = "0";
		if (App.settings.isLoggedIn())
			sourceId = App.settings.getUid();

		String newUrl = "";
		try {
			// If appendSourceId throws, newUrl stays empty, which falls into the error branch
			// below, as does a null result.
			newUrl = AppUtil.appendSourceId(url, sourceId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (newUrl == null || newUrl.trim().equals("")) {
			errorLayout.setVisibility(View.VISIBLE);
			topicWebView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			return;
		}

		// A network type above 0 counts as connected; 0 or less shows the error layout, hides the
		// page and ends any refresh.
		if (NetUtils.getNetworkType(this) > 0) {
			errorLayout.setVisibility(View.GONE);
			
			// The bar is reset and shown here; TopicChromeClient hides it when progress reaches
			// 100.
			progressBar.setMax(100);
			progressBar.setVisibility(View.VISIBLE);
			topicWebView.setVisibility(View.VISIBLE);
			topicWebView.loadUrl(newUrl);
		} else {
			
			/** 停止刷新 **/
			if (refreshLayout.isRefreshing()) {
				refreshLayout.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间：" + DateTimeUtils.nowShortDateTime());
				refreshLayout.onRefreshComplete();
			}
				
			errorLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			topicWebView.setVisibility(View.GONE);
		}
	}

	/**
	 * 根据TopicID获取Topic详细信息
	 */
	private void loadTopicById(final String topicId) {
		// The request carries only the topic id; parseResponse turns the body into a TopicData,
		// and onParsed uses a non-null result.
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.add("id", topicId);
		BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST,
										"https://api.example/apiv1/topics/read",
										mRequestParams,
										new ResponseCallback<String>() {

					@Override
					public void onParsed(Object obj) {
						if (null == topicWebView) return;
						// A web view not yet laid out gets the scroll container's height as its
						// minimum, so the page area fills the screen.
						if (topicWebView.getMeasuredHeight() == 0)
							topicWebView.setMinimumHeight(refreshLayout.getMeasuredHeight());
						
						// A null result, for example from a parse failure, leaves the screen
						// unchanged.
						if(null != obj){
							topic = (TopicData) obj;
							interactButton.setText(topic.getOpen_interact_num());
							loadWebPage(topic.getWap_url());
						}
					}
					
					@Override
					public Object parseResponse(ResponseInfo<String> response) {
						Type type = new TypeToken<TopicData>() {
						}.getType();
						TopicData data = null;
						try {
							data = (TopicData) JsonUtils.fromJson(response.result, type);
							if (null != data) {
								String createDate = data.getCreate_time();
								// create_time is rewritten as a Chinese-style date only when it is
								// valid; otherwise the original string is kept.
								if(!DateTimeUtils.isInvalidDateTime(createDate)){
									data.setCreate_time(DateTimeUtils.toChineseDate(createDate));
								}
								
							}
						} catch (Exception e) {
							// A parse exception is printed and null is returned.
							e.printStackTrace();
						}
						return data;
					}

					@Override
					public void onError(HttpResponse response, String error) {
						errorLayout.setVisibility(View.VISIBLE);
						loadLayout.setVisibility(View.GONE);
						// A null error, an unknown host or a timeout shows the generic
						// connection-failure message without reading the error body.
						if (null == error
								|| error
										.contains("java.net.UnknownHostException")
								|| error.contains("timed out")) {
							new MessageToast(
									TopicDetailActivity.this,
									getResources().getString(
											R.string.failed_service_connect),
									Toast.LENGTH_LONG);
							return;
						}

						Gson mJsonParser = new Gson();
						ErrorData errorData = null;
						Type type = new TypeToken<ErrorData>() {
						}.getType();
						try {
							// Other errors read the body as ErrorData and show its message; any
							// exception here, including a missing error field, shows the
							// JSON-error message instead.
							errorData = (ErrorData) mJsonParser.fromJson(response.getErrorBody(), type);
							new MessageToast(TopicDetailActivity.this,
									errorData.error.getMessage(),
									Toast.LENGTH_LONG);

						} catch (Exception e) {
							e.printStackTrace();
							new MessageToast(
									TopicDetailActivity.this,
									getResources()
											.getString(
													R.string.failed_service_json_error),
									Toast.LENGTH_LONG);
						}
					}
				});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// The back button and the join area both simply finish the activity.
		case R.id.back:
			finish();
			break;
			
		case R.id.join_content:
			finish();
			break;
			
		case R.id.communication_btn:
			// Sharing is ignored until a topic is loaded; the share title is the web view's
			// current page title.
			if (null == topic) break;
			if(null == shareAction){
				shareAction = new ShareAction(TopicDetailActivity.this);
			}
			if(null == shareHelper){
				shareHelper = new ShareDialog(TopicDetailActivity.this, shareAction, rootView);
			}
			
			shareHelper.showShareWithCover(rootView, topic.getWap_url(), topic.getCover_img(), null, null, null, null, null, topicWebView.getTitle(), 14);
			
			break;
			
		case R.id.call_btn:
			if (null == topic) break;
			// Uses the same extras and animation as the request-code-8 path in onActivityResult.
			Intent mIntent = new Intent(TopicDetailActivity.this, MyTrendsActivity.class);
			
			mIntent.putExtra("topic_id", topic.getId());
			mIntent.putExtra("topic_titile", topic.getTitle());
			
			startActivity(mIntent);
			this.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
			break;
		}
	}
	
	
	/**
	 * Tracks load progress and handles JavaScript alert and confirm calls without showing dialogs
	 * of its own.
	 */
	final class TopicChromeClient extends WebChromeClient {
		// 获取加载进度
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progressBar.setProgress(newProgress);
			// Only exactly 100 hides the bar; lower values just move it.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}

		// 获取webview中的标题
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		// 处理Javascript中的alert
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			System.out.println("WebViewActivity111," + message);
			// Confirming releases the page's blocked alert call, and returning true tells the
			// WebView that no dialog is needed; the message goes only to standard output.
			result.confirm();
			return true;
		}

		// 处理Javascript中的Confirm
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			System.out.println("WebViewActivity111," + ":" + message);
			// Confirm calls get the WebView's default handling after the message is printed.
			return super.onJsConfirm(view, url, message, result);
		}

	}

}
