package com.mivara.homemerchant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.webkit.WebView;

import java.lang.reflect.Field;

/**
 * The app's WebView.
 */
public class DyjWebView extends WebView {

    public DyjWebView(Context context) {
        super(context);
    }

    public DyjWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Older WebViews keep a static config callback holding the window manager of the first
     * activity that made one, which leaks that activity. This points it at the given window
     * manager (the application's before use, null on destroy). WebViews without that field are
     * left alone.
     */
    public static void setConfigCallback(WindowManager windowManager) {
        try {
            Field field = WebView.class.getDeclaredField("mWebViewCore");
            field = field.getType().getDeclaredField("mBrowserFrame");
            field = field.getType().getDeclaredField("sConfigCallback");
            field.setAccessible(true);
            Object configCallback = field.get(null);
            if (configCallback == null) {
                return;
            }
            field = field.getType().getDeclaredField("mWindowManager");
            field.setAccessible(true);
            field.set(configCallback, windowManager);
        } catch (Exception e) {
            // not an old WebView: nothing to fix
        }
    }
}
