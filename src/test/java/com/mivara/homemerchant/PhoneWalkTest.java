/*
 * Walks the path a user would take by dispatching touch events at the pixel centre of each
 * control, with native graphics so views get real sizes. place is the core check: it scrolls a
 * view into view, asserts it has a size and that its centre lies inside the root view. controls
 * applies place to every clickable view of a tree, and tap and type call place before acting. next
 * takes the activity the last touch started, checks its class, builds it and checks its controls,
 * while row and TestServer.await wait for server data before a list row is used.
 */
package com.mivara.homemerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.viewpager.widget.ViewPager;

import com.mivara.homemerchant.activity.ChatMessageActivity;
import com.mivara.homemerchant.activity.DecorateOrderActivity;
import com.mivara.homemerchant.activity.GuideActivity;
import com.mivara.homemerchant.activity.HomeActivity;
import com.mivara.homemerchant.activity.LoginActivity;
import com.mivara.homemerchant.activity.MessageActivity;
import com.mivara.homemerchant.activity.TagDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * A new user's way in on a phone of 360 by 740 dp, by touches at the places where the controls
 * are drawn: the rules, the guide, the sign-in and the four home tabs, and a row or tile of each
 * tab. Every control a screen listens to must have a size and lie on the screen, or scroll onto it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneWalkTest {
    @Rule
    public TestServer server = new TestServer();

    /**
     * Resource entry name for error messages, or the simple class name for a view without an id.
     */
    private static String name(View view) {
        return view.getId() == View.NO_ID ? view.getClass().getSimpleName()
                : view.getResources().getResourceEntryName(view.getId());
    }

    /**
     * Ten rounds of 200 ms of looper time, two seconds in all, with a short real sleep so other
     * threads can post their results.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(30);
        }
    }

    /** A page of a pager that is not the one shown lies beside the screen on purpose. */
    private static boolean onHiddenPage(View view) {
        // Climbs from the view to the root; the first ViewPager ancestor whose direct child is not
        // at the pager's scroll offset marks an off-screen page. For example, on a 1080 px pager
        // showing page 0, page 1 sits at left 1080 while scrollX is 0.
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            View parent = (View) child.getParent();
            if (parent instanceof ViewPager && child.getLeft() != parent.getScrollX()) {
                return true;
            }
        }
        return false;
    }

    /** A box whose every child the code hid is empty on purpose (a no-data note while there is data). */
    private static boolean onlyHiddenChildren(View view) {
        // A view that is not a group, or a group with no children, counts as not empty.
        if (!(view instanceof ViewGroup) || ((ViewGroup) view).getChildCount() == 0) {
            return false;
        }
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            // INVISIBLE children still take space, so only GONE counts as hidden.
            if (((ViewGroup) view).getChildAt(i).getVisibility() != View.GONE) {
                return false;
            }
        }
        return true;
    }

    /** Scrolls the view onto the screen and fails unless its middle is then on it. */
    private static int[] place(View view) {
        // isShown checks visibility of this view and every ancestor.
        assertTrue(name(view) + " is not shown", view.isShown());
        assertTrue(name(view) + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
        // The true flag asks scrolling parents to jump without animation, so the location read
        // next is already the scrolled one.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The touch point is the middle: a 200 by 100 px button at 40,600 in the window gives
        // 140,650.
        at[0] += view.getWidth() / 2;
        at[1] += view.getHeight() / 2;
        View root = view.getRootView();
        // Compared with the root view's size, which is the window's size on this 360 by 740 dp
        // screen.
        assertTrue(name(view) + " is off the screen at " + at[0] + "," + at[1],
                at[0] >= 0 && at[1] >= 0 && at[0] < root.getWidth() && at[1] < root.getHeight());
        return at;
    }

    /** Every control that the screen listens to has a size and can be brought on the screen. */
    private static void controls(View view) {
        // A hidden view, or one on an off-screen pager page, is skipped together with all of its
        // children.
        if (view.getVisibility() != View.VISIBLE || onHiddenPage(view)) {
            return;
        }
        if (view.hasOnClickListeners() && !onlyHiddenChildren(view)) {
            place(view);
        }
        // Children of AdapterViews are left out; list rows are reached one at a time through row
        // and tap.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                controls(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** A finger down and up at the middle of the view, where the window has it. */
    private static void tap(View view) throws InterruptedException {
        // place scrolls first, so the coordinates are taken after any scroll.
        int[] at = place(view);
        long down = SystemClock.uptimeMillis();
        View root = view.getRootView();
        // Sent to the root so the touch goes through normal dispatch and reaches whatever view is
        // on top at that point, not necessarily this one; down and up are 50 ms apart, well under
        // the long-press timeout.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        settle();
    }

    private static void type(Activity activity, int id, String text) {
        View field = activity.findViewById(id);
        place(field);
        // Besides being an EditText the field must report itself as a text editor; setText then
        // fills it directly, without key events.
        assertTrue(name(field) + " takes no typing", field instanceof EditText && field.onCheckIsTextEditor());
        ((EditText) field).setText(text);
    }

    private static Activity next(Activity from, Class<?> expected) throws Exception {
        // Consumes the started intent, so the screen from each touch is checked only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("the touch opened no " + expected.getSimpleName(), intent != null);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(expected.asSubclass(Activity.class), intent).setup().get();
        settle();
        controls(activity.getWindow().getDecorView());
        return activity;
    }

    private static void tab(Activity home, int index) throws InterruptedException {
        TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
        // The touch lands on the tab's indicator view, which exists only when the TabWidget has
        // built its tab views.
        tap(tabs.getTabWidget().getChildTabViewAt(index));
        assertEquals(index, tabs.getCurrentTab());
    }

    private static View row(Activity activity, int listId) throws Exception {
        // getRefreshableView gives the inner ListView of the pull-to-refresh wrapper; header views
        // come first among its children, so the first data row sits at index getHeaderViewsCount.
        final ListView list = ((PullToRefreshListView) activity.findViewById(listId)).getRefreshableView();
        // A child beyond the headers means the server's list has been bound.
        TestServer.await(() -> list.getChildCount() > list.getHeaderViewsCount());
        return list.getChildAt(list.getHeaderViewsCount());
    }

    @Test
    public void aNewUserReachesEveryTabAndWhatItOpensByTouch() throws Exception {
        // The launcher activity the manifest names; the rules dialog it shows is checked and then
        // accepted by touch.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity start = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        View rules = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        controls(rules);
        tap(rules.findViewById(R.id.ok));
        Activity guide = next(start, GuideActivity.class);
        tap(guide.findViewById(R.id.guide_jump));
        final Activity login = next(guide, LoginActivity.class);
        tap(login.findViewById(R.id.login_role_team));
        type(login, R.id.login_name, "mivara_deco");
        type(login, R.id.login_psw, "deco123");
        tap(login.findViewById(R.id.login_btn));
        TestServer.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity home = next(login, HomeActivity.class);

        // The message entry is tapped on the tab shown first, before any tab switch.
        tap(home.findViewById(R.id.home_message_layout));
        next(home, MessageActivity.class);

        tab(home, 1);
        View order = row(home, R.id.listview);
        // Controls are checked again once the tab's data has arrived, because the rows and buttons
        // it adds are now part of the tree.
        controls(home.getWindow().getDecorView());
        tap(order.findViewById(R.id.decorate_order_btn));
        next(home, DecorateOrderActivity.class);

        tab(home, 2);
        final View feed = home.findViewById(R.id.card_recycler_view);
        // The tags box is created and filled from the server's answer, so both its presence and a
        // first child are awaited.
        TestServer.await(() -> feed.findViewById(R.id.active_tags_ll) != null
                && ((ViewGroup) feed.findViewById(R.id.active_tags_ll)).getChildCount() > 0);
        controls(home.getWindow().getDecorView());
        tap(((ViewGroup) feed.findViewById(R.id.active_tags_ll)).getChildAt(0));
        next(home, TagDetailActivity.class);

        tab(home, 3);
        View chat = row(home, R.id.listview);
        controls(home.getWindow().getDecorView());
        // The whole row is tapped; its touch goes through the ListView, which turns it into an
        // item click if the list listens for one.
        tap(chat);
        next(home, ChatMessageActivity.class);
    }
}
