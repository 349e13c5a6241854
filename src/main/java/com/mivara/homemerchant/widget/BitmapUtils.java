/*
 * Converts between Bitmap, Drawable, JPEG byte arrays and input streams, entirely in memory.
 * Encoding goes through Bitmap.compress into a ByteArrayOutputStream and decoding through
 * BitmapFactory. The Drawable helpers first rasterize with drawableToBitmap, and bytesToDrawable
 * decodes through decodeBytes. No method keeps state between calls.
 */
package com.mivara.homemerchant.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Quality 100 keeps the most detail, but JPEG has no alpha channel, so any transparency in bm
     * is not kept in the bytes.
     */
    public static byte[] toJpegBytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    public static InputStream toJpegStream(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return new ByteArrayInputStream(baos.toByteArray());
    }

    /**
     * quality goes straight to Bitmap.compress, which accepts values from 0 to 100.
     */
    public static InputStream toJpegStreamWithQuality(Bitmap bm, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        return new ByteArrayInputStream(baos.toByteArray());
    }

    public static InputStream bytesToStream(byte[] data) {
        return new ByteArrayInputStream(data);
    }

    /**
     * An empty array yields null without calling the decoder, and BitmapFactory also returns null
     * when the bytes are not a decodable image, so callers must handle null either way.
     */
    public static Bitmap decodeBytes(byte[] data) {
        Bitmap bmpDefaultPic = null;
        if (data.length != 0) {
            bmpDefaultPic = BitmapFactory.decodeByteArray(data, 0, data.length);
        } else {
            bmpDefaultPic = null;
        }

        return bmpDefaultPic;
    }

    public static Drawable bytesToDrawable(byte[] data) {
        Bitmap bm = decodeBytes(data);
        return bitmapToDrawable(bm);
    }

    public static byte[] drawableToBytes(Drawable drawable) {
        return toJpegBytes(drawableToBitmap(drawable));
    }

    public static InputStream drawableToStream(Drawable drawable) {
        return toJpegStream(drawableToBitmap(drawable));
    }

    public static Bitmap streamToBitmap(InputStream is) {
        return BitmapFactory.decodeStream(is);
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1. On any exception it prints the
     * stack trace and returns null instead of partial data. The stream is never closed here, so
     * the caller still owns is and must close it.
     */
    public static byte[] streamToBytes(InputStream is) {
        int length = 1024;
        byte[] data = new byte[length];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            int read;
            while ((read = is.read(data, 0, length)) != -1)
                baos.write(data, 0, read);
            return baos.toByteArray();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static Drawable streamToDrawable(InputStream is) {
        Bitmap bm = streamToBitmap(is);
        return bitmapToDrawable(bm);
    }

    public static Drawable bitmapToDrawable(Bitmap bm) {
        Drawable d = new BitmapDrawable(null, bm);
        // Bitmap -> Drawable
        return d;
    }

    /**
     * Paints d onto a new bitmap of its intrinsic size, using RGB_565 only when d reports OPAQUE
     * and ARGB_8888 otherwise so transparency survives. d must report a positive intrinsic width
     * and height, because Bitmap.createBitmap rejects sizes of zero or less; a ColorDrawable, for
     * example, reports -1.
     */
    public static Bitmap drawableToBitmap(Drawable d) {
        Bitmap bm = Bitmap.createBitmap(d.getIntrinsicWidth(),
                d.getIntrinsicHeight(),
                d.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bm);
        // draw paints into the drawable's bounds, so the bounds are set to cover the whole new
        // bitmap before drawing.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        d.draw(canvas);
        return bm;
    }
}
