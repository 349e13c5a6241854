/*
 * Signs in on LoginActivity and provides helpers that the other activity tests reuse. login fills
 * and submits the form, fromLauncher walks a first launch through the start screen and guide, and
 * signIn goes on to Home and waits for the cached profile. list, account and smsCode read the
 * server's in-memory store by reflection, holding the store's lock while they read. Outcomes that
 * depend on server replies are awaited by polling.
 */
package com.mivara.homemerchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.TestServer;
import com.mivara.homemerchant.data.ConstructionData;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * Signing in on LoginActivity against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * JUnit makes a new test instance per method, so every test starts with its own TestServer.
     */
    @Rule
    public TestServer server = new TestServer();

    /** Fills the login form as a person would and presses the button. */
    public static LoginActivity login(String name, String password, boolean company) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The role first: checking the designer radio refills the name field with a remembered one.
        ((RadioButton) activity.findViewById(company ? R.id.login_role_team : R.id.login_role_designer)).setChecked(true);
        ((EditText) activity.findViewById(R.id.login_name)).setText(name);
        ((EditText) activity.findViewById(R.id.login_psw)).setText(password);
        // The click only sends the request; callers must wait for the reply themselves.
        activity.findViewById(R.id.login_btn).performClick();
        return activity;
    }

    /** A new user's first launch: the launcher's screen, the rules accepted, the guide skipped. */
    public static LoginActivity fromLauncher() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The OK button accepts the rules dialog that StartActivity shows on a first launch.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // Idling the main looper for 2 seconds lets the start screen's delayed step run, so the
        // guide intent is waiting to be read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        guide.findViewById(R.id.guide_jump).performClick();
        // The guide's skip button starts LoginActivity, which is built from that intent.
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
    }

    @Test
    public void hotlineDialsTheServiceNumber() {
        // Both permissions are granted first so the hotline button places the call directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        LoginActivity activity = fromLauncher();
        activity.findViewById(R.id.login_phone).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Only the form of the number is checked, digits and dashes, not a particular number.
        assertTrue(call.getData().getSchemeSpecificPart().matches("[0-9-]+"));
    }

    @Test
    public void seededCompanyLogsInAndReachesHome() throws Exception {
        final LoginActivity activity = login("mivara_deco", "deco123", true);
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(App.settings.isLoggedIn());
        // A company sign-in stores role id "3".
        assertEquals("3", App.settings.getRoleId());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        login("mivara_deco", "wrong", true);
        TestServer.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(!App.settings.isLoggedIn());
    }

    @Test
    public void emptyFieldIsRefusedByTheScreen() {
        // A single space counts as empty input: the screen shows a toast and neither sends a
        // request nor starts an activity.
        LoginActivity activity = login("mivara_deco", " ", true);
        assertEquals(activity.getString(R.string.pls_input_right), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rememberedAccountIsOfferedAgain() throws Exception {
        signIn("mivara_deco", "deco123", true);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText name = again.findViewById(R.id.login_name);
        // The company account remembered from the earlier sign-in is put back into the name field.
        assertEquals("mivara_deco", name.getText().toString());
        ((RadioButton) again.findViewById(R.id.login_role_designer)).setChecked(true);
        // Switching to designer refills the field with the remembered designer name, which is
        // empty here.
        assertEquals("", name.getText().toString());
    }

    @Test
    public void accountWithoutMobileBindsOneThenReachesHome() throws Exception {
        // Blanking the stored mobile makes the sign-in open JumpActivity in mode 3 to bind a
        // number.
        account(server, "lin_design").addProperty("mobile", "");
        final LoginActivity activity = login("lin_design", "design123", false);
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent bind = shadowOf(activity).getNextStartedActivity();
        assertEquals(3, bind.getIntExtra("data", -1));
        JumpActivity jump = Robolectric.buildActivity(JumpActivity.class, bind).setup().get();
        JumpActivityTest.enterCode(server, jump, "13800000012");
        jump.findViewById(R.id.get_code_confirm).performClick();
        TestServer.await(jump::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000012", account(server, "lin_design").get("mobile").getAsString());
        assertTrue(App.settings.isLoggedIn());

        // The bind result is forwarded by hand, and only then does LoginActivity go on to Home.
        shadowOf(activity).receiveResult(bind, shadowOf(jump).getResultCode(), null);
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The designer profile cached under the readfore URL must already show the newly bound
        // mobile.
        assertEquals("13800000012", ((ConstructionData) App.settings.getUserObject(
                "https://api.example/apiv1/roledesigner/readfore", ConstructionData.class)).getMobile());
    }

    /** Logs in and opens the home screen, which caches the account's profile. */
    public static HomeActivity signIn(String name, String password, boolean company) throws Exception {
        final LoginActivity activity = login(name, password, company);
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The profile URL depends on the role: roledeployer for a company, roledesigner for a
        // designer.
        final String url = "https://api.example/apiv1/" + (company ? "roledeployer" : "roledesigner") + "/readfore";
        TestServer.await(() -> App.settings.getUserObject(url, ConstructionData.class) != null);
        return home;
    }

    /** One of the server's collections. */
    @SuppressWarnings("unchecked")
    public static List<JsonObject> list(TestServer server, String name) throws Exception {
        // Reflection here depends on the field name "store" and the method name "list"; renaming
        // either breaks every helper that uses them.
        Object store = field(server.server, "store");
        Method list = store.getClass().getDeclaredMethod("list", String.class);
        list.setAccessible(true);
        // The call runs while holding the store object's lock.
        synchronized (store) {
            return (List<JsonObject>) list.invoke(store, name);
        }
    }

    public static JsonObject account(TestServer server, String username) throws Exception {
        // Returns the first account whose username matches, or null; an account without a
        // "username" would throw here.
        for (JsonObject a : list(server, "accounts")) {
            if (username.equals(a.get("username").getAsString())) {
                return a;
            }
        }
        return null;
    }

    /** The SMS code the server last sent to the mobile and has not used up, or null. */
    @SuppressWarnings("unchecked")
    public static String smsCode(TestServer server, String mobile) throws Exception {
        Object store = field(server.server, "store");
        synchronized (store) {
            // The codes map is keyed by mobile, and element 0 of its array is the code that gets
            // returned.
            String[] sent = ((Map<String, String[]>) field(store, "codes")).get(mobile);
            return sent == null ? null : sent[0];
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the exact runtime class, not at its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
