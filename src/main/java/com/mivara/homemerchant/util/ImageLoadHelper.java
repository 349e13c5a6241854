package com.mivara.homemerchant.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoadHelper {
    /**
     * Delegates unchanged to loadResizedImage.
     */
    public static void loadImage(ImageView imageView, String url, int size, DisplayImageOptions options) {
        loadResizedImage(imageView, url, size, options);
    }

    public static void loadLocalOrUrl(ImageView imageView, String path, DisplayImageOptions options, boolean isLocal) {
        try {
            String uri = isLocal ? "file://" + path : path;
            ImageLoader.getInstance().displayImage(uri, imageView, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With size 200 the request is url + "?x-oss-process=image/resize,w_200". A null or empty URL
     * is passed on bare, so the loader gets the empty URI rather than a query string on its own.
     */
    public static void loadResizedImage(ImageView imageView, String url, int size, DisplayImageOptions options) {
        try {
            if (url == null || url.equals("")) {
                ImageLoader.getInstance().displayImage(url, imageView, options);
                return;
            }
            ImageLoader.getInstance().displayImage(url + "?x-oss-process=image/resize,w_" + size, imageView, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as loadResizedImage, but the listener gets loading events, in the empty-URI case too.
     */
    public static void loadResizedImageWithListener(ImageView imageView, String url, int size, DisplayImageOptions options, ImageLoadingListener listener) {
        try {
            if (url == null || url.equals("")) {
                ImageLoader.getInstance().displayImage(url, imageView, options, listener);
                return;
            }
            ImageLoader.getInstance().displayImage(url + "?x-oss-process=image/resize,w_" + size, imageView, options, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Local files and empty URLs skip resizing; only a non-empty remote URL gets the width suffix.
     */
    public static void loadImageOrFile(ImageView imageView, String url, int size, DisplayImageOptions options, ImageLoadingListener listener, boolean isLocal) {
        try {
            String uri;
            if (url == null || url.equals("") || isLocal) {
                uri = isLocal ? "file://" + url : url;
                ImageLoader.getInstance().displayImage(uri, imageView, options, listener);
                return;
            }
            ImageLoader.getInstance().displayImage(url + "?x-oss-process=image/resize,w_" + size, imageView, options, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadImageSimple(ImageView imageView, String url, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * Checks only the disk cache, under the exact resized key that loadResizedImage uses. size
     * must match the width used when loading, or the file is not found.
     */
    public static boolean isImageCached(String url, int size) {
        java.io.File file = ImageLoader.getInstance().getDiskCache().get(url + "?x-oss-process=image/resize,w_" + size);
        return file != null && file.exists();
    }

    /**
     * Same routing as loadImageOrFile, without a listener.
     */
    public static void loadImageOrFileNoListener(ImageView imageView, String url, int size, DisplayImageOptions options, boolean isLocal) {
        try {
            String uri;
            if (url == null || url.equals("") || isLocal) {
                uri = isLocal ? "file://" + url : url;
                ImageLoader.getInstance().displayImage(uri, imageView, options);
                return;
            }
            ImageLoader.getInstance().displayImage(url + "?x-oss-process=image/resize,w_" + size, imageView, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
