/*
 * Builds account screens directly from intents and checks their validation and results. commit
 * fills the three password fields and presses commit, so each step of the password test changes
 * one input. A mismatch is caught on the screen, a wrong old password comes back from the server,
 * and the third try changes the stored password. The join test fills the application form in two
 * steps, checks the record posted to the server, then confirms the dialog. The last test checks
 * that three screens show their text and close.
 */
package com.mivara.homemerchant.activity;

import static com.mivara.homemerchant.activity.JumpActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.RadioButton;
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

import java.time.Duration;

/**
 * The account screens nothing opens, started from an intent: EditPassword, JoinActivity,
 * IdManageActivity, VarifyCodeActivity, MessageNoticeActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class UnopenedAccountScreensTest {
    @Rule
    public TestServer server = new TestServer();

    private static void commit(EditPassword edit, String old, String newPassword, String again) {
        type(edit, R.id.psw_old_ed, old);
        type(edit, R.id.psw_new_ed, newPassword);
        type(edit, R.id.psw_new_ed1, again);
        edit.findViewById(R.id.commit).performClick();
    }

    @Test
    public void editPasswordChangesTheLoginPassword() throws Exception {
        LoginActivityTest.signIn("lin_design", "design123", false);
        final EditPassword edit = Robolectric.buildActivity(EditPassword.class).setup().get();
        commit(edit, "design123", "design456", "design457");
        // The new passwords differ, so the mismatch toast appears without a request.
        assertEquals(edit.getString(R.string.psw_input_different), ShadowToast.getTextOfLatestToast());
        commit(edit, "nope", "design456", "design456");
        // The wrong old password is only rejected by the server, so its toast is awaited rather
        // than read at once.
        TestServer.await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        commit(edit, "design123", "design456", "design456");
        TestServer.await(() -> edit.getString(R.string.edit_psw_success).equals(ShadowToast.getTextOfLatestToast()));
        // The third try succeeds, and the server's account record now holds the new password.
        assertEquals("design456", LoginActivityTest.account(server, "lin_design").get("password").getAsString());
    }

    @Test
    public void designerApplicationIsSentOnceTheFormIsFull() throws Exception {
        // No sign-in precedes this, so the application form is sent without an account.
        final JoinActivity join = Robolectric.buildActivity(JoinActivity.class).setup().get();
        type(join, R.id.join_name_ed, "Studio Nine");
        ((RadioButton) join.findViewById(R.id.join_role_designer)).setChecked(true);
        join.findViewById(R.id.join_confirm).performClick();
        // The phone field is still empty, so the first confirm is refused with a toast.
        assertEquals(join.getString(R.string.pls_input_right), ShadowToast.getTextOfLatestToast());
        type(join, R.id.join_phone_ed, "13800000030");
        join.findViewById(R.id.join_confirm).performClick();
        TestServer.await(JumpActivityTest::dialogShown);
        JsonObject sent = LoginActivityTest.list(server, "joins").get(0);
        assertEquals("Studio Nine", sent.get("company_name").getAsString());
        // Choosing the designer role sends roleid "2" together with the typed company name.
        assertEquals("2", sent.get("roleid").getAsString());
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_confirm).performClick();
        // Idling 500 ms after confirming lets the delayed finish run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(join.isFinishing());
    }

    @Test
    public void staticScreensShowTheirTextAndClose() {
        IdManageActivity id = Robolectric.buildActivity(IdManageActivity.class).setup().get();
        id.findViewById(R.id.commit).performClick();
        assertTrue(id.isFinishing());

        VarifyCodeActivity code = Robolectric.buildActivity(VarifyCodeActivity.class).setup().get();
        type(code, R.id.verify_code, "246810");
        code.findViewById(R.id.next).performClick();
        // The code screen echoes the typed code in a toast and closes on next.
        assertEquals("246810", ShadowToast.getTextOfLatestToast());
        assertTrue(code.isFinishing());

        MessageNoticeActivity notice = Robolectric.buildActivity(MessageNoticeActivity.class).setup().get();
        Spanned text = (Spanned) ((TextView) notice.findViewById(R.id.des)).getText();
        // The notice description holds a coloured span, and the first span's text starts with the
        // settings path.
        ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertTrue(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().startsWith("设置>通知>选择"));
    }
}
