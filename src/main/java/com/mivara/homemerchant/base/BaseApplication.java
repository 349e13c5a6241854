/*
 * Holds process-wide statics; httpUtils is read by BaseActivity.finish, and onCreate adds nothing
 * beyond Application.
 */
package com.mivara.homemerchant.base;

import android.app.Application;

import com.mivara.homemerchant.util.HttpUtilsEx;

public class BaseApplication extends Application {
    public static HttpUtilsEx httpUtils;
    public static boolean initialized = false;
    public static int visibleCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
