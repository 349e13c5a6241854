package com.mivara.homemerchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Signing in on LoginActivity against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public TestServer server = new TestServer();

    /** Fills the login form as a person would and presses the button. */
    public static LoginActivity login(String name, String password, boolean company) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_name)).setText(name);
        ((EditText) activity.findViewById(R.id.login_psw)).setText(password);
        ((RadioButton) activity.findViewById(company ? R.id.login_role_team : R.id.login_role_designer)).setChecked(true);
        activity.findViewById(R.id.login_btn).performClick();
        return activity;
    }

    @Test
    public void seededCompanyLogsInAndReachesHome() throws Exception {
        final LoginActivity activity = login("mivara_deco", "deco123", true);
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(App.settings.isLoggedIn());
        assertEquals("3", App.settings.getRoleId());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        login("mivara_deco", "wrong", true);
        TestServer.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(!App.settings.isLoggedIn());
    }
}
