/*
 * Extends the image loader's fade-in displayer. Each constructor hands a fade duration to
 * FadeInBitmapDisplayer, and some also set cacheDelay. display delegates straight to the parent. A
 * static helper separately runs one shared transparent-to-opaque alpha animation, with a
 * decelerating curve, on any view.
 */
package com.mivara.homemerchant.util;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

public class FadeDisplayer extends com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer {
    /**
     * A single static instance is used by every startFadeAnimation call, so each call resets its
     * duration and interpolator for all views.
     */
    private static AlphaAnimation fadeAnimation  = new AlphaAnimation(0, 1);
    private              long                    cacheDelay;
    private              com.nostra13.universalimageloader.core.ImageLoader             imageLoader  = com.nostra13.universalimageloader.core.ImageLoader.getInstance();


    public FadeDisplayer(int durationMillis, long cacheDelay) {
        super(durationMillis);
        this.cacheDelay = cacheDelay;
    }

    public FadeDisplayer(long cacheDelay) {
        // A zero duration is passed to the parent fade.
        super(0);
        this.cacheDelay = cacheDelay;
    }

    /**
     * The second int is not used (FadeInBitmapDisplayer takes only the duration), and the long is kept as cacheDelay.
     */
    public FadeDisplayer(int durationMillis, int cacheDelay, long cacheDelay1) {
        // Only durationMillis reaches the parent; cacheDelay1 becomes the stored delay.
        super(durationMillis);
        this.cacheDelay = cacheDelay1;
    }

    /**
     * The second int is not used (FadeInBitmapDisplayer takes only the duration), and cacheDelay stays 0.
     */
    public FadeDisplayer(int durationMillis, int cacheDelay) {
        // cacheDelay keeps its default of 0 here.
        super(durationMillis);
    }

    public FadeDisplayer(int durationMillis) {
        super(durationMillis);
    }

    /**
     * delay is used as the animation's duration, not as a start offset; a null view returns at
     * once.
     */
    public static void startFadeAnimation(View v, long delay) {
        if (v == null)
            return;
        fadeAnimation.setDuration(delay);
        fadeAnimation.setInterpolator(new DecelerateInterpolator());
        v.startAnimation(fadeAnimation);
    }


    @Override
    public void display(Bitmap bitmap, com.nostra13.universalimageloader.core.imageaware.ImageAware imageAware, com.nostra13.universalimageloader.core.assist.LoadedFrom loadedFrom) {
        // The bitmap is shown through FadeInBitmapDisplayer with the duration given to super.
        super.display(bitmap, imageAware, loadedFrom);
    }
}
