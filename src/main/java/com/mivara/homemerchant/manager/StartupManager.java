package com.mivara.homemerchant.manager;

import android.app.Activity;

/**
 * Created by the start screen, which keeps it for its own lifetime. No other use of it shows in
 * the app.
 */
public class StartupManager {
    private final Activity activity;

    public StartupManager(Activity activity) {
        this.activity = activity;
    }
}
