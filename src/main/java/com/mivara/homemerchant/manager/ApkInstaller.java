package com.mivara.homemerchant.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 安装下载好的 apk
 */
public class ApkInstaller {

    /**
     * Opens the system installer for apkFile, which lies in updateDir. From Android 7 on the
     * file is handed over as a content Uri of the app's FileProvider (authority
     * "<package>.fileprovider", declared in the manifest) with read permission; before that as a
     * file Uri.
     */
    public static void install(Context context, File apkFile, String updateDir) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
