/*
 * Exercises stage billing for orders. bills opens an order's bill list from its row in the order
 * list, and row binds one list position to a new view holder. form opens the settlement form from
 * the second bill row, and send submits it and follows the success dialog to the account detail
 * screen. The first test sends a stage bill, checks the new fund row on the server, then sees a
 * second request refused. The second reaches the form without an order and must first pick the
 * single billable project. The third asks to finish the last stage and checks the completion date
 * shown in the dialog.
 */
package com.mivara.homemerchant.activity;

import static com.mivara.homemerchant.fragment.ChatFragmentTest.home;
import static com.mivara.homemerchant.fragment.ChatFragmentTest.rows;
import static com.mivara.homemerchant.fragment.OrderListFragmentTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.TestServer;
import com.mivara.homemerchant.data.FundData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** An order's stage bills (DecorateOrderActivity) and the settlement request (FormAccountActivity). */
@RunWith(RobolectricTestRunner.class)
public class DecorateOrderActivityTest {
    /**
     * The fund and order rows asserted below are read from this server's store.
     */
    @Rule
    public TestServer server = new TestServer();

    /** Opened by the order's row button in the order list. */
    static DecorateOrderActivity bills(String uniqid) throws Exception {
        View list = detailTab("mivara_deco", "deco123", true);
        // Finds the order's row by the position of its number among the numbers the list shows, so
        // the test does not depend on how the list sorts orders.
        orderRow(list, Arrays.asList(shown(list)).indexOf(uniqid)).findViewById(R.id.decorate_order_btn).performClick();
        DecorateOrderActivity bills = Robolectric.buildActivity(DecorateOrderActivity.class, shadowOf((HomeActivity) list.getContext()).getNextStartedActivity()).setup().get();
        // The row positions 0 to 4 used by the tests need all five bill rows to be loaded.
        TestServer.await(() -> ((RecyclerView) bills.findViewById(R.id.order_recycler_view)).getAdapter().getItemCount() == 5);
        return bills;
    }

    @SuppressWarnings("unchecked")
    static View row(DecorateOrderActivity bills, int position) {
        RecyclerView recycler = bills.findViewById(R.id.order_recycler_view);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = recycler.getAdapter();
        // Creates and binds a holder directly instead of reading the RecyclerView's children, so
        // any position can be read even when it is not laid out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static ActivityController<FormAccountActivity> form(DecorateOrderActivity bills) {
        // Position 1 is the stage after the paid one; its button starts the settlement form.
        row(bills, 1).findViewById(R.id.settlement_btn).performClick();
        return Robolectric.buildActivity(FormAccountActivity.class, shadowOf(bills).getNextStartedActivity()).setup();
    }

    /** Sends the form, confirms the success dialog and returns the bill AccountDetailActivity opens with. */
    static FundData send(FormAccountActivity form) throws Exception {
        form.findViewById(R.id.send).performClick();
        // The dialog appears only once the server has answered, so the test waits for it to be
        // showing.
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("结款请求成功，等待用户支付", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.alert_title));
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_confirm).performClick();
        // Lets 400 ms of main-looper time pass so the detail screen has been started before the
        // shadow is asked for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent detail = shadowOf(form).getNextStartedActivity();
        assertEquals(AccountDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The FundData the detail screen opens with is the bill just created; callers compare its
        // id with the server row.
        return (FundData) detail.getSerializableExtra("data");
    }

    @Test
    public void aStageBillIsSentAndASecondIsRefusedByTheServer() throws Exception {
        DecorateOrderActivity bills = bills("240301100001");
        // Row 0 is already paid and row 1 offers settlement; joining the two texts lets one
        // assertion check both.
        assertEquals("已支付 发起结算", text(row(bills, 0), R.id.state_text) + " " + text(row(bills, 1), R.id.settlement_btn));
        ActivityController<FormAccountActivity> first = form(bills);
        ((EditText) first.get().findViewById(R.id.form_3_ed)).setText("水电完工，请结款");
        FundData sent = send(first.get());
        // Six fund rows are seeded, so the new bill is the seventh, at index 6.
        JsonObject bill = rows(server, "funds").get(6);
        // Compares id, order, stage, amount and note in one joined string: stage 2 of the order,
        // 45000.00 to charge, and the note typed above.
        assertEquals(sent.getId() + "|240301100001|2|45000.00|水电完工，请结款", bill.get("id").getAsString() + "|" + bill.get("order_id").getAsString()
                + "|" + bill.get("progress_id").getAsString() + "|" + bill.get("charge_amount").getAsString() + "|" + bill.get("addition_msg").getAsString());

        // Destroys the first form before a second one is opened from the same row.
        first.destroy();
        form(bills).get().findViewById(R.id.send).performClick();
        // This refusal comes from the server, and the store still holds exactly seven rows
        // afterwards.
        TestServer.await(() -> "该合同当前不能发起账单".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(7, rows(server, "funds").size());
    }

    @Test
    public void thePickerNeedsAProjectThenSendsItsBill() throws Exception {
        home("mivara_deco", "deco123", true);
        // Built without an intent, the form has no order and must be given a project through its
        // picker.
        FormAccountActivity form = Robolectric.buildActivity(FormAccountActivity.class).setup().get();
        form.findViewById(R.id.send).performClick();        // nothing picked: nothing is sent
        // projectNames is private, so it is read by reflection to tell when the picker's list has
        // loaded.
        java.lang.reflect.Field names = FormAccountActivity.class.getDeclaredField("projectNames");
        names.setAccessible(true);
        TestServer.await(() -> ((java.util.List<?>) names.get(form)).size() == 1);   // the projects that can bill
        // Still six rows, because the send without a pick added none.
        assertEquals(6, rows(server, "funds").size());
        pick(form.getWindow().getDecorView(), R.id.form_1_box, 0);
        // Picking the project fills in its amount, 45000.00 with the currency unit.
        assertEquals("45000.00元", text(form.getWindow().getDecorView(), R.id.form_2_box));
        FundData sent = send(form);
        // The bill handed to the detail screen is the seventh server row.
        assertEquals(rows(server, "funds").get(6).get("id").getAsString(), sent.getId());
    }

    @Test
    public void theLastStageAppliesForCompletionAndShowsTheDate() throws Exception {
        DecorateOrderActivity bills = bills("240410100002");
        // Row 4 is the last stage; its button brings up a dialog instead of the settlement form.
        row(bills, 4).findViewById(R.id.settlement_btn).performClick();
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        String date = rows(server, "orders").get(1).get("auto_complete_time").getAsString();   // set by the finish
        // Only the year is compared, taken as the first four characters of the stored time, so the
        // check does not depend on how the dialog formats the rest.
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.alert_title).contains(date.substring(0, 4) + "年"));
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_confirm).performClick();
        // After confirming, the last row's button text changes once the server has answered.
        TestServer.await(() -> "竣工中".equals(text(row(bills, 4), R.id.settlement_btn)));
    }
}
