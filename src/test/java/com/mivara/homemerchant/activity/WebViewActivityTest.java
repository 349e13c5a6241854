/*
 * Opens the in-app browser with intents built by TrendActions.openWebViewSimple and checks what it
 * loads and shows. The tests cover the title, the https prefix for scheme-less addresses, a second
 * intent delivered through newIntent, the back, forward and refresh buttons, the three-row "more"
 * menu, links caught by the WebViewClient and calls arriving through the page's JavaScript bridge.
 * linkIntent, webView and menu are shared helpers, and each test builds its own activity. Image
 * saving is checked against a local HTTP server from PhotoFixtures, which is stopped once the test
 * ends.
 */
package com.mivara.homemerchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.TestServer;
import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.share.WebJsBridge;
import com.mivara.homemerchant.util.TrendActions;
import com.sun.net.httpserver.HttpServer;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SocializeEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The in-app browser, opened the way TrendActions opens links.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebViewActivityTest {
    /**
     * A new TestServer wraps each test, as JUnit builds a new instance per test method.
     */
    @Rule
    public TestServer server = new TestServer();

    /**
     * Two distinct pages, so a later load can be told apart from the first one.
     */
    private static final String PAGE = "http://pages.homeservice.example/app/jia_rules.html";
    private static final String NEXT = "http://pages.homeservice.example/app/next.html";

    /** The intent TrendActions.openWebViewSimple starts for url. */
    static Intent linkIntent(String url, String title) {
        // A bare BaseActivity acts as the caller, so the intent TrendActions starts can be taken
        // from its shadow.
        BaseActivity caller = Robolectric.buildActivity(BaseActivity.class).setup().get();
        TrendActions.openWebViewSimple(caller, url, title, false);
        // getNextStartedActivity also removes the intent from the shadow's queue, so each call to
        // linkIntent sees only its own intent.
        return shadowOf(caller).getNextStartedActivity();
    }

    static WebView webView(WebViewActivity activity) {
        // The WebView is read as the first child of the webview_content container rather than by
        // its own id.
        return (WebView) ((android.view.ViewGroup) activity.findViewById(R.id.webview_content)).getChildAt(0);
    }

    /** Opens the "more" menu and taps its row at position; returns the number of rows. */
    static int menu(WebViewActivity activity, int position) {
        activity.findViewById(R.id.more).performClick();
        // The latest popup of the whole application is taken, so this must run right after the
        // click that opens the menu.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView rows = popup.getContentView().findViewById(R.id.listview);
        // A null view is passed and the position doubles as the row id; the row count is read only
        // after the click.
        rows.performItemClick(null, position, position);
        return rows.getAdapter().getCount();
    }

    @Test
    public void loadsTheGivenUrlWithTheAppsUserAgent() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, linkIntent(PAGE, "规则")).setup().get();

        WebView web = webView(activity);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // Only the suffix is checked, since the user-agent string starts with the platform's
        // default.
        assertTrue(web.getSettings().getUserAgentString().endsWith(" YOUR_CLIENT_ID"));
        assertEquals("规则", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void anAddressWithoutSchemeGetsHttpsAndNoTitleShowsLink() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, linkIntent("www.example.com/a", null)).setup().get();

        assertEquals("https://www.example.com/a", shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals("链接", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aSecondIntentLoadsTheSecondUrlAndTheMenuStaysThreeRows() {
        ActivityController<WebViewActivity> controller =
                Robolectric.buildActivity(WebViewActivity.class, linkIntent(PAGE, "规则")).setup();
        WebViewActivity activity = controller.get();

        // newIntent delivers to the same instance through onNewIntent, so the activity reference
        // taken before stays valid.
        controller.newIntent(linkIntent(NEXT, "下一页"));

        assertEquals(NEXT, shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals("下一页", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // "复制链接" copies the page now shown.
        assertEquals(3, menu(activity, 1));
        // The copied link is read back from the system clipboard service.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(NEXT, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aSecondAddressWithoutSchemeGetsHttpsToo() {
        ActivityController<WebViewActivity> controller =
                Robolectric.buildActivity(WebViewActivity.class, linkIntent(PAGE, "规则")).setup();

        controller.newIntent(linkIntent("www.example.com/b", null));

        // The https prefix also applies on the newIntent path, not only on first launch.
        assertEquals("https://www.example.com/b", shadowOf(webView(controller.get())).getLastLoadedUrl());
    }

    @Test
    public void backForwardAndRefreshDriveThePage() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, linkIntent(PAGE, null)).setup().get();
        WebView web = webView(activity);
        ShadowWebView shadow = shadowOf(web);
        // A link tapped on the page loads here too.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, NEXT);
        assertEquals(NEXT, shadow.getLastLoadedUrl());
        // Both pages have been visited.
        shadow.pushEntryToHistory(PAGE);
        shadow.pushEntryToHistory(NEXT);

        // Each button is clicked once; the shadow counts the calls rather than moving through the
        // history pushed above.
        activity.findViewById(R.id.web_back).performClick();
        activity.findViewById(R.id.web_next).performClick();
        activity.findViewById(R.id.web_refresh).performClick();

        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals(1, shadow.getGoForwardInvocations());
        assertEquals(1, shadow.getReloadInvocations());
    }

    @Test
    public void theMenuOpensTheBrowserAndSharesThroughTheShareScreen() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, linkIntent(PAGE, "规则")).setup().get();

        // Row 0 hands the current page to an outside browser as an ACTION_VIEW intent.
        menu(activity, 0);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(PAGE), browser.getData());

        // Row 2 starts the share screen, which is then built here and picks the platform at index
        // 1.
        menu(activity, 2);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewShareActivity.class.getName(), share.getComponent().getClassName());
        WebViewShareActivity sheet = Robolectric.buildActivity(WebViewShareActivity.class, share).setup().get();
        PhotoFixtures.pickSharePlatform(1);

        // The share just made is the last entry that ShareAction.shares holds.
        SocializeEntity shared = ShareAction.shares.get(ShareAction.shares.size() - 1);
        assertEquals(PAGE, shared.targetUrl);
        assertEquals("规则", shared.title);
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void aTelLinkDials() {
        // Both permissions are granted before the activity opens, so the tel: link is expected to
        // start the call directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, linkIntent(PAGE, null)).setup().get();
        WebView web = webView(activity);

        // Returning true tells the WebView not to load the tel: address itself, which is why the
        // last loaded URL stays PAGE.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4000000000"));

        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:4000000000"), call.getData());
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void thePagesBridgeSetsTheShareAndSavesAnImage() throws Exception {
        // The local image server is stopped in finally, so its port is freed even when an
        // assertion fails.
        HttpServer images = PhotoFixtures.downloads();
        try {
            WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, linkIntent(PAGE, "规则")).setup().get();
            // The page's bridge is the object registered under the name "android".
            WebJsBridge bridge = (WebJsBridge) shadowOf(webView(activity)).getJavascriptInterface("android");

            // The callback JSON sets the share image and URL that onShareRequested then hands to
            // the share screen as the "icon" and "url" extras.
            bridge.onJsCallBack("{\"img\":\"http://img.example/cover.png\",\"url\":\"http://pages.example/share.html\"}");
            bridge.onShareRequested();
            // The share screen is started through the main looper, so the looper is idled before
            // the intent is read.
            ShadowLooper.idleMainLooper();
            Intent share = shadowOf(activity).getNextStartedActivity();
            assertEquals("http://pages.example/share.html", share.getStringExtra("url"));
            assertEquals("http://img.example/cover.png", share.getStringExtra("icon"));

            // A long press on an image: the page asks to save it.
            bridge.onResize("http://127.0.0.1:" + images.getAddress().getPort() + "/photo.png");
            // Each pass idles the main looper for 50 ms so the download's result can reach the UI,
            // until the success toast appears or the wait gives up.
            TestServer.await(() -> {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                return "下载成功".equals(ShadowToast.getTextOfLatestToast());
            });
            // Any .png in App.photoDir counts; the length is only checked to be above zero.
            File[] saved = new File(App.photoDir).listFiles((dir, name) -> name.endsWith(".png"));
            assertTrue(saved.length > 0);
        } finally {
            images.stop(0);
        }
    }

    @Test
    public void aLiveCaseLinkOpensTheCase() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, linkIntent(PAGE, null)).setup().get();
        WebView web = webView(activity);

        // A link with the app's own scheme opens CaseLiveDetailActivity, with the id query value
        // as the "CompanyLiveCase_id" extra, and the page stays as it was.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "deyijiaappm://app/liveCaseDetail?id=301");

        Intent live = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaseLiveDetailActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("301", live.getStringExtra("CompanyLiveCase_id"));
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
    }
}
