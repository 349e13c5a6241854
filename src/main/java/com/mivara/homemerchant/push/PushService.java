/*
 * Receives push messages from the push SDK and forwards each raw body as a broadcast limited to
 * this app's package, which the notification receiver handles. Each broadcast is marked as
 * background when this app's own process is not in the foreground.
 */
package com.mivara.homemerchant.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.umeng.message.UmengMessageService;

import java.util.List;

public class PushService extends UmengMessageService {

    private static final String TAG = PushService.class.getName();

    public boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        String pkg = getPackageName();
        List<ActivityManager.RunningAppProcessInfo> pkgList = am.getRunningAppProcesses();
        String processName;
        int importance;
        // Looks for this app's own process among the running processes; importance 100 is
        // ActivityManager's foreground level.
        for (ActivityManager.RunningAppProcessInfo runningApp : pkgList) {
            processName = runningApp.processName;
            importance = runningApp.importance;
            if (pkg.equals(processName)) {
                if (importance == 100) {// 100：前台
                    System.out.println("pkgList[" + processName + "]=" + importance);
                    return true;
                }
            }
        }
        System.out.println("pkgList=null");
        return false;
    }

    @Override
    public void onMessage(Context context, Intent intent) {
        try {
            String text = intent.getStringExtra("body");
            // The receiver has to listen for this action, and setPackage limits delivery to this
            // app.
            Intent pit = new Intent("com.mivara.homemerchant.push");
            pit.setPackage(getPackageName());
            boolean foreground = isAppInForeground(getApplicationContext());
            // 前后台消息区分
            if (!foreground) {
                pit.putExtra("isBackground", true);
            }
            pit.putExtra("pushMessage", text);
            sendBroadcast(pit);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

    }

}
