/*
 * Works out how a bitmap maps onto a target canvas and decodes image files at reduced resolution
 * to save memory. decodeFile and decodeStream first read only the image bounds, pass them to
 * computeSampleSize, then decode pixels in RGB_565 through decodeFileWithOptions or
 * decodeStreamWithOptions. scaleBitmap pairs getCropRect (which source region to take) with
 * getFitRect (how big the output is) and draws one into the other. FIT keeps the whole image at
 * its aspect ratio; CROP fills the canvas and trims the overflow around the centre.
 */
package com.mivara.homemerchant.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片缩放处理工具类
 * 先解码尺寸再按采样率解码 防止内存溢出
 */
public class BitmapUtils {


    /**
     * 根据不同的适配方式获取适配矩阵
     *
     * @param bitmapWidth  图片宽度
     * @param bitmapHeight 图片高度
     * @param canvasWidth  画布宽度
     * @param canvasHeight 画布高度
     * @param scaleType    类型
     * @return Rect 适配矩阵
     */
    public static Rect getFitRect(int bitmapWidth, int bitmapHeight, int canvasWidth, int canvasHeight, ScaleType scaleType) {
        // The FIT rectangle sits at the origin rather than centred, and its size scales the
        // limiting side to the canvas. For example, a 4000x3000 bitmap on a 1080x1920 canvas has
        // ratio 1.33 > 0.56, giving w = 1080 and h = 810. Any other type returns the full canvas.
        int l, t, w, h;
        Rect rect;
        if (scaleType == ScaleType.FIT) {
            float bitmapAspectRatio = (float) bitmapWidth / bitmapHeight;
            float canvasAspectRatio = (float) canvasWidth / canvasHeight;
            if (bitmapAspectRatio > canvasAspectRatio) {
                w = canvasWidth;
                h = (int) (w / bitmapAspectRatio);
            } else {
                h = canvasHeight;
                w = (int) (h * bitmapAspectRatio);
            }
            l = t = 0;
            rect = new Rect(l, t, w, h);
        } else {
            l = t = 0;
            w = canvasWidth;
            h = canvasHeight;
            rect = new Rect(l, t, w, h);
        }
        return rect;
    }

