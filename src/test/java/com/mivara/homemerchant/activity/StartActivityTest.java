/*
 * Checks where StartActivity sends the user on launch. start builds the activity and accepts the
 * rules dialog if one is showing. It then advances the main looper two seconds so the fade
 * completes and returns the next started intent. markStartedBefore writes the settings a previous
 * launch leaves (uid, role, service shown, current version), so the first-launch branch is
 * skipped.
 */
package com.mivara.homemerchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * StartActivity.navigateNext's branches, run as Android would: the rules dialog, the start image's
 * fade, then the next screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /** Starts StartActivity, lets its fade run, and returns the screen it opened. */
    private static Intent start() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog rules = ShadowDialog.getLatestDialog();
        // The dialog appears only while the service rules are unseen, so on later launches there
        // is nothing to dismiss.
        if (rules != null && rules.isShowing()) {
            rules.findViewById(R.id.ok).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The start screen finishes itself once it hands over to the next one.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void markStartedBefore() {
        App.settings.setUid("101");
        App.settings.setRoleId("3");
        App.settings.setServiceShown(true);
        // Storing the running version's code makes needsUpdate report false, the same state the
        // first test expects a first launch to leave.
        App.settings.setVersionCode(AppUtil.getVersionInfo(RuntimeEnvironment.getApplication())[0]);
    }

    @Test
    public void firstLaunchAsksForTheRulesThenShowsTheGuide() {
        Intent next = start();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(App.settings.isServiceShown());
        // After the first launch the rules are marked shown and no update is pending, so the next
        // launch takes the later-launch branch.
        assertFalse(App.settings.needsUpdate(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void laterLaunchGoesToLoginOrHome() {
        markStartedBefore();
        assertEquals(LoginActivity.class.getName(), start().getComponent().getClassName());
        App.settings.setLoggedIn(true);
        // Only the logged-in flag changes between the two starts, so that flag alone decides
        // between login and home.
        assertEquals(HomeActivity.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void pendingLogoutClearsTheLogin() {
        markStartedBefore();
        App.settings.setLoggedIn(true);
        App.settings.setLogoutPending(true);
        // A pending logout outweighs the stored login: the start goes to login and clears both
        // flags.
        assertEquals(LoginActivity.class.getName(), start().getComponent().getClassName());
        assertFalse(App.settings.isLoggedIn());
        assertFalse(App.settings.isLogoutPending());
    }
}
