/*
 * Tests the announcement and help screens against TestServer, with the company signed in before
 * each test. readFirstAnnouncement opens the announcement list, taps its first data row and builds
 * ArticleActivity from the started Intent. Tests then page with the next and back buttons, or open
 * one announcement by id through the push_data extra. readBy checks the server's read_by marks,
 * and cached reads the announcement list stored in App.settings under LIST_KEY. MerchantHelp and
 * Recommendation are covered last: one refreshes and opens help articles, the other starts
 * WebViewActivity with one URL for each tile.
 */
package com.mivara.homemerchant.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.TestServer;
import com.mivara.homemerchant.data.AnnouceData;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Announcements and help: the list (AnnouceActivity), paging through it in ArticleActivity, one opened by id from a
 * push, MerchantHelp's articles and Recommendation's pages.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {
    @Rule
    public TestServer server = new TestServer();

    /**
     * Used only as the App.settings key for the cached announcement list, which tests read back to
     * check it still holds the three announcements.
     */
    static final String LIST_KEY = "https://api.example/apiv1/announce/list";

    @Before
    public void signedIn() throws Exception {
        LoginActivity login = LoginActivityTest.login("mivara_deco", "deco123", true);
        // Signing in finishes once LoginActivity starts its next screen; the tests do not build
        // that screen, they only need the session.
        TestServer.await(() -> shadowOf(login).peekNextStartedActivity() != null);
    }

    @After
    public void noRequestsLeft() throws Exception {
        HomeActivityTest.settle();
    }

    public static ArticleActivity readFirstAnnouncement() throws Exception {
        AnnouceActivity list = Robolectric.buildActivity(AnnouceActivity.class).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView();
        // The wait is for at least one data row, since the pull-to-refresh list always carries
        // header and footer rows that are counted in the adapter.
        TestServer.await(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
        // The first data row sits right after the headers, so its position is the header count.
        int row = rows.getHeaderViewsCount();
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        return Robolectric.buildActivity(ArticleActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    static String text(ArticleActivity article, int id) {
        return ((TextView) article.findViewById(id)).getText().toString();
    }

    /**
     * Returns false both when the announcement has no read_by field and when no announcement has
     * that id.
     */
    boolean readBy(String id) throws Exception {
        for (Object n : HomeActivityTest.data(server).getAsJsonArray("announces")) {
            if (((JsonObject) n).get("id").getAsString().equals(id)) return ((JsonObject) n).has("read_by");
        }
        return false;
    }

    static AnnouceData cached() {
        // The anonymous TypeToken subclass carries the generic type that getUserObject needs to
        // rebuild an AnnouceData from storage.
        return (AnnouceData) App.settings.getUserObject(LIST_KEY, new TypeToken<AnnouceData>() {
        }.getType());
    }

    @Test
    public void pagesThroughTheListAndMarksEachAnnouncementRead() throws Exception {
        ArticleActivity article = readFirstAnnouncement();
        assertEquals("端午节客服安排", text(article, R.id.article_title));
        article.findViewById(R.id.article_next).performClick();
        // The list's first row is 1102 and next moves on to 1101, so both are marked read on the
        // server, while 1103 was never shown and stays unread.
        assertEquals("平台服务费调整通知", text(article, R.id.article_title));
        TestServer.await(() -> readBy("1102") && readBy("1101"));
        assertFalse(readBy("1103"));
        article.findViewById(R.id.article_back).performClick();
        assertEquals("端午节客服安排", text(article, R.id.article_title));
        // Paging reuses the cached list rather than changing it; it still holds all three
        // announcements.
        assertEquals(3, cached().getData().size());
    }

    @Test
    public void aPushOpensOneAnnouncementWithItsCoverAndKeepsTheCachedList() throws Exception {
        for (Object n : HomeActivityTest.data(server).getAsJsonArray("announces")) {
            ((JsonObject) n).addProperty("cover_img", "http://127.0.0.1:1/cover.jpg");
        }
        // Reading the list first fills the cache, so the following check shows that opening one
        // announcement by push leaves that cache at three entries.
        readFirstAnnouncement();
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, new Intent().putExtra("push_data", "1103")).setup().get();
        // An announcement opened by id has no paging bar, and with a cover_img set on every
        // announcement the image view is shown.
        assertEquals(View.GONE, article.findViewById(R.id.acticle_bottom).getVisibility());
        TestServer.await(() -> text(article, R.id.article_title).equals("施工方保证金新规"));
        assertEquals(View.VISIBLE, article.findViewById(R.id.imageview).getVisibility());
        TestServer.await(() -> readBy("1103"));
        assertEquals(3, cached().getData().size());
    }

    @Test
    public void anAnnouncementWithoutStartTimeShowsItsCreateTime() throws Exception {
        for (Object n : HomeActivityTest.data(server).getAsJsonArray("announces")) {
            ((JsonObject) n).addProperty("start_time", "");
        }
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, new Intent().putExtra("push_data", "1103")).setup().get();
        TestServer.await(() -> text(article, R.id.article_title).equals("施工方保证金新规"));
        // With start_time emptied, the time line falls back to the announcement's create time.
        assertEquals("发表时间：2024-05-14 09:00:00", text(article, R.id.article_time));
    }

    static int count(ListView rows) {
        // Counts data rows only, leaving out the list's header and footer rows.
        return rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
    }

    @Test
    public void listsHelpArticlesRefreshesAndOpensOne() throws Exception {
        MerchantHelp help = Robolectric.buildActivity(MerchantHelp.class).setup().get();
        PullToRefreshListView list = help.findViewById(R.id.listview);
        ListView rows = list.getRefreshableView();
        TestServer.await(() -> count(rows) == 3);
        JsonObject added = new JsonObject();
        added.addProperty("id", "1209");
        added.addProperty("title", "如何修改资料");
        added.addProperty("start_time", "2024-02-01 09:00:00");
        HomeActivityTest.data(server).getAsJsonArray("readmes").add(added);
        list.setRefreshing(true);   // pull down
        // setRefreshing(true) triggers a reload as a pull would; the wait also needs the refresh
        // indicator cleared, so the reload has fully finished.
        TestServer.await(() -> count(rows) == 4 && !list.isRefreshing());

        int row = rows.getHeaderViewsCount();
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        Intent opened = shadowOf(help).getNextStartedActivity();
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, opened).setup().get();
        // The help variant of ArticleActivity titles itself with merchant_help_detail instead of
        // the announcement heading.
        assertEquals(article.getString(R.string.merchant_help_detail), ((TextView) article.findViewById(R.id.title)).getText().toString());
        assertEquals("如何修改资料", ((TextView) article.findViewById(R.id.article_title)).getText().toString());
    }

    @Test
    public void recommendationOpensItsThreePages() {
        Recommendation page = Robolectric.buildActivity(Recommendation.class).setup().get();
        int[] tiles = {R.id.rl_deyihome, R.id.rl_deyilife, R.id.rl_deyiplay};
        String[] urls = {"https://home.example/", "http://www.life.example/", "http://play.example/download/index.html"};
        // tiles[i] and urls[i] are paired by index, so each tile must start WebViewActivity with
        // its matching url extra.
        for (int i = 0; i < tiles.length; i++) {
            page.findViewById(tiles[i]).performClick();
            Intent web = shadowOf(page).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(urls[i], web.getStringExtra("url"));
        }
    }
}