    /**
     * Picks the integer downscale factor along the side that governs the final size: for FIT the
     * side that reaches the canvas edge, for CROP the other one. FIT 4000x3000 into 1080x1920
     * gives 4000 / 1080 = 3. An image smaller than the canvas yields 0, which the decoder treats
     * as 1; a zero divisor throws ArithmeticException, which is caught and yields 0.
     */
    public static int computeSampleSize(int bitmapWidth, int bitmapHeight, int canvasWidth, int canvasHeight, ScaleType scaleType) {
        try {
            if (scaleType == ScaleType.FIT) {
                float bitmapAspectRatio = (float) bitmapWidth / bitmapHeight;
                float canvasAspectRatio = (float) canvasWidth / canvasHeight;
                if (bitmapAspectRatio > canvasAspectRatio) {
                    return bitmapWidth / canvasWidth;
                } else {
                    return bitmapHeight / canvasHeight;
                }
            } else {
                float bitmapAspectRatio = (float) bitmapWidth / bitmapHeight;
                float canvasAspectRatio = (float) canvasWidth / canvasHeight;
                if (bitmapAspectRatio > canvasAspectRatio) {
                    return bitmapHeight / canvasHeight;
                } else {
                    return bitmapWidth / canvasWidth;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 获取裁剪矩阵,该矩阵决定图片裁剪的位置
     *
     * @param bitmapWidth  图片宽度
     * @param bitmapHeight 图片高度
     * @param canvasWidth  画布宽度
     * @param canvasHeight 画布高度
     * @param scaleType    类型
     * @return Rect 适配矩阵
     */
    public static Rect getCropRect(int bitmapWidth, int bitmapHeight, int canvasWidth, int canvasHeight, ScaleType scaleType) {
        Rect rect;
        int l, t, w, h;
        // For CROP the source region takes the canvas's aspect ratio and is centred on the
        // overflowing side. For example, 4000x3000 for a 1080x1920 canvas gives w = 1687 and l =
        // 1156, so columns 1156 to 2843 are kept. Other types use the whole bitmap.
        if (scaleType == ScaleType.CROP) {
            float bitmapAspectRatio = (float) bitmapWidth / bitmapHeight;
            float canvasAspectRatio = (float) canvasWidth / canvasHeight;
            if (bitmapAspectRatio > canvasAspectRatio) {
                w = (int) (bitmapHeight * canvasAspectRatio);
                h = bitmapHeight;
                l = (bitmapWidth - w) / 2;
                t = 0;
                rect = new Rect(l, t, l + w, t + h);
            } else {
                w = bitmapWidth;
                h = (int) (bitmapWidth / canvasAspectRatio);
                l = 0;
                t = (bitmapHeight - h) / 2;
                rect = new Rect(l, t, l + w, t + h);
            }
        } else {
            l = t = 0;
            w = bitmapWidth;
            h = bitmapHeight;
            rect = new Rect(l, t, w, h);
        }
        return rect;
    }

    /**
     * The output takes fitRect's size in ARGB_8888, so FIT yields the whole image scaled down and
     * CROP yields a canvas-sized image of the centred crop. The filter flag smooths the resample,
     * and the input bitmap is left as it is.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int canvasWidth, int canvasHeight, ScaleType scaleType) {
        Bitmap scaledBitmap = null;
        if (bitmap == null) {
            return null;
        }
        Rect cropRect = getCropRect(bitmap.getWidth(), bitmap.getHeight(), canvasWidth, canvasHeight, scaleType);
        Rect fitRect = getFitRect(bitmap.getWidth(), bitmap.getHeight(), canvasWidth, canvasHeight, scaleType);
        scaledBitmap = Bitmap.createBitmap(fitRect.width(), fitRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.drawBitmap(bitmap, cropRect, fitRect, new Paint(Paint.FILTER_BITMAP_FLAG));

        return scaledBitmap;
    }

    /**
     * 按解码选项从文件解码图片
     *
     * @param srcBitmap 解码失败时返回的图片
     * @param path      图片路径
     * @param options   图片解码选项
     * @return Bitmap 解码后的图片
     */
    public static Bitmap decodeFileWithOptions(Bitmap srcBitmap, String path, BitmapFactory.Options options) {
        // Returns srcBitmap unchanged when the file can't be opened or decoding throws, so the
        // caller's fallback passes straight through. Once opened, the stream is closed on every
        // path. inTempStorage gives the decoder a 12 KB scratch buffer.
        options.inDither = false;
        options.inPurgeable = true;
        options.inTempStorage = new byte[12 * 1024];
        File file = new File(path);
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (stream != null) {
            try {
                srcBitmap = BitmapFactory.decodeStream(stream, null, options);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return srcBitmap;
    }

    public static Bitmap decodeStreamWithOptions(InputStream in, Bitmap srcBitmap, String path, BitmapFactory.Options options) {
        options.inDither = false;
        options.inPurgeable = true;
        options.inTempStorage = new byte[12 * 1024];
        // The cast requires in to be a FileInputStream or null; any other InputStream type throws
        // ClassCastException here, before the null check. The stream is closed here after
        // decoding, so the caller must not reuse it.
        FileInputStream stream = (FileInputStream) in;
        if (stream != null) {
            try {
                srcBitmap = BitmapFactory.decodeStream(stream, null, options);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return srcBitmap;
    }

    /**
     * 对文件进行解码处理
     *
     * @param path         图片路径
     * @param reqWidth     请求宽度
     * @param reqHeight    请求高度
     * @param mBitmapScale 缩放类型
     * @return Bitmap
     */
    public static Bitmap decodeFile(String path, int reqWidth, int reqHeight, ScaleType mBitmapScale) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 不获取像素,只解码边信息
        // With inJustDecodeBounds set, this call returns null and only fills outWidth and
        // outHeight. That null becomes the fallback that decodeFileWithOptions returns on failure.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false; // 获取像素,不只解码边信息
        // RGB_565 uses 2 bytes per pixel instead of 4, halving memory at the cost of alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight, mBitmapScale);

        // 使用FileInputStream 来解码
        return decodeFileWithOptions(bitmap, path, options);
    }

    public static Bitmap decodeStream(String path, InputStream in, int reqWidth, int reqHeight, ScaleType mBitmapScale) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 不获取像素,只解码边信息
        // Bounds are read from the file at path while pixels come from in, so both must hold the
        // same image for the sample size to fit.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false; // 获取像素,不只解码边信息
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight, mBitmapScale);

        // 使用传入的输入流来解码
        return decodeStreamWithOptions(in, bitmap, path, options);
    }

    public enum ScaleType {
        CROP, // 非自适应 图片满铺整个画布 并裁剪超出部分
        FIT // 自适应 图片自适应铺满画布(保持原始比例)
    }

}
