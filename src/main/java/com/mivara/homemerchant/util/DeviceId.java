/*
 * Resolves one device id per process into a static field. The first constructor call reuses the
 * UUID stored in App.settings, or obtains one from DeviceUuid and stores it. It then copies the id
 * to App.deviceId, and later instances only read the cached value.
 */
package com.mivara.homemerchant.util;

import android.content.Context;
import android.text.TextUtils;

import com.mivara.homemerchant.App;

import java.util.UUID;

public class DeviceId {
    protected final static String PREF_FILE_NAME = "device_id.xml";
    protected final static String PREF_KEY = "device_id";
    protected static String deviceId;

    public DeviceId(Context context) {
        // The null test is repeated under the class lock so that concurrent first calls resolve
        // and store the id only once.
        if (deviceId == null) {
            synchronized (DeviceId.class) {
                if (deviceId == null) {
                    // Reuse the stored id if there is one, otherwise generate and store a new one
                    String deviceid = App.settings.getUuid();
                    if (!TextUtils.isEmpty(deviceid)) {
                        // Parsing and re-printing gives the canonical lowercase UUID form; a
                        // stored value not in UUID form makes fromString throw
                        // IllegalArgumentException.
                        deviceId = UUID.fromString(deviceid).toString();
                    } else {
                        deviceId = com.deviceid.DeviceUuid.get(context);
                        App.settings.setUuid(deviceId);
                    }

                    App.deviceId = deviceId;
                }
            }
        }
    }

    public String getDeviceId() {
        return deviceId;
    }
}
