/*
 * Hosts a single in-app browser page: intent extras pick the URL, the header title and whether the
 * screen shows only a share button or a more-menu with a bottom navigation bar. Both the initial
 * URL and every non-tel link the page follows go through loadUrl. loadUrl first offers the link to
 * TrendActions, then rewrites it with AppUtil.parseUriString, and loads it only when a network is
 * present. WebJsBridge callbacks feed share data and image-save requests back in, and sharing
 * hands the title, URL, icon and type to WebViewShareActivity. onNewIntent reruns setup on the
 * existing views, and the WebView is torn down in finish or onDestroy, whichever runs first.
 */
package com.mivara.homemerchant.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.data.DefData;
import com.mivara.homemerchant.share.WebJsBridge;
import com.mivara.homemerchant.util.AppUtil;
import com.mivara.homemerchant.util.FileUtil;
import com.mivara.homemerchant.util.HttpUtilsEx;
import com.mivara.homemerchant.util.ImageHelper;
import com.mivara.homemerchant.util.JsonUtils;
import com.mivara.homemerchant.util.NetUtils;
import com.mivara.homemerchant.util.StorageUtil;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.util.TrendActions;
import com.mivara.homemerchant.widget.DyjWebView;
import com.mivara.homemerchant.widget.MessageToast;
import com.mivara.homemerchant.widget.MoreActionPopupWindow;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class WebViewActivity extends BaseActivity implements
    View.OnClickListener, PopupWindow.OnDismissListener, MoreActionPopupWindow.OnMoreItemSelectedListener,
    WebJsBridge.WebJsListener {
  /**
   * Intent extra keys read in initViews and refreshFromIntent; the value under EXTRA_TYPE is only
   * forwarded to the share screen.
   */
  public static final String EXTRA_URL = "url";

  public static final String EXTRA_TITLE = "title";

  public static final String EXTRA_UID = "uid";

  public static final String EXTRA_TOKEN = "token";

  public static final String EXTRA_IMRI = "imri";

  public static final String EXTRA_KIND = "kind";

  public static final String EXTRA_IS_ONLY_SHARE = "is_only_share";

  public static final String EXTRA_IS_FROM_CHAT_LIST = "is_from_chat_list";

  public static final String EXTRA_JUMP_AND_FINISH = "jump_and_finish";

  public static final String EXTRA_TYPE = "type";

  private TextView webContentView;

  private WebJsBridge shareHelper;

  private MoreActionPopupWindow moreMenu;

  private ImageButton backButton, moreButton, editButton;

  private ImageView webBackButton, nextButton, refreshButton;

  private TextView titleView;

  private WebView webView;

  private ProgressBar progressBar;

  private View bottomBar, noDataView;

  /**
   * url is the link as received, after any https prefix; currentUrl is the last link accepted by
   * loadUrl's parse step or by sharing, and is what shareUrl sends.
   */
  private String title, url, currentUrl, uid, token, imri, type;

  private ArrayList<String> menuItems = new ArrayList<>();

  /**
   * titleFixed keeps page titles from replacing the header; browserOpened stops the browser menu
   * item from launching twice before the next onPause.
   */
  private boolean titleFixed, onlyShare, browserOpened = false;

  /**
   * Share details pushed by the page through onJsCallBack; when present, its image and URL
   * override what shareUrl would otherwise send.
   */
  private DefData shareData;

  private View topView;

  private LinearLayout webContainer;

  /**
   * Feeds load progress to the progress bar and page titles to the header.
   */
  final class WebViewChromeClient extends WebChromeClient {

    @Override
    public boolean onJsAlert(final WebView view, final String url, final String message, JsResult result) {
      // Confirming at once and returning true treats page alerts as handled, so no alert dialog is
      // shown.
      result.confirm();
      return true;
    }

    @Override
    public void onProgressChanged(final WebView view, final int newProgress) {
      progressBar.setProgress(newProgress);
      // The bar is hidden at 100; loadUrl makes it visible again for the next load.
      if (newProgress == 100) {
        progressBar.setVisibility(View.GONE);
      }
      super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(final WebView view, final String title) {
      super.onReceivedTitle(view, title);
      // Skipped when an intent title was given; the stored title is also what shareUrl sends as
      // the share title.
      if (!titleFixed) {
        WebViewActivity.this.title = title;
        titleView.setText(title);
        // A repeat limit of -1 loops the marquee forever, and the view must be selected for the
        // marquee to run at all.
        titleView.setMarqueeRepeatLimit(-1);
        titleView.setHorizontallyScrolling(true);
        titleView.setFocusableInTouchMode(true);
        titleView.setSelected(true);
      }
    }
  }

  @SuppressLint("SetJavaScriptEnabled")
  @SuppressWarnings("deprecation")
  private void initViews() {
    // A missing extra becomes an empty string, so the later startsWith check and loadUrl never see
    // null.
    this.url = getIntent().getStringExtra(EXTRA_URL);
    if (this.url == null) {
      this.url = "";
    }
    webContainer = findViewById(R.id.webview_content);
    backButton = findViewById(R.id.back);

    onlyShare = getIntent().getBooleanExtra(EXTRA_IS_ONLY_SHARE, false);
    // Share-only mode replaces the more-menu with a share button and hides the bottom back,
    // forward and refresh bar.
    if (onlyShare) {
      editButton = findViewById(R.id.edit);
      editButton.setVisibility(View.VISIBLE);
      editButton.setImageResource(R.drawable.ic_share);
      bottomBar = findViewById(R.id.web_bottom);
      bottomBar.setVisibility(View.GONE);
      editButton.setOnClickListener(this);
    } else {
      moreButton = findViewById(R.id.more);
      moreButton.setVisibility(View.VISIBLE);
      moreButton.setOnClickListener(this);
    }
    titleView = findViewById(R.id.title);
    titleView.setVisibility(View.VISIBLE);
    webContentView = findViewById(R.id.web_content_tv);
    topView = findViewById(R.id.top);
    backButton = findViewById(R.id.back);
    moreButton = findViewById(R.id.more);
    titleView = findViewById(R.id.title);
    titleView.setVisibility(View.VISIBLE);

    TextStyleUtils.applyAltFont(new TextView[]{titleView, webContentView});

    // Title precedence: a non-empty EXTRA_TITLE wins and fixes the header; otherwise kind login or
    // modify sets a string resource that page titles may still replace; with neither, a
    // placeholder text is shown.
    String kind = getIntent().getStringExtra(EXTRA_KIND);
    if (!TextUtils.isEmpty(kind)) {
      if (kind.equals("login")) {
        titleView.setText(R.string.login_str);
      } else if (kind.equals("modify")) {
        titleView.setText(R.string.password_modify);
      }
    }
    String titleName = getIntent().getStringExtra(EXTRA_TITLE);
    type = getIntent().getStringExtra(EXTRA_TYPE);

    if (!TextUtils.isEmpty(titleName)) {
      titleFixed = true;
      titleView.setText(titleName);
      this.title = titleName;
    } else if (TextUtils.isEmpty(kind)) {
      titleView.setText("链接");
    }

    progressBar = findViewById(R.id.webview_pb);
    progressBar.setMax(100);
    noDataView = findViewById(R.id.no_data);

    // The config callback is registered before the DyjWebView is built and cleared again in
    // onDestroy.
    DyjWebView.setConfigCallback((WindowManager) getApplicationContext()
        .getSystemService(Context.WINDOW_SERVICE));
    // The WebView is created in code and added to the container, which is why finish and onDestroy
    // remove it from there before destroying it.
    webView = new DyjWebView(this);
    webContainer.addView(webView, new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    nextButton = findViewById(R.id.web_next);
    webBackButton = findViewById(R.id.web_back);
    refreshButton = findViewById(R.id.web_refresh);

    nextButton.setOnClickListener(this);
    webBackButton.setOnClickListener(this);
    refreshButton.setOnClickListener(this);

    // Runs before any page has loaded, so both arrows start with their disabled image.
    updateNavigationButtons();
    backButton.setVisibility(View.VISIBLE);
    if (!onlyShare) {
      moreButton.setVisibility(View.VISIBLE);
    }

    WebSettings indexSet = webView.getSettings();
    indexSet.setSupportZoom(true); // 是否可以缩放
    indexSet.setUseWideViewPort(true);
    indexSet.setLoadWithOverviewMode(true);
    indexSet.setJavaScriptEnabled(true);
    // Cached resources are used even when stale; the network is only used for resources that are
    // not cached.
    indexSet.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    indexSet.setAppCacheEnabled(true); // 是否开启H5的缓存机制

    // The user agent depends on whether the screen was opened from the chat list.
    indexSet.setUserAgentString(HttpUtilsEx.getUserAgent(indexSet, getIntent().getBooleanExtra(EXTRA_IS_FROM_CHAT_LIST, false)));
    webView.setWebChromeClient(new WebViewChromeClient());
    // The bridge gets this activity as its listener, which is how the page's share, share-data and
    // image-save calls reach the methods below.
    shareHelper = new WebJsBridge(getApplicationContext(), webView, this);

    webView.setWebViewClient(new WebViewClient() {
      // Page-initiated navigations arrive here: tel: links go to the dialer, all others are
      // re-routed through loadUrl with parsing, then titleFixed is cleared so the new page's title
      // shows. Returning true in every branch, even after an exception, keeps the WebView from
      // loading the link itself.
      public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        try {
          if (url.startsWith("tel:")) {
            dialUri(url);
            return true;
          } else {
            loadUrl(url, true);
            titleFixed = false;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        return true;
      }

      @Override
      public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
      }

      @Override
      public void onPageFinished(final WebView view, final String url) {
        super.onPageFinished(view, url);
        // Runs the page's communicate function after each load; with parse false this skips link
        // handling but still passes the network check, so with no connection the no-data view
        // replaces the page instead.
        loadUrl("javascript:deyihome_communicate()", false);
        updateNavigationButtons();
      }

      @Override
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel(); // 证书无效时不加载
      }

      @Override
      public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        updateNavigationButtons();
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return super.shouldOverrideUrlLoading(view, request);
      }
    });
    // setMixedContentMode exists only from API 21; compatibility mode lets some insecure
    // subresources load on HTTPS pages.
    if (Build.VERSION.SDK_INT >= 21) {
      webView.getSettings()
          .setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    uid = getIntent().getStringExtra(EXTRA_UID);
    token = getIntent().getStringExtra(EXTRA_TOKEN);
    imri = getIntent().getStringExtra(EXTRA_IMRI);

    // 链接不以"http"开头时补上"https://"
    if (ImageHelper.isNotEmpty(url) && !url.startsWith("http")) {
      StringBuffer stringBuffer = new StringBuffer(url);
      stringBuffer.insert(0, "https://");
      url = stringBuffer.toString();
    }

    loadUrl(url, true);
    // moreButton was looked up unconditionally above, so it is non-null here in share-only mode
    // too.
    backButton.setOnClickListener(this);
    moreButton.setOnClickListener(this);
  }

  /**
   * With parse false the url is loaded as given, as for the javascript: call; with parse true
   * TrendActions may claim the link first, which ends the method when it returns true, and the
   * link is then rewritten by AppUtil.parseUriString using uid.
   */
  private void loadUrl(String url, boolean parse) {
    if (parse) {
      if (TrendActions.openLinkAndFinish(this, url, getIntent().getBooleanExtra(EXTRA_JUMP_AND_FINISH, false), false)) {
        return;
      }
      String realUrl = null;
      try {
        realUrl = AppUtil.parseUriString(url, uid);
      } catch (Exception e) {
        e.printStackTrace();
      }
      // A null result, which is also what a thrown exception leaves, or a blank one shows the
      // no-data view and loads nothing.
      if (realUrl == null || realUrl.trim().equals("")) {
        noDataView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        return;
      } else {
        // currentUrl keeps the link before rewriting, so sharing sends that rather than the parsed
        // form.
        currentUrl = url;
        // When ImageHelper.isNotEmpty rejects the parsed value, it is shown as text in
        // webContentView and nothing is loaded.
        if (!ImageHelper.isNotEmpty(realUrl)) {
          webContentView.setVisibility(View.VISIBLE);
          webContentView.setText(realUrl);
          return;
        } else {
          url = realUrl;
        }
      }
    }
    // A network type above 0 counts as connected; otherwise the no-data view replaces the WebView.
    if (NetUtils.getNetworkType(this) > 0) {
      noDataView.setVisibility(View.GONE);
      progressBar.setMax(100);
      progressBar.setVisibility(View.VISIBLE);
      webView.setVisibility(View.VISIBLE);
      webView.loadUrl(url);
    } else {
      noDataView.setVisibility(View.VISIBLE);
      webView.setVisibility(View.GONE);
      progressBar.setVisibility(View.GONE);
    }
  }

  /**
   * Re-applies a new intent's extras to the views built by initViews, keeping the same WebView,
   * settings and clients, then loads the new link.
   */
  private void refreshFromIntent() {
    this.url = getIntent().getStringExtra(EXTRA_URL);
    if (this.url == null) {
      this.url = "";
    }
    this.onlyShare = getIntent().getBooleanExtra(EXTRA_IS_ONLY_SHARE, false);
    if (onlyShare) {
      editButton = findViewById(R.id.edit);
      bottomBar = findViewById(R.id.web_bottom);
      editButton.setVisibility(View.VISIBLE);
      editButton.setImageResource(R.drawable.ic_share);
      bottomBar.setVisibility(View.GONE);
      editButton.setOnClickListener(this);
    } else {
      moreButton.setVisibility(View.VISIBLE);
      moreButton.setOnClickListener(this);
    }

    // Cleared so a new intent without a title lets page titles through again; unlike initViews,
    // kind login also fixes the title here.
    titleFixed = false;
    String kind = getIntent().getStringExtra(EXTRA_KIND);
    if (!TextUtils.isEmpty(kind)) {
      if (kind.equals("login")) {
        titleView.setText(R.string.login_str);
        this.titleFixed = true;
      } else if (kind.equals("modify")) {
        titleView.setText(R.string.password_modify);
      }
    }
    String titleName = getIntent().getStringExtra(EXTRA_TITLE);
    if (!TextUtils.isEmpty(titleName)) {
      titleFixed = true;
      titleView.setText(titleName);
      this.title = titleName;
    } else if (TextUtils.isEmpty(kind)) {
      titleView.setText("链接");
    }

    updateNavigationButtons();
    uid = getIntent().getStringExtra(EXTRA_UID);
    token = getIntent().getStringExtra(EXTRA_TOKEN);
    imri = getIntent().getStringExtra(EXTRA_IMRI);

    // 链接不以"http"开头时补上"https://"
    if (ImageHelper.isNotEmpty(url) && !url.startsWith("http")) {
      StringBuffer stringBuffer = new StringBuffer(url);
      stringBuffer.insert(0, "https://");
      url = stringBuffer.toString();
    }

    loadUrl(url, true);
  }

  /**
   * Reflects WebView history in the arrow images; it also hides the progress bar, so the bar stays
   * hidden until the next loadUrl shows it.
   */
  private void updateNavigationButtons() {
    if (webView.canGoBack()) {
      webBackButton.setImageResource(R.drawable.article_left_able);
    } else {
      webBackButton.setImageResource(R.drawable.article_left_disable);
    }
    if (webView.canGoForward()) {
      nextButton.setImageResource(R.drawable.article_right_able);
    } else {
      nextButton.setImageResource(R.drawable.article_right_disable);
    }
    progressBar.setVisibility(View.GONE);
  }

  private void share() {
    shareUrl(null);
  }

  /**
   * A non-empty argument replaces currentUrl, and with no stored link the method returns without
   * sharing. Page-supplied shareData then overrides the URL and adds an icon, and that URL is also
   * kept in currentUrl for later shares.
   */
  private void shareUrl(String currentUrl) {
    if (!TextUtils.isEmpty(currentUrl)) {
      this.currentUrl = currentUrl;
    }
    if (TextUtils.isEmpty(this.currentUrl)) {
      return;
    }
    Intent intent = new Intent(this, WebViewShareActivity.class);
    intent.putExtra(WebViewShareActivity.EXTRA_TITLE, this.title);
    DefData shareData = this.shareData;
    if (shareData != null) {
      String icon = shareData.getImg();
      if (ImageHelper.isNotEmpty(icon)) {
        intent.putExtra(WebViewShareActivity.EXTRA_ICON, icon);
      }
      String url = shareData.getUrl();
      if (ImageHelper.isNotEmpty(url)) {
        this.currentUrl = url;
      }
    }
    // This class's EXTRA_TYPE uses the same key, type, that WebViewShareActivity reads.
    intent.putExtra(EXTRA_TYPE, type);
    intent.putExtra(WebViewShareActivity.EXTRA_URL, this.currentUrl);
    startActivity(intent);
    overridePendingTransition(R.anim.no_ani, R.anim.no_ani);
  }

  @Override
  public int getValue() {
    return 0;
  }

  /**
   * Converts the page's JSON into DefData for shareUrl; if parsing throws, the previous shareData
   * is kept.
   */
  @Override
  public void onJsCallBack(String defData) {
    Type jsonType = new TypeToken<DefData>() {
    }.getType();
    try {
      shareData = (DefData) JsonUtils.fromJson(defData, jsonType);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onPlayVideo(String url) {
  }

  // 下载图片url
  public void downloadFile(final String url, final String path) {
    // Relies on FileDownloader.setup having run in onCreate. Forced re-download fetches the file
    // again even when it already exists, and on completion FileUtil.saveImage's result picks the
    // success or failure toast.
    FileDownloader.getImpl().create(url).setPath(path)
        .setForceReDownload(true).setListener(new FileDownloadListener() {
      @Override
      protected void completed(BaseDownloadTask task) {
        if (FileUtil.saveImage(WebViewActivity.this, path)) {
          new MessageToast(WebViewActivity.this, "下载成功", Toast.LENGTH_LONG);
        } else {
          new MessageToast(WebViewActivity.this, "下载失败", Toast.LENGTH_LONG);
        }
      }

      @Override
      protected void error(BaseDownloadTask task, Throwable e) {
        new MessageToast(WebViewActivity.this, "下载失败", Toast.LENGTH_LONG);

      }

      @Override
      protected void warn(BaseDownloadTask task) {

      }

      @Override
      protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

      }

      @Override
      protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

      }

      @Override
      protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

      }
    }).start();

  }

  @Override
  public void finish() {
    // The WebView is destroyed here as well as in onDestroy and then nulled, so onDestroy skips
    // it.
    super.finish();
    overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    if (webView != null) {
      webContainer.removeView(webView);
      webView.removeAllViews();
      webView.destroy();
      webView = null;
      System.gc();
    }
  }

  @Override
  public void onShareRequested() {
    share();
  }

  @Override
  public void onShareRequestedWithData(String url) {
    shareUrl(url);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.back:
        // In share-only mode back steps through page history before closing; in the other mode it
        // always closes.
        if (onlyShare && webView.canGoBack()) {
          webView.goBack();
          break;
        }
        finish();
        break;
      case R.id.edit:
        share();
        break;
      case R.id.more:
        // The popup is built on first use and reused; onPause dismisses it if it is still showing.
        if (moreMenu == null) {
          moreMenu = new MoreActionPopupWindow(this, moreButton, menuItems,
              this, this);
        }
        moreMenu.showAtAnchor(moreButton);
        break;
      case R.id.web_back:
        if (webView.canGoBack()) {
          webView.goBack();
        }
        break;
      case R.id.web_next:
        if (webView.canGoForward()) {
          webView.goForward();
        }
        break;
      case R.id.web_refresh:
        webView.reload();
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.webview_activity);

    initViews();

    // Added after initViews; onItemSelected tells entries apart by positions 0 and 1, so this
    // order must be kept.
    menuItems.add("浏览器查看");
    menuItems.add("复制链接");
    menuItems.add("分享");
    FileDownloader.setup(this);
  }

  @Override
  protected void onDestroy() {
    if (webView != null) {
      webContainer.removeView(webView);
      webView.removeAllViews();
      webView.destroy();
      webView = null;
    }
    DyjWebView.setConfigCallback(null);
    super.onDestroy();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // setIntent must come first, because refreshFromIntent reads every value through getIntent.
    setIntent(intent);
    refreshFromIntent();
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (moreMenu != null && moreMenu.isShowing()) {
      moreMenu.dismiss();
    }
    // Re-arms the browser item once the screen has been left, for example after the browser
    // opened.
    browserOpened = false;
  }

  @Override
  public void onDismiss() {

  }

  @Override
  public void onItemSelected(String name) {
    // The page's current address is preferred, falling back to the url field.
    String pageUrl = webView.getUrl() != null ? webView.getUrl() : url;
    if (name.equals(menuItems.get(0))) {
      // Ignores repeated taps until onPause clears the flag.
      if (browserOpened) {
        return;
      }
      browserOpened = true;
      Intent intent = new Intent();
      // When ImageHelper.isNotEmpty rejects the address, a web search with it as the query is
      // started instead of a view intent.
      if (ImageHelper.isNotEmpty(pageUrl)) {
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(pageUrl));
      } else {
        intent.setAction(Intent.ACTION_WEB_SEARCH);
        intent.putExtra(SearchManager.QUERY, pageUrl);
      }
      startActivity(intent);
    } else if (name.equals(menuItems.get(1))) {
      ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
      cm.setPrimaryClip(ClipData.newPlainText("url", pageUrl));
      new MessageToast(this, "复制到了剪贴板", Toast.LENGTH_SHORT);
    } else {
      // Any entry other than the first two, that is the third one, shares.
      share();
    }
  }

  @Override
  public void onResize(final String url) {
    // requestEachCombined reports both storage permissions as one result: granted saves the image,
    // denied with do-not-ask-again shows the help dialog, and a plain denial does nothing.
    RxPermissions rxPermissions = new RxPermissions(this);
    rxPermissions.requestEachCombined(Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)
        .subscribe(new Consumer<Permission>() {
          @Override
          public void accept(Permission permission) throws Exception {
            if (permission.granted) {
              // 已经同意过
              saveImage(url, StorageUtil.getStorageDir("download")
                  .getPath());
            } else if (!permission.shouldShowRequestPermissionRationale) {
              // 没有弹框并且下次不再提示重新勾选则进行操作
              AppUtil.showHelpDialog(WebViewActivity.this);
            }
          }
        });
  }

  /**
   * Creates App.photoDir with a single mkdir if it is missing, then downloads to that directory
   * string followed by the current time in milliseconds and .png; nothing is inserted between
   * them, so the file lands inside the directory only when photoDir ends with a separator.
   */
  private void saveImage(String url, String path) {
    String fileName = App.photoDir;
    File file = new File(fileName);
    if (!file.exists()) {
      file.mkdir();
    }
    downloadFile(url, fileName + System.currentTimeMillis() + ".png");
  }
}
