/*
 * Copies an image file on disk into the device's media store gallery through the content resolver,
 * and reports the outcome as a boolean.
 */
package com.mivara.homemerchant.util;

import android.content.Context;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 把已下载的图片文件插入系统相册，成功返回 true
     */
    public static boolean saveImage(Context context, String path) {
        try {
            // insertImage returns the new entry's URI string, or null when the store refuses it;
            // the file's name becomes the entry's title.
            return MediaStore.Images.Media.insertImage(context.getContentResolver(), path,
                    new File(path).getName(), null) != null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
