/*
 * Reads every activity declared in the manifest from the package manager and builds each one
 * through setup, with a signed-in user and the extras its callers would pass. A screen fails when
 * it throws or when its content view is missing or not shown. Failures are gathered instead of
 * stopping at the first, printed, and asserted empty at the end, so one run reports every broken
 * screen.
 */
package com.mivara.homemerchant;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.mivara.homemerchant.data.AnnouceData;
import com.mivara.homemerchant.data.DataIssue;
import com.mivara.homemerchant.data.DataPhoto;
import com.mivara.homemerchant.data.DataPhotoView;
import com.mivara.homemerchant.data.FundData;
import com.mivara.homemerchant.data.PhotoChooseData;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every activity of the manifest is created, started and resumed, and shows its layout.
 */
@RunWith(RobolectricTestRunner.class)
public class ManifestActivitiesTest {
    /** The screens' requests go to the stand-in server, which also sets a Wi-Fi network. */
    @Rule
    public TestServer server = new TestServer();

    /** The extras that each screen's callers pass. */
    private static void putCallersExtras(Intent intent, String name) {
        // Matches on the simple class name, so an activity's package does not matter; any screen
        // not listed here gets no extras at all.
        String screen = name.substring(name.lastIndexOf('.') + 1);
        DataPhoto photos = new DataPhoto();
        // Shared by the two photo screens, which both receive a limit of three photos.
        photos.setMaxPhotoNum(3);
        if (screen.equals("ArticleActivity")) {
            AnnouceData list = new AnnouceData();
            list.data = new ArrayList<AnnouceData>(Arrays.asList(new AnnouceData()));
            intent.putExtra("data", list).putExtra("page", 0);
        } else if (screen.equals("CashActivity") || screen.equals("FundDetailActivity")) {
            // A fund record with every amount field filled, turned into FundData by Gson.
            intent.putExtra("data", new Gson().fromJson("{id:'7',sn:'SN7',statusv2:3,review_amount:'100.00',"
                    + "charge_amount:'100.00',paid_amount:'100.00',withdraw_amount:'100.00',username:'zhang_owner'}", FundData.class));
        } else if (screen.equals("DecorateOrderActivity")) {
            intent.putExtra("company_uid", "101").putExtra("order_type", "3").putExtra("order_uniqid", "240410100002");
        } else if (screen.equals("ImagePagerActivity")) {
            intent.putExtra("image_urls", "http://127.0.0.1/a.jpg,http://127.0.0.1/b.jpg");
        } else if (screen.equals("IssueTopicActivity")) {
            intent.putExtra("issue_type", DataIssue.newIssue("homerec_type", null, null));
        } else if (screen.equals("LocationInfoActivity")) {
            intent.putExtra("location", "116.39,39.9").putExtra("location_title", "Park")
                    .putExtra("location_detail", "1 Park Road");
        } else if (screen.equals("PreViewActivity")) {
            photos.setImageLists(new ArrayList<PhotoChooseData>(Arrays.asList(new PhotoChooseData("/sdcard/a.jpg", true))));
            intent.putExtra("DataPhotoDatas", photos);
        } else if (screen.equals("PhotoChooseActivity")) {
            intent.putExtra("DataPhotoDatas", photos);
        } else if (screen.equals("PhotoViewActivity")) {
            DataPhotoView view = new DataPhotoView();
            view.setImageLists(new ArrayList<String>(Arrays.asList("http://127.0.0.1/a.jpg")));
            intent.putExtra("DataPhotoViewDatas", view);
        } else if (screen.equals("ShowImageActivity")) {
            intent.putExtra("bitmap", new byte[] {0});
        }
    }

    @Test
    public void everyActivityOpens() throws Exception {
        // Marks the rules as already shown for the whole loop.
        App.settings.setServiceShown(true);
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> failed = new ArrayList<String>();
        for (ActivityInfo info : activities) {
            // Reset on every pass so each screen starts signed in as uid 101 with role 3, whatever
            // the screen before it changed in the shared settings.
            App.settings.setUid("101");
            App.settings.setRoleId("3");
            App.settings.setLoggedIn(true);
            // Throwable rather than Exception, so errors and assertion failures raised while
            // building a screen are recorded too.
            try {
                Intent intent = new Intent().setClassName(info.packageName, info.name);
                putCallersExtras(intent, info.name);
                Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent)
                        .setup().get();
                View content = activity.findViewById(android.R.id.content);
                // isShown also requires every ancestor of the content frame to be visible.
                if (content == null || !content.isShown()) {
                    failed.add(info.name + ": no content");
                }
            } catch (Throwable e) {
                // Walks to the innermost cause, then takes its first stack frame under the app's
                // package prefix to place the failure in app code; at stays null if no such frame
                // exists.
                Throwable c = e;
                while (c.getCause() != null) c = c.getCause();
                StackTraceElement at = null;
                for (StackTraceElement s : c.getStackTrace()) {
                    if (s.getClassName().startsWith("com.mivara")) { at = s; break; }
                }
                failed.add(info.name + ": " + c + " at " + at);
            }
        }
        // Printed in every case, including an empty list.
        System.out.println("FAILED:\n" + String.join("\n", failed));
        assertTrue(failed.toString(), failed.isEmpty());
    }
}
