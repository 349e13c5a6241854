/*
 * Tests the fund records screen reached from the home dashboard. openFunds signs in afresh and
 * waits until both of the screen's opening list loads have landed. text and rows read header
 * fields and the number of records without the footer. addArrivedRecord puts an extra record into
 * the server's private store by reflection. The tests cover the totals and the status filter, a
 * record's detail, withdrawal from it, a failed first load, paging from the end, and a refresh set
 * off by a bill push. Records added after the screen opens show only after another load, such as
 * the push refresh.
 */
package com.mivara.homemerchant.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.TestServer;
import com.mivara.homemerchant.manager.ActivityStack;
import com.mivara.homemerchant.push.PushMessageReceiver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The fund records screen, opened from the home dashboard after signing in as the seeded company.
 */
@RunWith(RobolectricTestRunner.class)
public class FundActivityTest {
    @Rule
    public TestServer server = new TestServer();

    /** Signs in as the seeded company and taps the dashboard's money row; waits for the records. */
    static FundActivity openFunds(TestServer server) throws Exception {
        ActivityStack.getInstance().finishAll();   // the stack outlives a test
        // Signs in again through the login test's helper, so the dashboard is new for each
        // opening.
        HomeActivity home = LoginActivityTest.signIn("mivara_deco", "deco123", true);
        home.findViewById(R.id.home_money_layout).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(FundActivity.class.getName(), intent.getComponent().getClassName());
        final FundActivity funds = Robolectric.buildActivity(FundActivity.class, intent).setup().get();
        // Waits for the overlay to go and for the balance to look like a two-decimal amount such
        // as 69000.00, which shows the totals have arrived.
        TestServer.await(() -> !funds.findViewById(R.id.load).isShown() && text(funds, R.id.fund_balance).matches("\\d+\\.\\d\\d"));
        Thread.sleep(300);   // the list is asked for twice on opening (initData, onResume): let both answers land
        TestServer.await(() -> !funds.findViewById(R.id.load).isShown());
        return funds;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The records the list shows (the footer left out). */
    static int rows(FundActivity funds) {
        ListView list = ((PullToRefreshListView) funds.findViewById(R.id.listview)).getListView();
        // The list wraps its adapter in a HeaderViewListAdapter for the footer, so the wrapped
        // adapter's count is the number of records alone.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** A received record of the company (status 3) added on the server. */
    static void addArrivedRecord(TestServer server, String id, String amount) throws Exception {
        // Copies the first seeded fund so the new record keeps all its other fields; only id and
        // the two amounts change.
        JsonObject f = LoginActivityTest.list(server, "funds").get(0).deepCopy();
        f.addProperty("id", id);
        f.addProperty("review_amount", amount);
        f.addProperty("charge_company_amount", amount);
        // The store is a private field of the server and its add method is private too, so both
        // are reached by reflection.
        Field field = server.server.getClass().getDeclaredField("store");
        field.setAccessible(true);
        Object store = field.get(server.server);
        Method add = store.getClass().getDeclaredMethod("add", String.class, JsonObject.class);
        add.setAccessible(true);
        // Synchronizes on the store while adding, since the add runs on the test thread while the
        // server may be reading it.
        synchronized (store) {
            add.invoke(store, "funds", f);
        }
    }

    @Test
    public void showsIncomeBalanceAndRecordsByStatusAndOpensOne() throws Exception {
        final FundActivity funds = openFunds(server);
        // Income 93000.00 and balance 69000.00 differ by 24000.00, the amount of the withdrawn
        // record opened below.
        assertEquals("93000.00", text(funds, R.id.fund_income));
        assertEquals("69000.00", text(funds, R.id.fund_balance));
        // The filter starts on the arrived status, which lists two records.
        assertEquals("已到帐", text(funds, R.id.type_cb));
        assertEquals(2, rows(funds));

        funds.findViewById(R.id.type_cb).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView choices = popup.getContentView().findViewById(R.id.listview);
        choices.performItemClick(null, 3, 3);   // 已提现
        // Choosing another status reloads the list, so the test waits for the overlay to go before
        // counting.
        TestServer.await(() -> !funds.findViewById(R.id.load).isShown());
        assertEquals("已提现", text(funds, R.id.type_cb));
        assertEquals(1, rows(funds));

        ListView list = ((PullToRefreshListView) funds.findViewById(R.id.listview)).getListView();
        // A click with a null view still reaches the item listener, which starts the detail screen
        // for that record.
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(funds).getNextStartedActivity();
        FundDetailActivity detail = Robolectric.buildActivity(FundDetailActivity.class, intent).setup().get();
        assertEquals("已提现", text(detail, R.id.money_detail_state));
        assertEquals("24000.00", text(detail, R.id.money_detail_price));
        assertEquals("li_owner的家", text(detail, R.id.money_name));
        assertEquals("240410100002", text(detail, R.id.money_detail_order));
    }

    @Test
    public void anArrivedRecordsDetailWithdrawsIt() throws Exception {
        FundActivity funds = openFunds(server);
        ((PullToRefreshListView) funds.findViewById(R.id.listview)).getListView().performItemClick(null, 0, 0);
        FundDetailActivity detail = Robolectric.buildActivity(FundDetailActivity.class, shadowOf(funds).getNextStartedActivity()).setup().get();
        // An arrived record shows its arrived state and hides the freeze area.
        assertEquals("已到账", text(detail, R.id.money_detail_state));
        assertEquals(View.GONE, detail.findViewById(R.id.freeze_area).getVisibility());
        detail.findViewById(R.id.account_cash).performClick();
        // The withdraw button starts CashActivity, which loads and shows the amount 24000.00.
        CashActivity cash = Robolectric.buildActivity(CashActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        TestServer.await(() -> !cash.findViewById(R.id.load).isShown());
        assertEquals("24000.00", text(cash, R.id.cash_money));
    }

    @Test
    public void aFailedFirstLoadShowsTheErrorViewWithoutTheLoadingOverlay() throws Exception {
        HomeActivity home = LoginActivityTest.signIn("mivara_deco", "deco123", true);
        // Stops the server after sign-in, so that the fund screen's requests fail.
        server.server.stop();
        home.findViewById(R.id.home_money_layout).performClick();
        final FundActivity funds = Robolectric.buildActivity(FundActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TestServer.await(() -> funds.findViewById(R.id.error).isShown());
        Thread.sleep(300);   // the list is asked for twice on opening: let both failures land
        TestServer.await(() -> !funds.findViewById(R.id.load).isShown());
        // With no answer the list stays empty.
        assertEquals(0, rows(funds));
    }

    @Test
    public void pullFromTheEndLoadsTheNextPage() throws Exception {
        // Two seeded records plus ten added, with ids 500 to 509, make 12, but the first page
        // shows only 10, so a second page must bring the other 2.
        for (int i = 0; i < 10; i++) {
            addArrivedRecord(server, String.valueOf(500 + i), "100.00");
        }
        final FundActivity funds = openFunds(server);
        assertEquals(10, rows(funds));
        PullToRefreshListView list = funds.findViewById(R.id.listview);
        // Sets the end mode and starts refreshing as a pull from the bottom would, which asks for
        // the next page.
        list.setCurrentMode(Mode.PULL_FROM_END);
        list.setRefreshing(true);
        // Waits for all 12 records and for the refresh to end.
        TestServer.await(() -> rows(funds) == 12 && !list.isRefreshing());
    }

    @Test
    public void billPushRefreshesTheOpenScreen() throws Exception {
        final FundActivity funds = openFunds(server);
        // Adds the record after the screen is open, so only a reload can show it.
        addArrivedRecord(server, "499", "500.00");
        // The push body nests pushType 1 under body.custom.extras; the receiver is called directly
        // with the open screen as context.
        new PushMessageReceiver().onReceive(funds, new Intent()
                .putExtra("pushMessage", "{\"body\":{\"custom\":{\"extras\":{\"pushType\":1}}}}"));
        // Two seeded records plus the new one make three.
        TestServer.await(() -> rows(funds) == 3);
    }
}
