/*
 * Resolves a folder under a fixed app directory on external storage and creates it on demand.
 */
package com.mivara.homemerchant.util;

import android.os.Environment;

import java.io.File;

/**
 * 存储目录工具
 */
public class StorageUtil {

    /**
     * 外部存储下应用目录中的子目录（如 "image/camer/"），不存在时创建
     */
    public static File getStorageDir(String subDir) {
        File dir = new File(Environment.getExternalStorageDirectory(), "sampleapp/" + subDir);
        if (!dir.exists()) {
            // mkdirs also creates any missing parent folders.
            dir.mkdirs();
        }
        return dir;
    }
}
