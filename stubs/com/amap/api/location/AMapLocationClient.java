// Stand-in for the location SDK's AMapLocationClient (com.amap.api:location), which locates through its own service
// and the location hardware: this one answers from Android's LocationManager, listening to the providers of the
// option's mode. A last known fix is given at once; while none of the providers is on, error 13 (no network and
// GPS unavailable) is reported every interval, as the SDK does.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static final long INTERVAL = 2000L;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private final LocationListener fixes = new LocationListener() {
        public void onLocationChanged(Location location) {
            deliver(new AMapLocation(location));
        }
    };
    private final Runnable check = new Runnable() {
        public void run() {
            Location last = null;
            boolean on = false;
            for (String provider : option.providers()) {
                if (manager.isProviderEnabled(provider)) {
                    on = true;
                    Location known = manager.getLastKnownLocation(provider);
                    if (known != null && (last == null || known.getTime() > last.getTime())) {
                        last = known;
                    }
                }
            }
            if (!on) {
                AMapLocation error = new AMapLocation("lbs");
                error.setErrorCode(13);
                error.setErrorInfo("no network and GPS unavailable");
                deliver(error);
                handler.postDelayed(this, INTERVAL);
            } else if (last != null) {
                deliver(new AMapLocation(last));
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        stopLocation();
        for (String provider : option.providers()) {
            manager.requestLocationUpdates(provider, INTERVAL, 0f, fixes, Looper.getMainLooper());
        }
        handler.post(check);
    }

    public void stopLocation() {
        manager.removeUpdates(fixes);
        handler.removeCallbacks(check);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver(AMapLocation location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
