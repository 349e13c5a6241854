/*
 * Drives JumpActivity through registration (mode 0), password reset (2) and password change (4) by
 * typing into fields and clicking buttons as a user would. Replies come back asynchronously, so
 * each step polls for a view state, dialog, toast or started activity. The static helpers type,
 * pick, dialogShown and enterCode are also used by LoginActivityTest for its mobile-binding flow.
 * SMS codes are read back out of the server's store through LoginActivityTest.smsCode, which means
 * a code has to be requested before it can be typed.
 */
package com.mivara.homemerchant.activity;

import static com.mivara.homemerchant.activity.LoginActivityTest.account;
import static com.mivara.homemerchant.activity.LoginActivityTest.smsCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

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

/**
 * JumpActivity's flows against the stand-in server: register (0), find password (2), change
 * password (4). Binding a phone (3) is in LoginActivityTest, where it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class JumpActivityTest {
    /**
     * JUnit builds a fresh test instance, and so a fresh TestServer, for each test method.
     */
    @Rule
    public TestServer server = new TestServer();

    /** Types into a field as a person would: only an editor takes the text. */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Picks an entry of the drop-down list the screen opened last. */
    static void pick(int position) {
        // Robolectric keeps the popup window shown most recently; its content must contain
        // R.id.listview, or this line throws a NullPointerException.
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listview);
        // A null view with id equal to the position is enough to fire the list's
        // OnItemClickListener for that row.
        list.performItemClick(null, position, position);
    }

    static boolean dialogShown() {
        // getLatestDialog is null until a dialog has been created, and isShowing rules out one
        // that was already dismissed.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    /** Enters the mobile on page 0, asks for a code and types the one the server sent. */
    static void enterCode(TestServer server, JumpActivity jump, String mobile) throws Exception {
        type(jump, R.id.register_phone, mobile);
        jump.findViewById(R.id.join_confirm).performClick();
        // Waits for two things: a code recorded for this mobile, and the loading view hidden
        // again. The request therefore finishes before the code is typed.
        TestServer.await(() -> smsCode(server, mobile) != null && !jump.findViewById(R.id.load).isShown());
        type(jump, R.id.get_code_ed, smsCode(server, mobile));
    }

    private static Intent awaitStarted(final Activity activity) throws Exception {
        // Peeking does not use up the started intent; getNextStartedActivity then removes and
        // returns it.
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Registration as the login screen opens it: the form filled and the role at the given place
     * in the popup picked (0 company, 1 designer), up to the success dialog.
     */
    private JumpActivity register(Intent open, String mobile, String name, int role) throws Exception {
        final JumpActivity jump = Robolectric.buildActivity(JumpActivity.class, open).setup().get();
        jump.findViewById(R.id.rule_left).performClick();
        enterCode(server, jump, mobile);
        type(jump, R.id.conpany_name, "Bright Homes");
        type(jump, R.id.user_name, name);
        // The password is the name plus "123", so for "bright" it is "bright123", which the first
        // test later signs in with.
        type(jump, R.id.get_code_psw_ed1, name + "123");
        type(jump, R.id.get_code_psw_ed2, name + "123");
        // The role popup has to be open before pick, because pick reads the latest popup window.
        jump.findViewById(R.id.role_options).performClick();
        pick(role);
        jump.findViewById(R.id.get_code_confirm).performClick();
        TestServer.await(JumpActivityTest::dialogShown);
        return jump;
    }

    @Test
    public void companyRegistersFromTheLauncherAndSignsIn() throws Exception {
        LoginActivity login = LoginActivityTest.fromLauncher();
        login.findViewById(R.id.login_join_btn).performClick();
        JumpActivity jump = register(shadowOf(login).getNextStartedActivity(), "13800000020", "bright", 0);
        // Picking position 0 (company) is stored as roleid "3".
        assertEquals("3", account(server, "bright").get("roleid").getAsString());
        // Cancelling the success dialog ends the registration without certification and finishes
        // JumpActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(jump.isFinishing());

        LoginActivity again = LoginActivityTest.login("bright", "bright123", true);
        assertEquals(HomeActivity.class.getName(), awaitStarted(again).getComponent().getClassName());
    }

    @Test
    public void designerRegistersAndCertifies() throws Exception {
        LoginActivity login = LoginActivityTest.fromLauncher();
        login.findViewById(R.id.login_join_btn).performClick();
        Intent open = shadowOf(login).getNextStartedActivity();
        JumpActivity jump = register(open, "13800000022", "studio", 1);
        // Picking position 1 (designer) is stored as roleid "2".
        assertEquals("2", account(server, "studio").get("roleid").getAsString());

        // "Certify now" opens CertifyActivity for the company; its OK ends the registration.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // The started intent is kept so the certification result can be delivered back for this
        // same request.
        Intent intent = shadowOf(jump).getNextStartedActivity();
        // Position 0 is picked in both popups; the test then checks only the typed name and
        // mobile.
        CertifyActivity certify = SettingActivityTest.certify(intent);
        certify.findViewById(R.id.num_options).performClick();
        pick(0);
        certify.findViewById(R.id.oprater_options).performClick();
        pick(0);
        type(certify, R.id.user_name_ed, "Lin Studio");
        type(certify, R.id.merchant_phone_ed, "13800000022");
        certify.findViewById(R.id.create_next).performClick();
        TestServer.await(JumpActivityTest::dialogShown);
        // The certification details are stored under the account's "wwhot" object.
        JsonObject wwhot = account(server, "studio").getAsJsonObject("wwhot");
        assertEquals("Lin Studio", wwhot.get("username").getAsString());
        assertEquals("13800000022", wwhot.get("mobile").getAsString());

        // Robolectric does not pass results between activities, so each result is handed on by
        // hand. JumpActivity finishes when it gets RESULT_OK, and its own result code is forwarded
        // to LoginActivity, which then opens HomeActivity.
        shadowOf(jump).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(jump.isFinishing());
        shadowOf(login).receiveResult(open, shadowOf(jump).getResultCode(), null);
        assertEquals(HomeActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
    }

    /** Runs a password flow (2 or 4) on the mobile and returns the toast it ends with. */
    private String newPassword(Intent open, String mobile, String password) throws Exception {
        JumpActivity jump = Robolectric.buildActivity(JumpActivity.class, open).setup().get();
        enterCode(server, jump, mobile);
        type(jump, R.id.get_code_psw_ed1, password);
        type(jump, R.id.get_code_psw_ed2, password);
        jump.findViewById(R.id.get_code_confirm).performClick();
        // Both password modes end by finishing JumpActivity, so the toast is read only after that.
        TestServer.await(jump::isFinishing);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCode() throws Exception {
        LoginActivity login = LoginActivityTest.fromLauncher();
        login.findViewById(R.id.login_forget_tag).performClick();
        assertEquals("密码重置成功,请返回登陆", newPassword(shadowOf(login).getNextStartedActivity(), "13800000002", "fresh456"));
        // The reset account signs in as a designer with the new password.
        LoginActivity again = LoginActivityTest.login("lin_design", "fresh456", false);
        assertEquals(HomeActivity.class.getName(), awaitStarted(again).getComponent().getClassName());
    }

    @Test
    public void passwordChangedFromSettingsWorksAndTheOldOneFails() throws Exception {
        // signIn leaves a logged-in session with a cached profile, which SettingActivity needs
        // before its modify button opens JumpActivity.
        LoginActivityTest.signIn("mivara_deco", "deco123", true);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.modify).performClick();
        assertEquals("密码修改成功!", newPassword(shadowOf(setting).getNextStartedActivity(), "13800000001", "deco456"));
        // The old password is now refused with the server's error toast, which is awaited rather
        // than read at once.
        LoginActivityTest.login("mivara_deco", "deco123", true);
        TestServer.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        LoginActivity again = LoginActivityTest.login("mivara_deco", "deco456", true);
        assertEquals(HomeActivity.class.getName(), awaitStarted(again).getComponent().getClassName());
    }

    @Test
    public void registrationInputIsCheckedByScreenAndServer() throws Exception {
        // The "data" extra set to MODE_REGISTER opens registration directly, without going through
        // LoginActivity.
        final JumpActivity jump = Robolectric.buildActivity(JumpActivity.class,
                new Intent().putExtra("data", JumpActivity.MODE_REGISTER)).setup().get();
        jump.findViewById(R.id.rule_left).performClick();
        enterCode(server, jump, "13800000021");
        // Company, user name and the first password field all get "acme".
        for (int id : new int[]{R.id.conpany_name, R.id.user_name, R.id.get_code_psw_ed1}) {
            type(jump, id, "acme");
        }
        jump.findViewById(R.id.role_options).performClick();
        pick(0);
        // The mismatched confirmation is refused by the screen itself, so the toast is there at
        // once, with no await.
        type(jump, R.id.get_code_psw_ed2, "acme2");
        jump.findViewById(R.id.get_code_confirm).performClick();
        assertEquals(jump.getString(R.string.psw_input_different), ShadowToast.getTextOfLatestToast());
        type(jump, R.id.get_code_psw_ed2, "acme");
        // With matching passwords but a wrong code, the request reaches the server, and its error
        // toast arrives asynchronously.
        type(jump, R.id.get_code_ed, "x");
        jump.findViewById(R.id.get_code_confirm).performClick();
        TestServer.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
    }
}
