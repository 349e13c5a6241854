/*
 * Drives the withdrawal flow end to end against the in-process TestServer, reaching
 * ApplyWithdrawDepositActivity through the fund screen's button and the Intent it starts. The
 * static helpers openWithdraw, enterPayPassword and balance are shared with BindCardActivityTest.
 * balance recomputes the company's balance from the server's fund rows, so each test can check
 * what the server stored as well as what the screen shows. The tests cover a successful withdrawal
 * through to the confirmation screen, the clamping of the typed amount, a wrong pay password, a
 * failed card load and an empty amount.
 */
package com.mivara.homemerchant.activity;

import static com.mivara.homemerchant.activity.FundActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Withdrawing a free amount of the balance, opened from the fund screen's "提现" button.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplyWithdrawDepositActivityTest {
    /**
     * Gives each test its own server and data, so a withdrawal in one test leaves the 69000
     * starting balance of the others untouched.
     */
    @Rule
    public TestServer server = new TestServer();

    /** Opens the fund screen, taps "提现" and waits for the bound card. */
    static ApplyWithdrawDepositActivity openWithdraw(FundActivity funds) throws Exception {
        // Robolectric does not launch the next screen itself, so the Intent recorded by this click
        // is taken and the activity is built from it by hand.
        funds.findViewById(R.id.bind).performClick();
        Intent intent = shadowOf(funds).getNextStartedActivity();
        final ApplyWithdrawDepositActivity apply = Robolectric.buildActivity(ApplyWithdrawDepositActivity.class, intent).setup().get();
        // The card request runs in the background, and the screen is only ready once its load view
        // is hidden.
        TestServer.await(() -> !apply.findViewById(R.id.load).isShown());
        return apply;
    }

    /** Types the six digits into the pay password dialog now showing. */
    static void enterPayPassword(String password) {
        // The pay password dialog is expected to be the most recent one; the assertion fails early
        // if the tap that should open it did not.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.in_put)).setText(password);
    }

    /**
     * Each fund row whose incoming_uid is the company's counts as follows: a withdraw row
     * subtracts withdraw_amount, any other row adds charge_company_amount only when statusv2 is 3,
     * and rows in other states count for nothing.
     */
    static double balance(TestServer server) throws Exception {
        JsonObject company = LoginActivityTest.account(server, "mivara_deco");
        double sum = 0;
        for (JsonObject f : LoginActivityTest.list(server, "funds")) {
            if (f.get("incoming_uid").getAsString().equals(company.get("uid").getAsString())) {
                if (f.get("kind").getAsString().equals("withdraw")) sum -= f.get("withdraw_amount").getAsDouble();
                else if (f.get("statusv2").getAsInt() == 3) sum += f.get("charge_company_amount").getAsDouble();
            }
        }
        return sum;
    }

    @Test
    public void withdrawsAnAmountToTheBoundCardAfterThePayPassword() throws Exception {
        final FundActivity funds = FundActivityTest.openFunds(server);
        final ApplyWithdrawDepositActivity apply = openWithdraw(funds);
        EditText amount = apply.findViewById(R.id.price_rmb_text);
        // The hint shows the balance with two decimals, and the bound card shows as the bank name
        // with the card number's last four digits.
        assertEquals("当前余额69000.00元", amount.getHint().toString());
        assertEquals("中国工商银行(5678)", text(apply, R.id.special_ed));
        amount.setText("1000.5");
        apply.findViewById(R.id.next_btn).performClick();
        enterPayPassword("123456");
        TestServer.await(() -> shadowOf(apply).peekNextStartedActivity() != null);
        // The server side is checked first: 69000 minus 1000.5 leaves 67999.5.
        assertEquals(69000 - 1000.5, balance(server), 1e-6);

        Intent intent = shadowOf(apply).getNextStartedActivity();
        assertTrue(apply.isFinishing());
        ApplyWithdrawDepositActivity1 done = Robolectric.buildActivity(ApplyWithdrawDepositActivity1.class, intent).setup().get();
        assertEquals("中国工商银行(5678)", text(done, R.id.special_name_text));
        assertEquals("1000.5", text(done, R.id.price_rmb_text));
        done.findViewById(R.id.next_btn).performClick();
        assertTrue(done.isFinishing());
        // Robolectric does not bring the earlier activity back by itself, so resuming it by hand
        // is what makes the fund screen reload its balance, shown as 67999.50.
        new Instrumentation().callActivityOnResume(funds);   // back on the fund screen
        TestServer.await(() -> text(funds, R.id.fund_balance).equals("67999.50"));
    }

    @Test
    public void amountOverTheBalanceIsCutToTheBalance() throws Exception {
        ApplyWithdrawDepositActivity apply = openWithdraw(FundActivityTest.openFunds(server));
        EditText amount = apply.findViewById(R.id.price_rmb_text);
        amount.setText("70000");
        // Typing more than the balance replaces the text with the balance, 70000 becoming
        // 69000.00, and a third decimal is dropped, so 12.345 becomes 12.34.
        assertEquals("69000.00", amount.getText().toString());
        amount.setText("12.345");
        assertEquals("12.34", amount.getText().toString());
    }

    @Test
    public void wrongPayPasswordIsRefusedAndAskedAgain() throws Exception {
        final ApplyWithdrawDepositActivity apply = openWithdraw(FundActivityTest.openFunds(server));
        ((EditText) apply.findViewById(R.id.price_rmb_text)).setText("1000");
        apply.findViewById(R.id.next_btn).performClick();
        final Dialog first = ShadowDialog.getLatestDialog();
        enterPayPassword("654321");
        // A wrong password makes the screen open a new dialog, so the wait is for a dialog other
        // than the first one.
        TestServer.await(() -> ShadowDialog.getLatestDialog() != first);
        assertEquals("安全密码有误,请重试", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.notice_title)).getText().toString());
        assertNull(shadowOf(apply).getNextStartedActivity());
        // Nothing was withdrawn, so the server-side balance is still the full 69000.
        assertEquals(69000, balance(server), 1e-6);
    }

    @Test
    public void nextAfterTheCardListFailedAsksForACard() throws Exception {
        FundActivity funds = FundActivityTest.openFunds(server);
        // The server is stopped after the fund screen has loaded but before the withdrawal screen
        // asks for the bound card, so only the card request fails.
        server.server.stop();
        final ApplyWithdrawDepositActivity apply = openWithdraw(funds);
        ((EditText) apply.findViewById(R.id.price_rmb_text)).setText("1000");
        apply.findViewById(R.id.next_btn).performClick();
        assertEquals("您先添加储蓄卡", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(apply).getNextStartedActivity());
    }

    @Test
    public void emptyAmountIsRefusedByTheScreen() throws Exception {
        ApplyWithdrawDepositActivity apply = openWithdraw(FundActivityTest.openFunds(server));
        apply.findViewById(R.id.next_btn).performClick();
        assertEquals("您请输入金额", ShadowToast.getTextOfLatestToast());
        // An empty amount is caught before any pay password dialog opens; the check also passes
        // when no dialog was ever created.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
