package com.mivara.homemerchant.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MapProbeTest {
    @Rule public TestServer server = new TestServer();

    @Test
    public void probe() throws Exception {
        MapActivity a = Robolectric.buildActivity(MapActivity.class).setup().get();
        MapView mv = a.findViewById(R.id.map);
        AMap map = mv.getMap();
        System.out.println("PROBE camera " + map.getCameraPosition());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(30.2871); l.setLongitude(120.1237); l.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(l);
        for (int i = 0; i < 50; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(100); }
        System.out.println("PROBE camera2 " + map.getCameraPosition());
        java.lang.reflect.Field f = MapActivity.class.getDeclaredField("locatedOnce"); f.setAccessible(true);
        System.out.println("PROBE located " + f.get(a));
    }
}
