/*
 * Turns an image into Base64 JPEG text. When a path is given it decodes the file at up to twice
 * the screen size; otherwise it uses the passed bitmap. It then compresses at a quality chosen by
 * the current network type (90 on Wi-Fi, 70 otherwise), recycles the bitmap and encodes the bytes.
 * Any failure, including a null bitmap, is swallowed and returns null.
 */
package com.mivara.homemerchant.util;

import android.graphics.Bitmap;
import android.util.Base64;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.activity.HomeActivity;
import com.mivara.homemerchant.service.NetWorkHelp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageEncoder {
    public static String compressToBase64(String imagePath, Bitmap bitmap, String myJpegPath) {
        if (imagePath != null && imagePath.length() > 0) {
            bitmap = decodeBitmap(imagePath);
        }
        ByteArrayOutputStream baos = null;
        String base64 = null;
        try {
            baos = new ByteArrayOutputStream();
            // 第二个参数是压缩质量（即0-100）；
            if (HomeActivity.networkState == NetWorkHelp.NetworkType.WIFI) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            }
            baos.flush();
            baos.close();
            byte[] bitmapBytes = baos.toByteArray();
            // The bitmap is recycled even when it came from the caller, so callers must not draw
            // it after this call.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            // Base64.DEFAULT inserts line breaks into the output.
            base64 = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
        } catch (Exception e) {

        } finally {
            try {
                baos.flush();
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return base64;
    }

    private static Bitmap decodeBitmap(String path) {
        Bitmap bmp = BitmapUtils.decodeFile(path, App.screenWidth * 2,
                App.screenHeight * 2, BitmapUtils.ScaleType.FIT);
        return bmp;
    }
}
