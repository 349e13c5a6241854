/*
 * Checks that values written through the shared App.settings are read back by a new UserPrefs
 * built on the same context, so they persist past the instance that wrote them. reopened builds
 * that new instance, and each test writes through App.settings and reads through it. The
 * cached-response tests show that the cache is keyed by the current uid as well as by URL.
 */
package com.mivara.homemerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mivara.homemerchant.util.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs with the manifest's application class, so App.onCreate has set App.settings.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPrefsTest {
    private static final String URL = "https://api.example/apiv1/finance/get-my-balance";

    private static UserPrefs reopened() {
        return new UserPrefs(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loginStateSurvivesANewInstance() {
        App.settings.setUid("15");
        App.settings.setRoleId("2");
        App.settings.setLoggedIn(true);

        UserPrefs prefs = reopened();
        assertTrue(prefs.isLoggedIn());
        assertEquals("15", prefs.getUid());
        assertEquals("2", prefs.getRoleId());

        App.settings.setLoggedIn(false);
        assertFalse(reopened().isLoggedIn());
    }

    @Test
    public void rulesFlagSurvivesANewInstance() {
        assertFalse(App.settings.isServiceShown());
        App.settings.setServiceShown(true);
        assertTrue(reopened().isServiceShown());
    }

    @Test
    public void firstLaunchEndsOnceTheVersionCodeIsSaved() {
        // A fresh install reports that an update is needed; once 31 is saved, the reopened
        // instance reports none for this build.
        assertTrue(App.settings.needsUpdate(RuntimeEnvironment.getApplication()));
        App.settings.setVersionCode("31");
        assertFalse(reopened().needsUpdate(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void cacheIsKeptPerUserAndSurvivesANewInstance() {
        App.settings.setRoleId("2");
        App.settings.setUid("15");
        App.settings.saveUserObject(URL, "first", String.class);

        // Switching uid hides the first user's entry for the same URL and lets a second entry be
        // stored beside it.
        App.settings.setUid("16");
        assertNull(App.settings.getUserObject(URL, String.class));
        App.settings.saveUserObject(URL, "second", String.class);

        App.settings.setUid("15");
        assertEquals("first", reopened().getUserObject(URL, String.class));
        App.settings.setUid("16");
        assertEquals("second", reopened().getUserObject(URL, String.class));
    }

    @Test
    public void clearCacheDropsCachedResponsesButKeepsTheLogin() {
        App.settings.setRoleId("3");
        App.settings.setUid("7");
        App.settings.setLoggedIn(true);
        App.settings.saveUserObject(URL, "cached", String.class);

        // Cached responses go, but the login flag must stay, so the user is still signed in
        // afterwards.
        App.settings.clearCache();

        UserPrefs prefs = reopened();
        assertNull(prefs.getUserObject(URL, String.class));
        assertTrue(prefs.isLoggedIn());
    }
}
