/*
 * Keeps the server's push registration for this device in step with the logged-in user, and clears
 * the app's notifications by id. saveUserTags must run before bindDevice, since bindDevice sends
 * whatever tags are stored in App.settings. unbindDevice sends the token that bindDevice stored,
 * and that token is saved only after the server answered. The cancel methods all pass their
 * PushMessageReceiver ids into one loop over the system NotificationManager.
 */
package com.mivara.homemerchant.push;

import android.app.NotificationManager;
import android.content.Context;

import com.mivara.homemerchant.ApiUrls;
import com.mivara.homemerchant.App;
import com.mivara.homemerchant.base.BaseApplication;

import lib.net.http.request.RequestParams;
import lib.net.http.request.ResponseInfo;
import lib.net.http.request.callback.ResponseCallback;
import lib.net.http.request.client.RequestTypes.HttpMethod;

/**
 * 推送：向服务器登记或注销本设备（推送注册号与用户标签），以及按 PushMessageReceiver 的通知号清除通知。
 */
public class PushHelper {

    /**
     * Registers the device token for the logged-in user, together with the tags saveUserTags
     * stored; the token and the bound state are kept once the server accepts.
     */
    public static void bindDevice(Context context, final String deviceToken) {
        RequestParams params = deviceParams(deviceToken);
        // Tags are sent only when binding; unbinding sends the same user fields without them.
        params.add("device_tags", App.settings.getDeviceTags());
        BaseApplication.httpUtils.requestSigned(context, HttpMethod.POST, ApiUrls.PUSH_SAVE_DEVICE_INFO_URL, params,
                new ResponseCallback<String>() {
                    @Override
                    public void onResponse(ResponseInfo<String> info) {
                        // The token and the bound state are written only from onResponse, so until
                        // the server answers the settings keep their earlier values.
                        App.settings.setDeviceToken(deviceToken);
                        App.settings.bind();
                    }
                });
    }

    /**
     * Removes the device from the logged-in user's push list (on logout).
     */
    public static void unbindDevice(Context context) {
        // The callback overrides nothing, so the server's answer is ignored.
        BaseApplication.httpUtils.requestSigned(context, HttpMethod.POST, ApiUrls.PUSH_DESTROY_DEVICE_URL,
                deviceParams(App.settings.getDeviceToken()), new ResponseCallback<String>() {
                });
        // Local state turns unbound right after the request is sent, without waiting for it to
        // succeed.
        App.settings.unbind();
    }

    /**
     * The user's push tags: the role, and the role with the user id, e.g. "role_3,role_3_42".
     */
    public static void saveUserTags() {
        String role = "role_" + App.settings.getRoleId();
        App.settings.setDeviceTags(role + "," + role + "_" + App.settings.getUid());
    }

    /**
     * Fields common to binding and unbinding: the current uid and roleid, the token, and the fixed
     * os value "android".
     */
    private static RequestParams deviceParams(String deviceToken) {
        RequestParams params = new RequestParams();
        params.add("uid", App.settings.getUid());
        params.add("roleid", App.settings.getRoleId());
        params.add("device_token", deviceToken);
        params.add("os", "android");
        return params;
    }

    public static void cancelNotification11(Context context) {
        cancel(context, PushMessageReceiver.NOTIFY_ID_BILL);
    }

    public static void cancelNotifications11To33(Context context) {
        // Clears the bill, announcement and dynamic notifications in one call.
        cancel(context, PushMessageReceiver.NOTIFY_ID_BILL, PushMessageReceiver.NOTIFY_ID_ANNOUNCE,
                PushMessageReceiver.NOTIFY_ID_DYNAMIC);
    }

    public static void cancelNotifications40To44(Context context) {
        cancel(context, PushMessageReceiver.NOTIFY_ID_CHAT_0, PushMessageReceiver.NOTIFY_ID_CHAT_1,
                PushMessageReceiver.NOTIFY_ID_CHAT_2, PushMessageReceiver.NOTIFY_ID_CHAT_3,
                PushMessageReceiver.NOTIFY_ID_CHAT_4);
    }

    public static void cancelNotification55(Context context) {
        cancel(context, PushMessageReceiver.NOTIFY_ID_COMPLETION);
    }

    public static void cancelNotification66(Context context) {
        cancel(context, PushMessageReceiver.NOTIFY_ID_UPGRADE);
    }

    private static void cancel(Context context, int... ids) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // With no ids the loop does nothing.
        for (int id : ids) {
            manager.cancel(id);
        }
    }
}
