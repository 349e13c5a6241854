/*
 * Applies a typeface or a paint setting to groups of TextViews, using font objects held in static
 * fields of App. Each loop sits inside one try block. A null array or element therefore stops the
 * loop at that item: views before it keep the change and the rest are skipped.
 */
package com.mivara.homemerchant.util;

import android.widget.TextView;

import com.mivara.homemerchant.App;

public class TextStyleUtils {
    public static void applyAppFont(TextView[] items) {
        try {
            for (TextView item : items) {
                item.setTypeface(App.fontArial);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applyBold(TextView... items) {
        try {
            for (TextView item : items) {
                item.getPaint().setFakeBoldText(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applyAltFont(TextView... items) {
        try {
            for (TextView item : items) {
                item.setTypeface(App.fontFallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A skew of -0.25 slants the glyphs horizontally, so the text leans to the right like an
     * oblique style.
     */
    public static void applySkew(TextView[] items) {
        try {
            for (TextView item : items) {
                item.getPaint().setTextSkewX(-0.25f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
