// Stand-in for ImmersionBar 2.x (com.gyf.barlibrary, not served by a registry): sets the activity
// window's status bar colour and font shade.
package com.gyf.barlibrary;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

public class ImmersionBar {
    private static final Map<Activity, ImmersionBar> bars = new HashMap<>();

    private final Activity activity;
    private int statusBarColor;
    private boolean darkFont;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    /** One bar per activity, kept until destroy(). */
    public static ImmersionBar with(Activity activity) {
        ImmersionBar bar = bars.get(activity);
        if (bar == null) {
            bar = new ImmersionBar(activity);
            bars.put(activity, bar);
        }
        return bar;
    }

    public ImmersionBar statusBarColor(int statusBarColorRes) {
        statusBarColor = ContextCompat.getColor(activity, statusBarColorRes);
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean isDarkFont) {
        darkFont = isDarkFont;
        return this;
    }

    /** Lays the content under the status bar and paints the bar. */
    public void init() {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // Below Android M this stub drops the dark-font choice, whereas ImmersionBar also sets
        // dark status-bar text on MIUI and Flyme through their own system APIs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = darkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
        window.setStatusBarColor(statusBarColor);
    }

    public void destroy() {
        bars.remove(activity);
    }
}
