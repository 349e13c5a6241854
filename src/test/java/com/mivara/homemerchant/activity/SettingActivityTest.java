/*
 * Exercises the settings screen for a signed-in company account and a signed-in designer account.
 * open resets the activity stack and marks the service dialog and current version as already seen,
 * so login proceeds as after a normal launch. It then signs in through the login screen and builds
 * SettingActivity, keeping both screens in fields. opens clicks one row and renders the started
 * intent as its short class name plus extras, so each navigation check is one string comparison.
 * The later tests follow the certification form and the pay-password pager through server round
 * trips with TestServer.await, checking both the views and the account the server stores.
 */
package com.mivara.homemerchant.activity;

import static com.mivara.homemerchant.activity.JumpActivityTest.pick;
import static com.mivara.homemerchant.activity.JumpActivityTest.type;
import static com.mivara.homemerchant.activity.LoginActivityTest.smsCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.TestServer;
import com.mivara.homemerchant.data.ConstructionData;
import com.mivara.homemerchant.manager.ActivityStack;
import com.mivara.homemerchant.manager.UpdateChecker;
import com.mivara.homemerchant.util.AppUtil;
import com.mivara.homemerchant.widget.HackyViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * SettingActivity and the screens it opens (CertifyActivity, PayPswSettingActivity), signed in
 * through the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Rule
    public TestServer server = new TestServer();

    /**
     * Kept so the logout test can check that signing out also finishes the home screen.
     */
    private HomeActivity home;
    private SettingActivity setting;

    private SettingActivity open(String name, String password, boolean company) throws Exception {
        ActivityStack.getInstance().finishAll();
        // As StartActivity leaves them after a launch.
        App.settings.setServiceShown(true);
        // Element 0 of getVersionInfo is the version code stored here, marking the running version
        // as already launched.
        App.settings.setVersionCode(AppUtil.getVersionInfo(RuntimeEnvironment.getApplication())[0]);
        home = LoginActivityTest.signIn(name, password, company);
        // Assigned to the field as well as returned, because opens and the logout test read the
        // field.
        return setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String opens(int id) {
        setting.findViewById(id).performClick();
        Intent next = shadowOf(setting).getNextStartedActivity();
        // getExtras is null for an intent with no extras, so such rows render as ".activity.X
        // null".
        return next.getComponent().getShortClassName() + " " + next.getExtras();
    }

    /**
     * Package-level and static so other tests can reuse it; the form is only returned once its
     * load view hides, meaning the profile request has answered.
     */
    static CertifyActivity certify(Intent intent) throws Exception {
        CertifyActivity certify = Robolectric.buildActivity(CertifyActivity.class, intent).setup().get();
        TestServer.await(() -> !certify.findViewById(R.id.load).isShown());
        return certify;
    }

    @Test
    public void showsPhoneAndCertificationAndOpensItsScreens() throws Exception {
        open("mivara_deco", "deco123", true);
        assertEquals("13800000001", text(setting, R.id.bind_phone));
        assertEquals("已认证", text(setting, R.id.certify));
        assertEquals(".activity.PayPswSettingActivity null", opens(R.id.pay_set));
        assertEquals(".activity.CertifyActivity Bundle[{company_name=米瓦拉装饰工程有限公司}]", opens(R.id.certify_tag));
        // Only the phone extra is checked for the modify row, not the whole string.
        assertTrue(opens(R.id.modify).contains("phone=13800000001"));
        assertEquals(".activity.BindCardActivity null", opens(R.id.binding_back_card));
        // The agreement and privacy rows open a page whose intent text contains the HTML file
        // name, so only that substring is checked.
        assertTrue(opens(R.id.service).contains("agreements.html"));
        assertTrue(opens(R.id.allow).contains("privacy_rules.html"));
    }

    @Test
    public void clearsTheImageCacheAndChecksForAnUpdate() throws Exception {
        open("mivara_deco", "deco123", true);
        // A 1x1 bitmap under key "x" gives the image loader's memory cache one entry for the clear
        // action to remove.
        ImageLoader.getInstance().getMemoryCache().put("x", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        setting.findViewById(R.id.clear).performClick();
        // The clear action asks for confirmation; the dialog's exit button confirms it, and the
        // settings screen stays open afterwards.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        assertTrue(ImageLoader.getInstance().getMemoryCache().keys().isEmpty());
        assertFalse(setting.isFinishing());

        // A new process starts with no check running (an earlier test's check may have left one).
        java.lang.reflect.Field requesting = UpdateChecker.class.getDeclaredField("requesting");
        // requesting is a static field, so setBoolean takes a null instance.
        requesting.setAccessible(true);
        requesting.setBoolean(null, false);
        setting.findViewById(R.id.version).performClick();
        // The animation view shows while the update check runs and hides once the server replies,
        // after which the no-update toast is expected.
        assertTrue(setting.findViewById(R.id.anim_view).isShown());
        TestServer.await(() -> !setting.findViewById(R.id.anim_view).isShown());
        assertEquals("没有更新", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutReturnsToLoginAndARestartStaysLoggedOut() throws Exception {
        open("mivara_deco", "deco123", true);
        setting.findViewById(R.id.exit).performClick();
        // Logout uses the same confirmation dialog, and confirming it clears the login flag,
        // finishes home and starts login.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        assertFalse(App.settings.isLoggedIn());
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

        // A later launch of the app goes to login.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Two seconds of main-looper time let StartActivity's delayed navigation run, so the next
        // screen can be read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void applicationIsSentAndShownInSettingsAndTheNextForm() throws Exception {
        // This local shadows the field, though open still updates the field too.
        SettingActivity setting = open("lin_design", "design123", false);
        setting.findViewById(R.id.certify_tag).performClick();
        Intent intent = shadowOf(setting).getNextStartedActivity();
        CertifyActivity certify = certify(intent);
        assertEquals("设计师", text(certify, R.id.merchant_name_ed));
        certify.findViewById(R.id.num_options).performClick();
        // pick chooses the given option index in the chooser that the options view opened.
        pick(1);
        certify.findViewById(R.id.oprater_options).performClick();
        pick(3);
        type(certify, R.id.user_name_ed, "林晓");
        certify.findViewById(R.id.create_next).performClick();
        // The phone number is still empty, so submitting stops at the fill-in toast before any
        // request.
        assertEquals("请正确填写！", ShadowToast.getTextOfLatestToast());
        type(certify, R.id.merchant_phone_ed, "13800000002");
        certify.findViewById(R.id.create_next).performClick();
        // The confirm dialog appears only after the server accepts the form; confirming it and
        // idling 500 ms lets the form finish.
        TestServer.await(JumpActivityTest::dialogShown);
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(certify.isFinishing());
        // The server's record for the designer account now holds the submitted main service inside
        // its wwhot object.
        assertEquals("软装设计", LoginActivityTest.account(server, "lin_design").getAsJsonObject("wwhot").get("mainservice").getAsString());

        // Settings refetches the profile, and the next form is filled from the cached one.
        shadowOf(setting).receiveResult(intent, shadowOf(certify).getResultCode(), null);
        TestServer.await(() -> "已认证".equals(text(setting, R.id.certify)));
        assertFalse(setting.findViewById(R.id.load).isShown());
        // Reopening the same intent fills the form from the cached profile with the staff size
        // picked and the name typed earlier.
        CertifyActivity again = certify(intent);
        assertEquals("10-50人", text(again, R.id.num_options));
        assertEquals("林晓", text(again, R.id.user_name_ed));
    }

    @Test
    public void smsCodeThenLoginPasswordSetsThePayPassword() throws Exception {
        SettingActivity setting = open("lin_design", "design123", false);
        setting.findViewById(R.id.pay_set).performClick();
        // Built from the intent settings started, so the pay screen gets the same extras, and with
        // them the bound phone.
        final PayPswSettingActivity pay = Robolectric.buildActivity(PayPswSettingActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
        assertEquals("13800000002", text(pay, R.id.verify_phone_ed));
        pay.findViewById(R.id.verify_code_btn).performClick();
        // The SMS code exists on the server only after the request, so the test waits for the code
        // and for the load view to hide before typing it.
        TestServer.await(() -> smsCode(server, "13800000002") != null && !pay.findViewById(R.id.load).isShown());
        type(pay, R.id.verify_code_ed, smsCode(server, "13800000002"));
        pay.findViewById(R.id.verify_confirm_button).performClick();
        // Accepting the code moves the pager to page 1, where the login and pay passwords are
        // entered.
        TestServer.await(() -> ((HackyViewPager) pay.findViewById(R.id.view_pager)).getCurrentItem() == 1);

        type(pay, R.id.login_psw_ed, "wrong");
        type(pay, R.id.set_psd_ed1, "654321");
        type(pay, R.id.set_psd_ed2, "654320");
        pay.findViewById(R.id.set_psw_confirm).performClick();
        // The mismatch of the two pay passwords is caught on the screen before any request, even
        // though the login password is also wrong.
        assertEquals("两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());
        type(pay, R.id.set_psd_ed2, "654321");
        pay.findViewById(R.id.set_psw_confirm).performClick();
        // Once the pay passwords match, the request goes out and the server rejects the wrong
        // login password.
        TestServer.await(() -> "登录密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(pay, R.id.login_psw_ed, "design123");
        pay.findViewById(R.id.set_psw_confirm).performClick();
        TestServer.await(pay::isFinishing);
        assertEquals("密码操作成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        // The server now stores the new pay password, and the cached designer profile reports
        // paypassword as 1.
        assertEquals("654321", LoginActivityTest.account(server, "lin_design").get("pay_password").getAsString());
        assertEquals(1, ((ConstructionData) App.settings.getUserObject(
                "https://api.example/apiv1/roledesigner/readfore", ConstructionData.class)).getPaypassword());
    }
}
