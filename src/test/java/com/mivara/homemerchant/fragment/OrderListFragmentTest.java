/*
 * Robolectric tests of the order list on HomeActivity's second tab, run against a TestServer rule.
 * detailTab signs in through ChatFragmentTest.home, waits until the role's stage list is cached in
 * App.settings, clicks tab 1, then waits for the fragment found by the detail string's tag and for
 * its first rows. The root view it returns is what shown, orderRow and pick read and drive. Those
 * helpers are public static, so other screens' tests reuse them the same way.
 */
package com.mivara.homemerchant.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.TestServer;
import com.mivara.homemerchant.activity.HomeActivity;
import com.mivara.homemerchant.data.ProgressData;
import com.mivara.homemerchant.data.ProjectData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The company's order list (the detail tab): filters, search and row actions; helpers for the order screens' tests. */
@RunWith(RobolectricTestRunner.class)
public class OrderListFragmentTest {
    @Rule
    public TestServer server = new TestServer();

    /** Signs in, opens the detail tab and waits for its rows. */
    public static View detailTab(String name, String password, boolean company) throws Exception {
        HomeActivity home = ChatFragmentTest.home(name, password, company);
        // A company account waits on the deploy stage list and any other on the design one; the
        // URL serves only as the key the settings cache is read by.
        String stages = "https://api.example/apiv1/def-" + (company ? "deploy" : "design") + "-order-progress/list";
        TestServer.await(() -> App.settings.getUserObject(stages, ProgressData.class) != null);   // home has loaded the stages
        ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(1).performClick();
        // The fragment is added after the click is handled, so the tag lookup is awaited; calling
        // getView on the null a too-early lookup returns would throw.
        TestServer.await(() -> home.getSupportFragmentManager().findFragmentByTag(home.getString(R.string.detail)) != null);
        View root = home.getSupportFragmentManager().findFragmentByTag(home.getString(R.string.detail)).getView();
        // Returning only after the first load lets callers assert on rows right away.
        TestServer.await(() -> shown(root).length > 0);
        return root;
    }

    /**
     * PullToRefreshListView wraps the real ListView, whose adapter positions count header views
     * before the data.
     */
    static ListView list(View root) {
        return ((PullToRefreshListView) root.findViewById(R.id.listview)).getListView();
    }

    /** The order numbers shown. */
    public static String[] shown(View root) {
        ListView list = list(root);
        // Header and footer views are dropped from the adapter count: a count of 4 with one header
        // and one footer gives 2 orders.
        String[] result = new String[list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount()];
        // Data row i sits after the headers, so the adapter index is shifted by the header count
        // before casting to ProjectData.
        for (int i = 0; i < result.length; i++) result[i] = ((ProjectData) list.getAdapter().getItem(i + list.getHeaderViewsCount())).getOrder_uniqid();
        return result;
    }

    public static View orderRow(View root, int index) {
        ListView list = list(root);
        // A fresh row is built from the adapter at the header-shifted position rather than taken
        // from the screen, so it works whether or not that row is laid out.
        return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
    }

    /** Picks the item at position of the popup the check box opens (and ends its slide-out, which does not run off screen). */
    public static void pick(View root, int checkId, int position) throws Exception {
        root.findViewById(checkId).performClick();
        // The popup the click opened is taken to be the last one Robolectric recorded for the
        // application.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = popup.getContentView().findViewById(R.id.listview);
        // performItemClick needs a view for the row, so one is built from the popup's adapter; the
        // position doubles as the id.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        // Walks up the popup's class chain to DropDownPopupWindow, which the popup must be or
        // extend.
        Class<?> c = popup.getClass();
        while (!c.getSimpleName().equals("DropDownPopupWindow")) c = c.getSuperclass();
        java.lang.reflect.Method end = c.getDeclaredMethod("dismissImmediately");
        end.setAccessible(true);
        // Ending the popup at once, and only while it still shows, keeps it from lingering as the
        // latest popup when the next pick opens another.
        if (popup.isShowing()) end.invoke(popup);
    }

    /** A small PNG file, as the photo pickers return. */
    public static String photo(java.io.File dir) throws Exception {
        java.io.File file = new java.io.File(dir, "photo.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            // An 8×8 ARGB bitmap written as PNG at quality 100 over any earlier photo.png in dir.
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void listsFiltersAndSearchesTheCompanysOrders() throws Exception {
        View root = detailTab("mivara_deco", "deco123", true);
        // The company sees both of its orders, newest number first.
        assertArrayEquals(new String[]{"240410100002", "240301100001"}, shown(root));
        pick(root, R.id.type, 5);                       // the last stage, 竣工
        TestServer.await(() -> shown(root).length == 1 && shown(root)[0].equals("240410100002"));
        // Position 0 of a filter popup clears that filter, bringing both orders back.
        pick(root, R.id.type, 0);
        TestServer.await(() -> shown(root).length == 2);
        pick(root, R.id.locate, 3);                     // 可结算
        TestServer.await(() -> shown(root).length == 1 && shown(root)[0].equals("240301100001"));
        pick(root, R.id.locate, 0);
        TestServer.await(() -> shown(root).length == 2);

        ((EditText) root.findViewById(R.id.search_content)).setText("240301100001");
        // The same button searches, then cancels; the length is checked right after the cancel
        // with no wait, so the full list comes back at once.
        root.findViewById(R.id.search_btn).performClick();
        TestServer.await(() -> shown(root).length == 1);
        root.findViewById(R.id.search_btn).performClick();  // 取消
        assertEquals(2, shown(root).length);
    }

    @Test
    public void aRowIsRenamedAndCreateGetsEveryStage() throws Exception {
        View root = detailTab("mivara_deco", "deco123", true);
        HomeActivity home = (HomeActivity) root.getContext();
        // Tapping the second row's title opens the rename dialog.
        orderRow(root, 1).findViewById(R.id.detail_item_title).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.alert_psw_ed1)).setText("张宅新居");
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_cofirm_ed1).performClick();
        // Advances the main looper 400 ms so work delayed after confirming runs before the row is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The title becomes the owner's name followed by the new alias in parentheses.
        TestServer.await(() -> ((TextView) orderRow(root, 1).findViewById(R.id.detail_item_title)).getText().toString().startsWith("zhang_owner的家(张宅新居)"));
        // The alias reaches the server as alias_name on the first orders row.
        assertEquals("张宅新居", ChatFragmentTest.rows(server, "orders").get(0).get("alias_name").getAsString());

        root.findViewById(R.id.create).performClick();
        // The create screen receives every stage name, in order, as its "data" extra.
        assertArrayEquals(new String[]{"开工", "水电", "泥木", "油漆", "竣工"}, shadowOf(home).getNextStartedActivity().getStringArrayExtra("data"));
    }
}
