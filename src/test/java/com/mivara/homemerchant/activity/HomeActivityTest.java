/*
 * Tests the signed-in home screen against the test server. home builds the home activity from the
 * intent the login screen starts, optionally merged with push extras, and leaves creation and
 * setup to the test. pollRound runs a lifecycle step and waits until the notice manager holds a
 * different notify notice, which is how a finished notice poll is detected. data returns the
 * server's private JSON store, so tests change announcements and notifications in place. marks
 * reads the unread dot on the first tab and requires it to match the message badge. settle runs
 * after every test.
 */
package com.mivara.homemerchant.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mivara.homemerchant.*;
import com.mivara.homemerchant.data.AnnouceData;
import com.mivara.homemerchant.data.Notice;
import com.mivara.homemerchant.fragment.ChatFragment;
import com.mivara.homemerchant.fragment.TrendListFragment;
import com.mivara.homemerchant.manager.NoticeManager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The home screen of a signed-in company: its dashboard (data, announcement lines, tiles), the notice poll, the tabs,
 * push extras and back.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Rule
    public TestServer server = new TestServer();

    @After
    public void noRequestsLeft() throws Exception {
        settle();
    }

    /** Lets requests in flight finish, so none is left waiting for a later test's main looper. */
    public static void settle() throws Exception {
        // The condition turns true only after one second, so this waits a fixed second the same
        // way the other waits do.
        long end = System.currentTimeMillis() + 1000;
        TestServer.await(() -> System.currentTimeMillis() > end);
    }

    public static ActivityController<HomeActivity> home(Intent extras) throws Exception {
        LoginActivity login = LoginActivityTest.login("mivara_deco", "deco123", true);
        // Waits until the login screen has started the next screen before taking its intent.
        TestServer.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        // Extras are merged into the login's intent, so what login put there is kept.
        if (extras != null) intent.putExtras(extras);
        // The controller is returned before creation, so each test decides when setup runs,
        // usually inside pollRound.
        return Robolectric.buildActivity(HomeActivity.class, intent);
    }

    public static void pollRound(Runnable step) throws Exception {
        // Takes the current notify notice, or null when no manager exists yet, to compare with
        // after the step.
        Notice last = NoticeManager.getInstance() == null ? null : NoticeManager.getInstance().getNotice(Notice.NOTICE_NOTIFY_VALUE);
        step.run();
        // Compares references, so a round counts as done once the manager holds a new notice
        // object, even one with equal contents.
        TestServer.await(() -> NoticeManager.getInstance().getNotice(Notice.NOTICE_NOTIFY_VALUE) != last);
    }

    public static JsonObject data(TestServer server) throws Exception {
        java.lang.reflect.Field store = server.server.getClass().getDeclaredField("store");
        store.setAccessible(true);
        java.lang.reflect.Field data = store.getType().getDeclaredField("data");
        data.setAccessible(true);
        // Reflection returns the store's own object, so changes made to it are what the server
        // serves next.
        return (JsonObject) data.get(store.get(server.server));
    }

    static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    static int marks(HomeActivity home) {
        View dot = ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(0).findViewById(R.id.dot);
        // The tab dot and the message badge must agree before either visibility is returned.
        assertEquals(dot.getVisibility(), home.findViewById(R.id.home_message_num).getVisibility());
        return dot.getVisibility();
    }

    @Test
    public void theDashboardShowsTheCompanyAndANewAnnouncementIsMarkedUntilRead() throws Exception {
        JsonObject data = data(server);
        // Empties the announcements and marks every notification read, so the dashboard starts
        // with no unread mark.
        data.add("announces", new JsonArray());
        for (Object n : data.getAsJsonArray("notifies")) ((JsonObject) n).addProperty("is_read", "1");
        ActivityController<HomeActivity> controller = home(null);
        HomeActivity home = controller.get();
        // Running setup inside pollRound waits for the first notice poll as well.
        pollRound(controller::setup);
        TestServer.await(() -> text(home, R.id.home_header_number).equals("账户余额：69000.00元"));
        assertEquals("米瓦拉装饰工程有限公司", text(home, R.id.home_header_name));
        assertEquals("项目个数：2个", text(home, R.id.home_header_deposit));
        assertEquals(View.GONE, marks(home));

        // An announcement with an empty target role is added to the store; the next poll, set off
        // by pause and resume, must mark it.
        JsonObject news = new JsonObject();
        news.addProperty("id", "1109");
        news.addProperty("title", "国庆节客服安排");
        news.addProperty("start_time", "2024-09-28 09:00:00");
        news.addProperty("to_roleid", "");
        data.getAsJsonArray("announces").add(news);
        pollRound(() -> controller.pause().resume());
        assertEquals(View.VISIBLE, marks(home));

        // Reading it in the article screen and going back makes the server record the reader,
        // which shows as the read_by field.
        ArticleActivityTest.readFirstAnnouncement().findViewById(R.id.back).performClick();
        TestServer.await(() -> news.has("read_by"));
        // The next poll round must clear the mark.
        pollRound(() -> controller.pause().resume());
        assertEquals(View.GONE, marks(home));
        // a restarted dashboard lists the announcement as read
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, controller.getIntent()).setup().get();
        TestServer.await(() -> text(again, R.id.home_important_messages_1).equals("国庆节客服安排"));
        assertEquals(again.getString(R.string.is_read), text(again, R.id.home_important_messages_title_right));
    }

    @Test
    public void theFirstDashboardAfterSignInShowsTheLatestTwoAnnouncements() throws Exception {
        HomeActivity home = LoginActivityTest.signIn("mivara_deco", "deco123", true);
        // With the store unchanged, the two seeded announcements fill the two lines.
        TestServer.await(() -> text(home, R.id.home_important_messages_1).equals("端午节客服安排"));
        assertEquals("平台服务费调整通知", text(home, R.id.home_important_messages_2));
    }

    @Test
    public void aFailedNoticeRequestDoesNotStopLaterRounds() throws Exception {
        ActivityController<HomeActivity> controller = home(null);
        pollRound(controller::setup);
        // The server is unreachable for one resume so that poll fails; settle lets the failure
        // finish before the server comes back.
        server.unreachable(true);
        controller.pause().resume();
        settle();
        server.unreachable(false);
        pollRound(() -> controller.pause().resume());
        // A later round still completes and reports the one seeded bill notice.
        assertEquals(1, NoticeManager.getInstance().getCount(Notice.NOTICE_BILL_VALUE));
    }

    @Test
    public void tabsSwitchTheirFragmentsAndBackTwiceLeaves() throws Exception {
        ActivityController<HomeActivity> controller = home(null);
        HomeActivity home = controller.get();
        pollRound(controller::setup);
        TabHost tabs = home.findViewById(android.R.id.tabhost);
        // Tab index 2 shows the trend list under the decorate tag and records the choice in
        // App.selectedTab.
        tabs.getTabWidget().getChildAt(2).performClick();
        TestServer.await(() -> home.getSupportFragmentManager().findFragmentByTag(home.getString(R.string.decorate)) instanceof TrendListFragment);
        assertEquals(2, App.selectedTab);
        tabs.getTabWidget().getChildAt(3).performClick();
        assertTrue(home.isChatTabSelected() && !ChatFragment.isForeground);
        tabs.getTabWidget().getChildAt(0).performClick();
        assertTrue(home.isHomeFirstPage() && ChatFragment.isForeground);

        // back twice leaves for the launcher
        App.setEnabled(false);
        // The first back is consumed and only shows a toast, so nothing is started.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次返回桌面", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).peekNextStartedActivity());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The second back starts an intent in the home category.
        assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void pushExtrasOpenTheDetailTabAndTheScreenAskedFor() throws Exception {
        // With these extras the screen selects the detail tab, starts the fund screen and hides
        // the loading overlay.
        ActivityController<HomeActivity> controller = home(new Intent().putExtra("push_data", "1101").putExtra("refresh", 1));
        HomeActivity home = controller.get();
        pollRound(controller::setup);
        assertTrue(home.isDetailTabSelected());
        TestServer.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(FundActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, home.findViewById(R.id.load).getVisibility());
    }

    @Test
    public void tappingTheEmptyAnnouncementLineLeavesTheTilesWorking() throws Exception {
        data(server).add("announces", new JsonArray());
        ActivityController<HomeActivity> controller = home(null);
        HomeActivity home = controller.get();
        pollRound(controller::setup);
        // With no announcements the first line shows the placeholder text, and tapping it starts
        // nothing.
        TestServer.await(() -> text(home, R.id.home_important_messages_1).equals(home.getString(R.string.no_annouce)));
        home.findViewById(R.id.home_important_messages_1).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        home.findViewById(R.id.home_settings_layout).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    static Intent tap(ActivityController<HomeActivity> controller, int id) {
        controller.get().findViewById(id).performClick();
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        // Pauses and resumes after taking the started intent, as returning from that screen would,
        // before the next tap.
        controller.pause().resume();
        return started;
    }

    static String screen(ActivityController<HomeActivity> controller, int id) {
        return tap(controller, id).getComponent().getClassName();
    }

    @Test
    public void announcementLinesAndTilesOpenTheirScreens() throws Exception {
        ActivityController<HomeActivity> controller = home(null);
        // The first announcement is read before the dashboard is set up.
        ArticleActivityTest.readFirstAnnouncement().findViewById(R.id.back).performClick();
        pollRound(controller::setup);
        Intent article = tap(controller, R.id.home_important_messages_2);
        // The second line opens the article screen at page 1, the index of the second announcement
        // in the list passed along.
        assertEquals(1, article.getIntExtra("page", -1));
        assertEquals("平台服务费调整通知", ((AnnouceData) article.getSerializableExtra("data")).getData().get(1).getTitle());

        assertEquals(MessageActivity.class.getName(), screen(controller, R.id.home_message_layout));
        assertEquals(FundActivity.class.getName(), screen(controller, R.id.home_money_layout));
        assertEquals(MerchantHelp.class.getName(), screen(controller, R.id.home_merchant_layout));
        assertEquals(SettingActivity.class.getName(), screen(controller, R.id.home_settings_layout));
        Intent banner = tap(controller, R.id.main_banner);
        // The banner passes its link to the started screen as the url extra.
        assertEquals("http://www.merchant.example/module/special/content/article/1642", banner.getStringExtra("url"));
        // Grants camera and storage permissions before the scan tile is tapped, and the tile is
        // expected to start the capture screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("com.zbar.lib.CaptureActivity", screen(controller, R.id.home_code_layout));
        // The chat tile switches to the chat tab, checked on the tab state rather than on a
        // started screen.
        tap(controller, R.id.home_chat_layout);
        assertTrue(controller.get().isChatTabSelected());
        controller.get().selectHomeTab();
        // Drains the main looper so the switch back to the home tab has run before the next tap.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tap(controller, R.id.home_tag_image);
        // The tag image moves the view pager to page 1.
        assertEquals(1, ((ViewPager) controller.get().findViewById(R.id.viewpager)).getCurrentItem());
    }
}
