// Stand-in for the Umeng share SDK's UMShareAPI (com.umeng.socialize, not served by a registry): receives
// the activity results the app hands over and keeps them in UMShareAPI.activityResults.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class UMShareAPI {
    private static UMShareAPI instance;

    /** Every activity result handed over, oldest first. */
    public static final List<ActivityResult> activityResults = new ArrayList<>();

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        synchronized (activityResults) {
            activityResults.add(new ActivityResult(requestCode, resultCode, data));
        }
    }

    public static class ActivityResult {
        public final int requestCode;
        public final int resultCode;
        public final Intent data;

        ActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }
}
