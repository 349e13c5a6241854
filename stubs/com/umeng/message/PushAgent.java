// Stand-in for the Umeng push SDK's PushAgent (com.umeng.message; the push server is not rebuilt):
// registers this device locally by making a registration id once and keeping it in preferences.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;

    private final SharedPreferences prefs;

    private PushAgent(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /** Starts push for this launch: the device is registered on the first start. */
    public void onAppStart() {
        if (getRegistrationId().isEmpty()) {
            prefs.edit().putString("registration_id", UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    /** The registration id, or "" until the device is registered. */
    public String getRegistrationId() {
        return prefs.getString("registration_id", "");
    }
}
