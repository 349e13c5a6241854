/*
 * Tests BindCardActivity as the withdrawal screen opens it from its card row, against TestServer.
 * openBindCard goes through the fund and withdrawal screens, taps the card row, builds
 * BindCardActivity from the Intent and passes the pay password dialog that guards the form. The
 * apply and request fields keep the withdrawal screen and its Intent, so a test can deliver the
 * bind screen's result back and check the card row. Other tests cover a card number failing the
 * Luhn check, a wrong pay password, and an account with no pay password.
 */
package com.mivara.homemerchant.activity;

import static com.mivara.homemerchant.activity.FundActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Binding the company's bank card, opened from the withdrawal screen's card row.
 */
@RunWith(RobolectricTestRunner.class)
public class BindCardActivityTest {
    @Rule
    public TestServer server = new TestServer();

    private ApplyWithdrawDepositActivity apply;
    /**
     * The Intent the card row started; receiveResult needs this same Intent to route the bind
     * screen's result back to apply.
     */
    private Intent request;

    /** Taps the card row of the withdrawal screen, enters the pay password and waits for the prefilled form. */
    private BindCardActivity openBindCard() throws Exception {
        apply = ApplyWithdrawDepositActivityTest.openWithdraw(FundActivityTest.openFunds(server));
        apply.findViewById(R.id.change_layout).performClick();
        request = shadowOf(apply).getNextStartedActivity();
        final BindCardActivity bind = Robolectric.buildActivity(BindCardActivity.class, request).setup().get();
        // The form opens behind a pay password dialog, so the password can only be typed once that
        // dialog is showing.
        TestServer.await(() -> dialogShowing());
        ApplyWithdrawDepositActivityTest.enterPayPassword("123456");
        // After the password is accepted the current card loads in the background; the form is
        // ready once the load view is hidden.
        TestServer.await(() -> !bind.findViewById(R.id.load).isShown());
        return bind;
    }

    private List<JsonObject> cards() throws Exception {
        return LoginActivityTest.list(server, "cards");
    }

    @Test
    public void rebindsTheCardAndTheWithdrawalScreenShowsIt() throws Exception {
        final BindCardActivity bind = openBindCard();
        assertEquals("6222020200212345678", text(bind, R.id.form_1_ed));
        assertEquals("中国工商银行", text(bind, R.id.form_3_box));

        ((EditText) bind.findViewById(R.id.form_1_ed)).setText("6225880137006210");
        bind.findViewById(R.id.form_3_box).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView().findViewById(R.id.listview)).performItemClick(null, 4, 4);
        assertEquals("招商银行", text(bind, R.id.form_3_box));
        bind.findViewById(R.id.bind_bank_confirm).performClick();
        TestServer.await(bind::isFinishing);

        assertEquals(1, cards().size());
        assertEquals("6225880137006210", cards().get(0).get("account_number").getAsString());
        // The server stores the bank as a code; the row at position 4 is saved as "5".
        assertEquals("5", cards().get(0).get("bank").getAsString());
        assertEquals(bind.getString(R.string.bind_card_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // Robolectric does not deliver results by itself, so the bind screen's result is handed to
        // the withdrawal screen by hand, which then shows the new card as bank name plus last four
        // digits, 6210.
        shadowOf(apply).receiveResult(request, Activity.RESULT_OK, shadowOf(bind).getResultIntent());
        assertEquals("招商银行(6210)", text(apply, R.id.special_ed));
    }

    @Test
    public void numberFailingTheLuhnCheckIsRefusedByTheScreen() throws Exception {
        BindCardActivity bind = openBindCard();
        ((EditText) bind.findViewById(R.id.form_1_ed)).setText("6225880137006211");
        bind.findViewById(R.id.bind_bank_confirm).performClick();
        assertEquals("请正确填写！", ShadowToast.getTextOfLatestToast());
        assertFalse(bind.isFinishing());
        // A refused number never reaches the server, so the card stored there is still the
        // prefilled one.
        assertEquals("6222020200212345678", cards().get(0).get("account_number").getAsString());
    }

    @Test
    public void wrongPayPasswordAsksAgainAndLoadsNoCard() throws Exception {
        apply = ApplyWithdrawDepositActivityTest.openWithdraw(FundActivityTest.openFunds(server));
        apply.findViewById(R.id.change_layout).performClick();
        final BindCardActivity bind = Robolectric.buildActivity(BindCardActivity.class, shadowOf(apply).getNextStartedActivity()).setup().get();
        TestServer.await(() -> dialogShowing());
        final Dialog first = ShadowDialog.getLatestDialog();
        ApplyWithdrawDepositActivityTest.enterPayPassword("111111");
        TestServer.await(() -> ShadowDialog.getLatestDialog() != first);
        // After the wrong password no card is loaded, so the number field stays empty and a new
        // password dialog is showing.
        assertEquals("", text(bind, R.id.form_1_ed));
        assertTrue(dialogShowing());
    }

    @Test
    public void accountWithoutPayPasswordIsSentToSetOne() throws Exception {
        final LoginActivity login = LoginActivityTest.login("lin_design", "design123", false);
        TestServer.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        shadowOf(login).getNextStartedActivity();
        // The bind screen is built with no Intent; for an account without a pay password it shows
        // a prompt instead of the password dialog.
        final BindCardActivity bind = Robolectric.buildActivity(BindCardActivity.class).setup().get();
        TestServer.await(() -> dialogShowing());
        // Confirming the prompt sends the user to PayPswSettingActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_confirm).performClick();
        TestServer.await(() -> shadowOf(bind).peekNextStartedActivity() != null);
        Intent next = shadowOf(bind).getNextStartedActivity();
        assertEquals(PayPswSettingActivity.class.getName(), next.getComponent().getClassName());
    }

    private static boolean dialogShowing() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns false when no dialog has been created yet, so it can be polled safely from the
        // first moment.
        return d != null && d.isShowing();
    }
}
