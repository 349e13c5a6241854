/*
 * Classifies the device's current connection by asking the connectivity service for its active
 * network.
 */
package com.mivara.homemerchant.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public class NetUtils {

    /**
     * 当前网络类型：0 无网络，1 WIFI，2 移动网络（与 BaseApplication.visibleCount 的取值一致）
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that cannot be used right now, counts as 0.
        if (info == null || !info.isAvailable()) {
            return 0;
        }
        // Any usable type other than Wi-Fi, such as mobile or ethernet, is reported as 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
