// Stand-in for the location SDK's AMapLocationClientOption (com.amap.api:location): the mode picks the Android
// location providers the client listens to.
package com.amap.api.location;

import android.location.LocationManager;

public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.locationMode = mode;
        return this;
    }

    String[] providers() {
        switch (locationMode) {
            case Battery_Saving:
                return new String[] {LocationManager.NETWORK_PROVIDER};
            case Device_Sensors:
                return new String[] {LocationManager.GPS_PROVIDER};
            default:
                return new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        }
    }
}
