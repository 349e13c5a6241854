/*
 * Signs in with the seeded team account before each test, then opens AccountDetailActivity with a
 * fund record taken from the server's own data and follows its withdraw button to CashActivity.
 * Results are checked on both sides: the texts and toasts the screens show, and the record and
 * balance as the server holds them afterwards. record reads the server's current fund list on each
 * call, so it reflects changes made by earlier requests.
 */
package com.mivara.homemerchant.activity;

import static com.mivara.homemerchant.activity.FundActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.TestServer;
import com.mivara.homemerchant.data.FundData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * One received record's details (with the record as FormAccountActivity passes it) and withdrawing
 * it on CashActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountDetailActivityTest {
    @Rule
    public TestServer server = new TestServer();

    @Before
    public void signIn() throws Exception {
        final LoginActivity login = LoginActivityTest.login("mivara_deco", "deco123", true);
        TestServer.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Taking the started intent here removes it from the queue, so the getNextStartedActivity
        // call in openCash returns the cash screen rather than this one.
        shadowOf(login).getNextStartedActivity();
    }

    private JsonObject record(String id) throws Exception {
        for (JsonObject f : LoginActivityTest.list(server, "funds")) {
            // Matched by id as a string; null when the server holds no such record.
            if (f.get("id").getAsString().equals(id)) return f;
        }
        return null;
    }

    private AccountDetailActivity openDetail(JsonObject record) {
        // The server's JSON goes straight into FundData, the type the detail screen reads from the
        // data extra.
        Intent intent = new Intent().putExtra("data", new Gson().fromJson(record, FundData.class));
        return Robolectric.buildActivity(AccountDetailActivity.class, intent).setup().get();
    }

    /** Taps the detail's withdraw button and waits for CashActivity to have read the record. */
    private CashActivity openCash(AccountDetailActivity detail) throws Exception {
        detail.findViewById(R.id.account_cash).performClick();
        // The button only starts CashActivity; it is built here from the started intent.
        final CashActivity cash = Robolectric.buildActivity(CashActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        TestServer.await(() -> !cash.findViewById(R.id.load).isShown());
        return cash;
    }

    @Test
    public void withdrawsAReceivedRecordToTheBoundCard() throws Exception {
        AccountDetailActivity detail = openDetail(record("403"));
        assertEquals(detail.getString(R.string.cash_in), text(detail, R.id.account_project_tag));
        assertEquals("24000.00", text(detail, R.id.account_price));
        assertEquals("li_owner的家", text(detail, R.id.account_project_name));

        final CashActivity cash = openCash(detail);
        assertEquals("24000.00", text(cash, R.id.cash_money));
        cash.findViewById(R.id.confirm).performClick();
        // The cash screen finishes only after a successful answer, which arrives asynchronously.
        TestServer.await(cash::isFinishing);
        assertEquals(cash.getString(R.string.drawings_success), ShadowToast.getTextOfLatestToast());
        // A successful withdrawal also closes the detail screen beneath.
        assertTrue(detail.isFinishing());
        // On the server the record moves to status 5 and is marked withdrawn, and the balance read
        // back is 45000.
        assertEquals(5, record("403").get("statusv2").getAsInt());
        assertEquals("1", record("403").get("is_withdrawed").getAsString());
        assertEquals(45000, ApplyWithdrawDepositActivityTest.balance(server), 1e-6);
    }

    @Test
    public void recordNotYetArrivedIsRefusedByTheServer() throws Exception {
        final CashActivity cash = openCash(openDetail(record("404")));
        cash.findViewById(R.id.confirm).performClick();
        // With no finishing to wait on, the hidden load view marks that the refusal has come back.
        TestServer.await(() -> !cash.findViewById(R.id.load).isShown());
        assertEquals("该款项不可提现", ShadowToast.getTextOfLatestToast());
        assertFalse(cash.isFinishing());
        assertEquals(2, record("404").get("statusv2").getAsInt());
    }

    @Test
    public void recordsWithNothingToWithdrawOrAlreadyWithdrawingOfferNoWithdrawal() throws Exception {
        // deepCopy leaves the server's record untouched; only the copy has nothing left to
        // withdraw.
        JsonObject frozen = record("403").deepCopy();
        frozen.addProperty("withdraw_amount", "0.00");
        AccountDetailActivity detail = openDetail(frozen);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.freeze_area).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.account_cash).getVisibility());
        assertEquals(detail.getString(R.string.freeze_info_c), text(detail, R.id.freeze_info));

        // Record 402 is mid-withdrawal: its button stays but shows a status text and takes no
        // clicks.
        detail = openDetail(record("402"));
        assertEquals("提现中", text(detail, R.id.account_cash));
        assertFalse(detail.findViewById(R.id.account_cash).isClickable());
    }
}
