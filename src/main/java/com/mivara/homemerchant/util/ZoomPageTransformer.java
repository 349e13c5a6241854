package com.mivara.homemerchant.util;

import android.annotation.TargetApi;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The page at or left of centre stays full size. The page arriving from the right stays in place
 * while it fades and shrinks. For example, position 0.5 gives alpha 0.5 and scale 0.75 + 0.25 ×
 * 0.5 = 0.875.
 */
public class ZoomPageTransformer implements ViewPager.PageTransformer {
    private static float MIN_SCALE = 0.75f;

    @Override
    @TargetApi(11)
    public void transformPage(View view, float position) {

        int pageWidth = view.getWidth();

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);

        } else if (position <= 0) { // [-1,0]
            // Keep the page at its default position and size
            view.setAlpha(1);
            // Pages are reused across positions, so the translation and scale left from the (0,1]
            // branch have to be reset here.
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);

        } else if (position <= 1) { // (0,1]
            // Fade the page out.
            view.setAlpha(1 - position);

            // Counteract the default slide transition
            view.setTranslationX(pageWidth * -position);

            // Scale the page down (between MIN_SCALE and 1)
            float scaleFactor = MIN_SCALE
                    + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }
}
