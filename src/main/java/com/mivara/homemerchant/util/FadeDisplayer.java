package com.mivara.homemerchant.util;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

public class FadeDisplayer extends c.g.a.b.l.c_2 {
    /**
     * One animation shared by every view. startFadeAnimation changes its duration for all views
     * that are using it.
     */
    private static AlphaAnimation fadeAnimation  = new AlphaAnimation(0, 1);
    private              long                    cacheDelay;
    private              c.g.a.b.d_2             imageLoader  = c.g.a.b.d_2.v();


    public FadeDisplayer(int durationMillis, long cacheDelay) {
        super(durationMillis);
        this.cacheDelay = cacheDelay;
    }

    public FadeDisplayer(long cacheDelay) {
        super(0);
        this.cacheDelay = cacheDelay;
    }

    /**
     * The second int goes to the superclass, and the long is kept as cacheDelay.
     */
    public FadeDisplayer(int durationMillis, int cacheDelay, long cacheDelay1) {
        super(durationMillis, cacheDelay);
        this.cacheDelay = cacheDelay1;
    }

    /**
     * The second int goes to the superclass, and cacheDelay stays 0.
     */
    public FadeDisplayer(int durationMillis, int cacheDelay) {
        super(durationMillis, cacheDelay);
    }

    public FadeDisplayer(int durationMillis) {
        super(durationMillis);
    }

    /**
     * delay is used as the fade duration in milliseconds. A null view is ignored.
     */
    public static void startFadeAnimation(View v, long delay) {
        if (v == null)
            return;
        fadeAnimation.setDuration(delay);
        fadeAnimation.setInterpolator(new DecelerateInterpolator());
        v.startAnimation(fadeAnimation);
    }


    @Override
    public void a(Bitmap bitmap, c.g.a.b.n.a_2 imageAware, c.g.a.b.j.f_2 loadedFrom) {
        super.a(bitmap, imageAware, loadedFrom);
    }
}
