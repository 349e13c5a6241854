// Stand-in for the location SDK's AMapLocation (com.amap.api:location): a fix from Android's location service with
// the SDK's error code. The address parts that the SDK's own service adds to a fix are read from the fix's extras
// (keys named as the getters: province, city, district, cityCode, address, poiName, aoiName).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private int errorCode;
    private String errorInfo = "success";

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getProvince() {
        return detail("province");
    }

    public String getCity() {
        return detail("city");
    }

    public String getDistrict() {
        return detail("district");
    }

    public String getCityCode() {
        return detail("cityCode");
    }

    public String getAddress() {
        return detail("address");
    }

    public String getPoiName() {
        return detail("poiName");
    }

    public String getAoiName() {
        return detail("aoiName");
    }

    private String detail(String key) {
        return getExtras() == null ? null : getExtras().getString(key);
    }
}
