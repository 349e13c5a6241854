/*
 * Checks, in a Robolectric activity with native graphics, that ClipImageLayout.clip() returns a
 * square bitmap as wide as the 400-pixel layout less an inset on each side, and that the bitmap
 * holds only pixels of the source image.
 */
package com.mivara.homemerchant.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode gives Bitmap real pixel storage, so getPixel reads back the colour that
 * eraseColor wrote.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipImageLayoutTest {

    @Test
    public void clipReturnsTheImageInsideTheSquareFrame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClipImageLayout layout = new ClipImageLayout(activity);
        Bitmap image = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        layout.setImageBitmap(image);
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 400, 700);

        Bitmap clipped = layout.clip();

        // The expected side is the width less 20 dp on each side, each inset cut to whole pixels;
        // at a density of 1.0 this is 400 - 2 * 20 = 360.
        int frame = 400 - 2 * (int) (20 * activity.getResources().getDisplayMetrics().density);
        assertEquals(frame, clipped.getWidth());
        assertEquals(frame, clipped.getHeight());
        // The image starts scaled to cover the frame, so the frame holds only image pixels.
        assertEquals(Color.RED, clipped.getPixel(0, 0));
        assertEquals(Color.RED, clipped.getPixel(frame - 1, frame - 1));
    }
}
