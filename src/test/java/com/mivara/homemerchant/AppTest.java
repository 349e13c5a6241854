/*
 * Checks that Robolectric created the manifest's application class and that its startup filled
 * every static field the screens rely on, with a positive screen size and positive thread and
 * retry settings.
 */
package com.mivara.homemerchant;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mivara.homemerchant.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A fresh start creates the manifest's App, which sets the app-wide state before any screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void startSetsTheAppWideState() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // Each listed static must be non-null; a new app-wide field is only checked once it is
        // added to this array.
        for (Object member : new Object[] {App.settings, BaseApplication.httpUtils, App.fontFallback, App.fontArial,
                App.loadImageOptions, App.contentImageOptions, App.ownImageOptions, App.serviceImageOptions,
                App.photoDir, App.updateDir, App.mapKey}) {
            assertNotNull(member);
        }
        assertTrue(App.screenWidth > 0 && App.screenHeight > 0);
        assertTrue(App.threadCount > 0 && App.maxRetry > 0 && App.retryDelay > 0);
    }
}
