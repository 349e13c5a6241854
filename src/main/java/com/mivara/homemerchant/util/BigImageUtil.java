package com.mivara.homemerchant.util;

import android.graphics.Bitmap;
import android.view.View;

import com.mivara.homemerchant.App;

import java.io.FileInputStream;

import uk.co.senab.photoview.PhotoView;

/**
 * 大图加载：在后台线程按屏幕尺寸采样解码，再回到界面线程显示
 */
public class BigImageUtil {

    public interface BigImageListener {
        void onStarted(View view);

        void onBitmapReady(View view, Bitmap bitmap);

        void onFinished(View view);
    }

    /**
     * onStarted runs at once; onBitmapReady (only for a decoded bitmap) and then onFinished run on
     * the view's thread once decoding ends. The bounds are read from path and the pixels from input.
     */
    public static void loadLargeImage(final PhotoView view, final FileInputStream input, final String path,
                                      final BigImageListener listener) {
        listener.onStarted(view);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = BitmapUtils.decodeStream(path, input, App.screenWidth, App.screenHeight,
                        BitmapUtils.ScaleType.FIT);
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            listener.onBitmapReady(view, bitmap);
                        }
                        listener.onFinished(view);
                    }
                });
            }
        }).start();
    }
}
