/*
 * Opens LocationInfoActivity the way tapping a location message in the chat does, then checks its
 * labels, camera, pin, own position and the navigation chooser. The message pulled for user 201
 * carries a link built by AppUtil.buildChatLinkFull from a "longitude,latitude" string and a
 * "name,address" title. The own position comes from a simulated GPS fix via
 * MapActivityTest.locate. The navigation outcome depends on whether the app's package is installed
 * in the shadow package manager.
 */
package com.mivara.homemerchant.activity;

import static com.mivara.homemerchant.activity.MapActivityTest.assertAt;
import static com.mivara.homemerchant.activity.MapActivityTest.chat;
import static com.mivara.homemerchant.activity.MapActivityTest.list;
import static com.mivara.homemerchant.activity.MapActivityTest.locate;
import static com.mivara.homemerchant.activity.MapActivityTest.map;
import static com.mivara.homemerchant.fragment.ChatFragmentTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.TestServer;
import com.mivara.homemerchant.util.AppUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * LocationInfoActivity as a location message in the chat opens it, with the device located by Android's location
 * service.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationInfoActivityTest {
    /**
     * Each test gets its own TestServer through this rule field.
     */
    @Rule
    public TestServer server = new TestServer();

    /** The place 201 shared in the chat, opened from its message and shown after the first fix. */
    private LocationInfoActivity openSharedPlace() throws Exception {
        ChatMessageActivityTest.pull("201", "1", "101", "3",
                AppUtil.buildChatLinkFull("120.1301,30.2826", "文三路地铁站,浙江省杭州市西湖区文三路", null, 3, false));
        ChatMessageActivity chat = chat();
        // Three rows are expected, and the pulled location message is the last, at adapter
        // position 2.
        TestServer.await(() -> shown(chat).size() == 3);
        list(chat, R.id.listview).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rl_left_img).performClick();
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(LocationInfoActivity.class.getName(), intent.getComponent().getClassName());
        LocationInfoActivity info = Robolectric.buildActivity(LocationInfoActivity.class, intent).setup().get();
        // The fix is simulated only after setup, so the activity's location listener is already
        // registered to receive it.
        locate(30.2871, 120.1237);
        return info;
    }

    private static void choose(String navigationApp) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT finds dialog views whose text contains the given label, and the
        // first match is clicked; if nothing matches, get(0) throws.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, navigationApp, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void aSharedPlaceIsShownAndNavigatedToWithTheInstalledApp() throws Exception {
        LocationInfoActivity info = openSharedPlace();
        // The title's text before the comma becomes the name, and the rest becomes the detail
        // line.
        assertEquals("文三路地铁站", ((TextView) info.findViewById(R.id.tv_location)).getText().toString());
        assertEquals("浙江省杭州市西湖区文三路", ((TextView) info.findViewById(R.id.tv_detail_location)).getText().toString());
        // the place's pin in the middle, the own position from the fix
        assertAt(30.2826, 120.1301, map(info).getCameraPosition().target);
        // The place's pin is the first screen marker; the own position is reported separately by
        // getMyLocation.
        assertAt(30.2826, 120.1301, map(info).getMapScreenMarkers().get(0).getPosition());
        assertAt(30.2871, 120.1237, new LatLng(map(info).getMyLocation().getLatitude(), map(info).getMyLocation().getLongitude()));

        // Installing a PackageInfo with only this package name is enough for the activity to treat
        // the navigation app as present.
        PackageInfo navigationApp = new PackageInfo();
        navigationApp.packageName = "com.autonavi.minimap";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(navigationApp);
        info.findViewById(R.id.sbtn_navigation).performClick();
        choose("高德地图");
        Intent route = shadowOf(info).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", route.getPackage());
        // The route URI takes the fix (30.2871, 120.1237) as source and the shared place as
        // destination, with the address part as dname.
        assertEquals("androidamap://route?sourceApplication=DemoApp&slat=30.2871&slon=120.1237&sname=&dlat=30.2826&dlon=120.1301"
                + "&dname=浙江省杭州市西湖区文三路&dev=0&m=2&t=0", route.getData().toString());
    }

    @Test
    public void withoutTheNavigationAppTheUserIsAskedToInstallIt() throws Exception {
        LocationInfoActivity info = openSharedPlace();
        info.findViewById(R.id.sbtn_navigation).performClick();
        choose("百度地图");
        // When the chosen app is not installed, the user sees a toast and no activity is started.
        assertEquals("请安装第三方百度地图", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(info).getNextStartedActivity());
    }
}
