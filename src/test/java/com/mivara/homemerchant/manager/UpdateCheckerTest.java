/*
 * Robolectric tests of UpdateChecker as HomeActivity runs it, together with SettingActivity's
 * version row and PushTransActivity's download extra. Before each test the checker's static fields
 * are reset and the server's app_version object gets build 32, an update log and APK as its
 * download. Some tests then change that object before starting a screen. A download is detected
 * through the shadow DownloadManager, and HomeActivityTest.settle runs after every test.
 */
package com.mivara.homemerchant.manager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mivara.homemerchant.*;
import com.mivara.homemerchant.activity.HomeActivityTest;
import com.mivara.homemerchant.activity.PushTransActivity;
import com.mivara.homemerchant.activity.SettingActivity;
import com.mivara.homemerchant.widget.UpdateDialog;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/**
 * The update Home offers on resume, and the download a push asks for (PushTransActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    @Rule
    public TestServer server = new TestServer();

    /**
     * The URL both the server's app_version and the push intent give for the download.
     */
    static final String APK = "http://downloads.example/app-1.6.5.apk";

    @Before
    public void newerBuildOnTheServer() throws Exception {
        // the checker keeps its state in static fields, which outlive an earlier test's screens
        ReflectionHelpers.setStaticField(UpdateChecker.class, "requesting", false);
        // A stored update or dialog from another test would otherwise be shown again.
        ReflectionHelpers.setStaticField(UpdateChecker.class, "updateData", null);
        ReflectionHelpers.setStaticField(UpdateChecker.class, "updateDialog", null);
        JsonObject version = HomeActivityTest.data(server).getAsJsonObject("app_version");
        // Build 32 is the build the tests expect to be offered.
        version.addProperty("new_build", "32");
        version.addProperty("update_log", "新增资料编辑。");
        version.addProperty("update_path", APK);
    }

    @After
    public void noRequestsLeft() throws Exception {
        // Lets outstanding work finish before the next test resets the statics.
        HomeActivityTest.settle();
    }

    static String downloaded() {
        ShadowDownloadManager dm = shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
        // Looks at request ids 0 to 9 and returns the URI of the first one found, or null when
        // none was enqueued.
        for (long id = 0; id < 10; id++) {
            if (dm.getRequest(id) != null) return shadowOf(dm.getRequest(id)).getUri().toString();
        }
        return null;
    }

    static void home() throws Exception {
        // Starts and sets up HomeActivity, then waits until the checker has stopped requesting or
        // its dialog is showing.
        HomeActivityTest.home(null).setup();
        TestServer.await(() -> !(Boolean) ReflectionHelpers.getStaticField(UpdateChecker.class, "requesting")
                || ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aNewerBuildIsOfferedWithoutSkippingAndDownloaded() throws Exception {
        home();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog && dialog.isShowing());
        assertEquals("新增资料编辑。", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        dialog.onBackPressed();
        // The back key does not close the offer.
        assertTrue(dialog.isShowing());
        // The exit button starts the download.
        dialog.findViewById(R.id.exit).performClick();
        assertEquals(APK, downloaded());
    }

    @Test
    public void aCancelledBuildIsNotOfferedOnTheNextStartButSettingsStillOffersIt() throws Exception {
        home();
        Dialog offered = ShadowDialog.getLatestDialog();
        // Cancelling marks this build as declined.
        offered.findViewById(R.id.cancel).performClick();
        home();
        // The second start shows no new dialog: the latest is still the cancelled one.
        assertSame(offered, ShadowDialog.getLatestDialog());
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The version row checks again and offers the declined build.
        setting.findViewById(R.id.version).performClick();
        TestServer.await(() -> ShadowDialog.getLatestDialog() != offered);
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aBuildWithoutADownloadIsNotOfferedAndLaterChecksStillAnswer() throws Exception {
        // An empty download path means no offer.
        HomeActivityTest.data(server).getAsJsonObject("app_version").addProperty("update_path", "");
        home();
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.version).performClick();
        // Waits for the progress animation to hide, which marks the check as answered, before
        // reading the toast.
        TestServer.await(() -> !setting.findViewById(R.id.anim_view).isShown());
        assertEquals("没有更新", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aForcedBuildOffersOnlyTheUpdate() throws Exception {
        // A require_level of 1 forces the update, so the cancel button is gone.
        HomeActivityTest.data(server).getAsJsonObject("app_version").addProperty("require_level", "1");
        home();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog && dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel).getVisibility());
    }

    @Test
    public void aPushedUpdateAsksThenDownloads() {
        // The download URL arrives as the downloadUrlKey extra.
        PushTransActivity activity = Robolectric.buildActivity(PushTransActivity.class,
                new Intent().putExtra(PushTransActivity.downloadUrlKey, APK)).setup().get();
        // Confirming the dialog enqueues the download, shows a downloading toast and finishes the
        // activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        assertEquals(APK, downloaded());
        assertEquals("正在下载...", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
