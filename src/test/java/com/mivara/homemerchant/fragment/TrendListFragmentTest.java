/*
 * Robolectric tests of the trends feed on HomeActivity's third tab, run against a TestServer rule
 * on a tall screen. Helpers sign in through LoginActivity, open the tab and wait for the
 * fragment's adapter to hold data. They then find a row by trend id and data kind, scrolling the
 * RecyclerView until it is laid out. Server-side effects are read straight from the server's JSON
 * store by reflection. Tests that need extra data edit that store before the activity starts,
 * because the feed loads when first shown, and each check is awaited because requests complete
 * away from the main thread.
 */
package com.mivara.homemerchant.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.*;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.TestServer;
import com.mivara.homemerchant.activity.HomeActivity;
import com.mivara.homemerchant.activity.LoginActivity;
import com.mivara.homemerchant.activity.PhotoViewActivity;
import com.mivara.homemerchant.adapter.TrendsAdapter;
import com.mivara.homemerchant.data.TrendData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.util.concurrent.TimeUnit;

import java.util.*;

/**
 * The trends feed (HomeActivity's "动态" tab) against the stand-in server: role filter, praise, comments, delete, photos.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class TrendListFragmentTest {
    @Rule
    public TestServer server = new TestServer();

    /** The designer and the company: name, password. */
    public static final String[] LIN = {"lin_design", "design123"}, DECO = {"mivara_deco", "deco123"};

    public static HomeActivity home(String[] user) throws Exception {
        // HomeActivity is started with the intent the login produced, carrying whatever extras the
        // login put in it.
        return Robolectric.buildActivity(HomeActivity.class, signIn(user)).setup().get();
    }

    /** Signs in on LoginActivity (role radio first: checking it refills the name); returns the intent it starts. */
    public static Intent signIn(String[] user) throws Exception {
        // A fresh LoginActivity for each sign-in, so several users can be signed in within one
        // test.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((RadioButton) login.findViewById(user == DECO ? R.id.login_role_team : R.id.login_role_designer)).setChecked(true);
        ((EditText) login.findViewById(R.id.login_name)).setText(user[0]);
        ((EditText) login.findViewById(R.id.login_psw)).setText(user[1]);
        login.findViewById(R.id.login_btn).performClick();
        // Login finishes asynchronously; peek leaves the intent in place and the following get
        // consumes it.
        TestServer.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /**
     * Clicks tab 2, then waits as fragment does.
     */
    public static TrendListFragment feed(HomeActivity home) throws Exception {
        ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(2).performClick();
        return fragment(home);
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The activity's TrendListFragment once it shows trends. */
    public static TrendListFragment fragment(androidx.fragment.app.FragmentActivity activity) throws Exception {
        // The fragment is added after the tab click, so its presence is awaited before it is
        // fetched.
        TestServer.await(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof TrendListFragment));
        TrendListFragment f = (TrendListFragment) activity.getSupportFragmentManager().getFragments().stream().filter(x -> x instanceof TrendListFragment).findFirst().get();
        // Returns only once the adapter holds at least one item, so the first page has loaded.
        TestServer.await(() -> adapter(f) != null && adapter(f).getDataSize() > 0);
        return f;
    }

    public static TrendsAdapter adapter(TrendListFragment f) {
        return (TrendsAdapter) ((RecyclerView) f.getView().findViewById(R.id.card_recycler_view)).getAdapter();
    }

    /** Ids of the trends listed, in order. */
    public static List<String> trendIds(TrendListFragment f) {
        List<String> ids = new ArrayList<>();
        // The adapter holds several kinds of item per trend, all sharing the trend's id; counting
        // only kind 0 lists each trend once.
        for (int i = 0; i < adapter(f).getDataSize(); i++) if (adapter(f).getItem(i).getDataKind() == 0) ids.add(adapter(f).getItem(i).getId());
        return ids;
    }

    /** The shown row of trend id's row of dataKind kind whose content (for comments) is content or null for any. */
    public static View row(TrendListFragment f, String id, int kind, String content) throws Exception {
        RecyclerView list = f.getView().findViewById(R.id.card_recycler_view);
        for (int i = 0; i < adapter(f).getDataSize(); i++) {
            TrendData t = adapter(f).getItem(i);
            if (t.getId().equals(id) && t.getDataKind() == kind && (content == null || content.equals(t.getContent()))) {
                // The list has one item ahead of the data, so data index i shows at list position
                // i + 1.
                final int pos = i + 1;
                list.scrollToPosition(pos);
                // scrollToPosition lays the row out on a later frame, so the view is awaited.
                TestServer.await(() -> list.getLayoutManager().findViewByPosition(pos) != null);
                return list.getLayoutManager().findViewByPosition(pos);
            }
        }
        // Null means no row matched; tests use this to check a row is gone.
        return null;
    }

    /** The stand-in server's data (its Store is package-private), and the objects of one collection with field = value. */
    public static JsonObject data(TestServer server) throws Exception {
        // The store and its data are private fields read by reflection; the JsonObject returned is
        // the store's own, so changes made to it change what the server answers.
        Object store = field(server.server, "store");
        return (JsonObject) field(store, "data");
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses.
        java.lang.reflect.Field field = o.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(o);
    }

    public static String value(TestServer server, String collection, String id, String field) throws Exception {
        // Reads the field of the first row with that id; with no such row, get(0) throws.
        return rows(server, collection, "id", id).get(0).get(field).getAsString();
    }

    public static List<JsonObject> rows(TestServer server, String collection, String field, String value) throws Exception {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data(server).getAsJsonArray(collection)) {
            JsonObject o = e.getAsJsonObject();
            // Values are compared as strings, and rows without the field are skipped.
            if (o.has(field) && o.get(field).getAsString().equals(value)) found.add(o);
        }
        return found;
    }

    @Test
    public void feedListsTrendsAndFiltersByAuthorRole() throws Exception {
        TrendListFragment f = feed(home(LIN));
        // Trends are listed in this fixed order on first load.
        assertEquals(List.of("503", "504", "502", "501"), trendIds(f));
        f.getView().findViewById(R.id.designer).performClick();
        // Each role filter leaves one trend; the All button brings back all four.
        TestServer.await(() -> trendIds(f).equals(List.of("503")));
        f.getView().findViewById(R.id.owner).performClick();
        TestServer.await(() -> trendIds(f).equals(List.of("504")));
        f.getView().findViewById(R.id.all).performClick();
        TestServer.await(() -> trendIds(f).size() == 4);
    }

    @Test
    public void aFailedFirstLoadShowsTheErrorWhoseButtonLoadsTheList() throws Exception {
        HomeActivity home = home(LIN);
        // The server is made unreachable before the tab opens, so the first load fails and shows
        // the error view.
        server.unreachable(true);
        ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(2).performClick();
        TestServer.await(() -> home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof TrendListFragment
                && f.getView() != null && f.getView().findViewById(R.id.error).isShown()));
        server.unreachable(false);
        // The reload button is found through the activity, since it is visible once the error
        // shows.
        home.findViewById(R.id.error_reload).performClick();
        TrendListFragment f = fragment(home);
        assertEquals(List.of("503", "504", "502", "501"), trendIds(f));
        assertEquals(View.GONE, f.getView().findViewById(R.id.error).getVisibility());
    }

    @Test
    public void praiseRaisesTheCountByOneAndItsCancelLowersIt() throws Exception {
        TrendListFragment f = feed(home(LIN));
        // The first tap praises, giving a count of 1 and a selected button; the second cancels,
        // giving 0 and unselected.
        for (String count : new String[]{"1", "0"}) {
            // The row is looked up again on each pass because the adapter rebinds it after every
            // change.
            row(f, "504", 2, null).findViewById(R.id.praise_text).performClick();
            // The praise rows the server keeps for trend 504 must match the count before the row's
            // text is checked.
            TestServer.await(() -> rows(server, "praises", "stream_id", "504").size() == Integer.parseInt(count));
            TestServer.await(() -> text(row(f, "504", 2, null), R.id.praise_text).equals(count)
                    && row(f, "504", 2, null).findViewById(R.id.praise_text).isSelected() == count.equals("1"));
        }
    }

    /**
     * Types into the fragment's comment box and taps send.
     */
    static void send(TrendListFragment f, String comment) {
        ((EditText) f.getView().findViewById(R.id.edit_content)).setText(comment);
        f.getView().findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void commentFromOneUserShowsToTheOtherAndAnEmptyOneIsRefused() throws Exception {
        TrendListFragment f = feed(home(LIN));
        row(f, "504", 2, null).findViewById(R.id.discuss_text).performClick();
        // A comment of only spaces is refused: the toast is already there with no wait, so it is
        // shown without a request.
        send(f, "  ");
        assertEquals(f.getString(R.string.comment_is_null), ShadowToast.getTextOfLatestToast());
        send(f, "设计师来看看");
        TestServer.await(() -> rows(server, "comments", "stream_id", "504").size() == 1);
        // Kind 3 rows are comments, matched here by their content.
        TestServer.await(() -> row(f, "504", 3, "设计师来看看") != null);
        // A second HomeActivity, signed in as the company against the same server, must list the
        // designer's comment.
        TrendListFragment other = feed(home(DECO));
        TestServer.await(() -> row(other, "504", 3, "设计师来看看") != null);
    }

    @Test
    public void ownTrendIsDeletedAfterConfirming() throws Exception {
        TrendListFragment f = feed(home(LIN));
        // The delete control is invisible on a trend of another author.
        assertEquals(View.INVISIBLE, row(f, "504", 2, null).findViewById(R.id.delete_text).getVisibility());
        row(f, "503", 2, null).findViewById(R.id.delete_text).performClick();
        // The exit button of the confirm dialog is the one that confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        // Deleting marks the stream is_deleted = "1" in the store rather than removing it.
        TestServer.await(() -> "1".equals(value(server, "streams", "503", "is_deleted")));
        TestServer.await(() -> !trendIds(f).contains("503"));
    }

    @Test
    public void replyLineReadsAsAReply() throws Exception {
        TrendListFragment f = feed(home(DECO));
        // A reply reads as commenter, " reply ", the addressee, a colon, then the content.
        assertEquals("mivara_deco reply zhang_owner:谢谢，明天开始泥木。",
                text(row(f, "502", 3, "谢谢，明天开始泥木。"), R.id.comment_content_text));
    }

    @Test
    public void commentLongPressCopiesAndDeletesOwnComment() throws Exception {
        TrendListFragment f = feed(home(DECO));
        String thanks = "谢谢，明天开始泥木。";
        row(f, "502", 3, thanks).findViewById(R.id.comment_relative).performLongClick();
        // The long-press dialog's options are found by tag: tag 0 copies the comment, tag 1
        // deletes it.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(0).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(thanks, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        row(f, "502", 3, thanks).findViewById(R.id.comment_relative).performLongClick();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(1).performClick();
        // The shown comment is store row 902, and deleting removes that row outright.
        TestServer.await(() -> rows(server, "comments", "id", "902").isEmpty());
        TestServer.await(() -> row(f, "502", 3, thanks) == null);
    }

    @Test
    public void photoOpensAfterTheViewIsCounted() throws Exception {
        JsonArray images = new JsonArray();
        images.add("http://127.0.0.1/uploads/a.jpg");
        // Trend 501 is given one image before the feed loads, so its image row shows it.
        rows(server, "streams", "id", "501").get(0).add("images", images);
        TrendListFragment f = feed(home(LIN));
        // Kind 1 is the trend's image row.
        row(f, "501", 1, null).findViewById(R.id.trends_image_big).performClick();
        TestServer.await(() -> shadowOf(f.getActivity()).peekNextStartedActivity() != null);
        assertEquals(PhotoViewActivity.class.getName(), shadowOf(f.getActivity()).getNextStartedActivity().getComponent().getClassName());
        // By the time the viewer activity has been started, the server's view counter for 501
        // already reads 9.
        assertEquals("9", value(server, "streams", "501", "views"));
    }

    @Test
    @Config(qualifiers = "w400dp-h1000dp")
    public void draggingPastTheEndLoadsTheNextPagesInTurn() throws Exception {
        JsonArray streams = data(server).getAsJsonArray("streams");
        // 21 copies of the fourth stream with ids 600 to 620 and distinct create times make 25
        // trends, enough for pages of 10, 10 and 5.
        for (int i = 0; i < 21; i++) {
            JsonObject s = streams.get(3).getAsJsonObject().deepCopy();
            s.addProperty("id", String.valueOf(600 + i));
            s.addProperty("create_time", String.format("2024-01-%02d 10:00:00", i + 1));
            streams.add(s);
        }
        TrendListFragment f = feed(home(LIN));
        assertEquals(10, trendIds(f).size());
        // Each drag past the end should add one page: 10 → 20, then 20 → 25.
        for (int expected : new int[]{20, 25}) {
            RecyclerView list = f.getView().findViewById(R.id.card_recycler_view);
            // The list is scrolled to its last item and the scroll is left 100 ms to settle, so
            // the drag starts at the end.
            list.scrollToPosition(adapter(f).getItemCount() - 1);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // The finger moves up the screen, from y 600 to 300, pushing past the list's end.
            drag(list, 400, 600, 560, 500, 400, 300);
            TestServer.await(() -> trendIds(f).size() == expected);
        }
        // 25 distinct ids means no page was added twice.
        assertEquals(25, new HashSet<>(trendIds(f)).size());
    }

    /** A finger drawn through the heights ys, one step every stepMs, then two seconds for what it set off. */
    static void drag(View list, int stepMs, float... ys) {
        // Every event shares the down time t and is stamped i steps later. With a single height
        // only ACTION_DOWN is sent.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The x coordinate is fixed at 200; only the height changes.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * stepMs, action, 200, ys[i], 0));
        }
        // Two seconds of main-looper time let any fling, refresh or load the gesture started run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /**
     * A finger drawn down the list from near its top, through its SwipeRefreshLayout's own touch handling. The layout
     * calls its listener when its spinner's animation ends, which Robolectric (drawing nothing) never tells the view.
     */
    public static void pull(View list) throws Exception {
        // Drags downward from y 100 to 700 in 100 ms steps.
        drag(list, 100, 100, 140, 300, 500, 700);
        // View.onAnimationEnd is protected, so it is called by reflection.
        java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        ViewGroup layout = (ViewGroup) list.getParent();
        // The spinner is whichever of the layout's first two children is not the list.
        end.invoke(layout.getChildAt(layout.getChildAt(0) == list ? 1 : 0));       // the spinner
    }

    @Test
    public void aPullAtTheTopShowsATrendNewOnTheServerFirst() throws Exception {
        TrendListFragment f = feed(home(LIN));
        // Trend 505 is added after the feed has loaded, so only a refresh can bring it in.
        ChatFragmentTest.add(server, "streams", "{id:'505',uid:'201',roleid:'1',content:'新家开工了',images:[],tags:[],is_deleted:'0',is_digest:'0',is_top:'0',signed_order:'0',views:'0'}");
        pull(f.getView().findViewById(R.id.card_recycler_view));
        TestServer.await(() -> trendIds(f).get(0).equals("505"));
    }

    @Test
    public void moreCommentsLoadsTheRestOfATrendsComments() throws Exception {
        JsonArray comments = data(server).getAsJsonArray("comments");
        // Seven copies of the first comment, ids 950 to 956, all on trend 504, each with numbered
        // content and a create time one minute later than the previous one.
        for (int i = 0; i < 7; i++) {
            JsonObject c = comments.get(0).getAsJsonObject().deepCopy();
            c.addProperty("id", String.valueOf(950 + i));
            c.addProperty("stream_id", "504");
            c.addProperty("content", "评论" + i);
            c.addProperty("create_time", "2024-03-22 10:0" + i + ":00");
            comments.add(c);
        }
        TrendListFragment f = feed(home(LIN));
        // At first the trend lists only some of its comments, and the earliest is not among them.
        assertTrue(row(f, "504", 3, "评论0") == null);
        // The more button sits on the comment row numbered 2.
        View more = row(f, "504", 3, "评论2").findViewById(R.id.more_comment_btn);
        // The data size before the tap, so the await below can tell when the extra comments
        // arrive.
        int shown = adapter(f).getDataSize();
        // As over a network, the answer comes after the frame that draws the tap; the adapter
        // swaps its rows on the client's worker thread, which a frame at that moment would see.
        synchronized (field(server.server, "store")) {
            // The click and one 16 ms frame both run while this thread holds the store's monitor.
            more.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
        }
        TestServer.await(() -> adapter(f).getDataSize() > shown);
        // After the lock is released, the earlier comments numbered 0 and 1 are both listed.
        TestServer.await(() -> row(f, "504", 3, "评论0") != null && row(f, "504", 3, "评论1") != null);
    }
}
