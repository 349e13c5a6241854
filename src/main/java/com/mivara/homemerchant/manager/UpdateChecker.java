/*
 * Checks a remote endpoint for a newer app build, shows an update dialog and downloads the APK
 * through the system DownloadManager. checkUpdateWithCallback sets up the handler and a weak
 * Context reference, then requestUpdate posts a signed request. The request's callbacks store the
 * parsed result in the static updateData and post messages to UpdateHandler. The handler chooses
 * between showing the dialog and reporting a result code to the optional UpdateCallback, and
 * resets updateData and requesting on each terminal code. All state is static and shared by every
 * caller, so requesting keeps checks from overlapping until the handler or a dialog button clears
 * it.
 */
package com.mivara.homemerchant.manager;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.BaseApplication;
import com.mivara.homemerchant.data.CheckUpdateData;
import com.mivara.homemerchant.util.JsonUtils;
import com.mivara.homemerchant.widget.ExitEditDialog;
import com.mivara.homemerchant.widget.UpdateDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import lib.net.http.exception.HttpResponse;
import lib.net.http.request.RequestParams;
import lib.net.http.request.ResponseInfo;
import lib.net.http.request.callback.ResponseCallback;
import lib.net.http.request.client.RequestTypes.HttpMethod;

public class UpdateChecker {
    // handler消息常量
    public static final int WHAT_SUCCESS = 0;
    /**
     * These codes are what UpdateCallback.onResult receives; WHAT_SUCCESS is sent only after an
     * update dialog is actually on screen.
     */
    public static final int WHAT_NETWORK_ERROR = -2;
    public static final int WHAT_NO_UPDATE = -3;
    public static final int WHAT_BUSY = -4;

    /* 显示更新对话框 */
    private static final int WHAT_SHOW_DIALOG = 1;
    // 弱引用（若内存不足，GC会自动回收）
    private static WeakReference<Context> contextRef;
    // 获取新版本
    private static CheckUpdateData updateData;
    /**
     * Kept so that a later check does not open a second dialog while this one is still showing.
     */
    private static UpdateDialog updateDialog;
    /**
     * requesting is true from the moment a request is sent until a terminal handler message or a
     * dialog button clears it; checking is only changed through setChecking and, together with
     * visibleCount, makes checkUpdateWithCallback answer WHAT_BUSY.
     */
    private static boolean requesting, checking;

    /**
     * Filled from the eager singleton in checkUpdateWithCallback; requestUpdate uses it without a
     * check, so requests must start through that method.
     */
    private static UpdateHandler handler;

    /*
     * 请求获取版本更新信息
     */
    private static void requestUpdate(final UpdateCallback callback) {
        // Sends the running version name, build code, OS and package name; contextRef must hold a
        // live Context here, which checkUpdateWithCallback sets just before calling.
        RequestParams params = new RequestParams();
        // 版本名称
        params.add("user_version", App.settings.getVersionName());
        // 版本号
        params.add("user_build", App.settings.getVersionCode());
        // 系统类型
        params.add("user_os", "android");
        // 软件包
        params.add("bundle_id", contextRef.get().getPackageName());
        // None of the callbacks touch the UI directly: each one posts a message carrying the
        // caller's callback, and the handler does the rest.
        BaseApplication.httpUtils.requestSigned(contextRef.get(), HttpMethod.POST,
                "https://api.example/apiv1/appversion/checkupdate",
                params, new ResponseCallback<String>() {
            @Override
            public void onError(HttpResponse error, String result) {
                // A null body, an unknown host or a timeout counts as a network error; any other
                // failure ends the flow as no update.
                if(result == null || result.contains("java.net.UnknownHostException")
                        || result.contains("timed out")) {
                    Message msg = handler.obtainMessage(WHAT_NETWORK_ERROR);
                    msg.obj = callback;
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage(WHAT_NO_UPDATE);
                    msg.obj = callback;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public Object parseResponse(
                    ResponseInfo<String> response) {
                // 泛型类型引用
                com.google.gson.reflect.TypeToken<CheckUpdateData> typeRef = new com.google.gson.reflect.TypeToken<CheckUpdateData>() {};
                Type type = typeRef.getType();
                try {
                    // The parsed data goes into the shared static field, where WHAT_SHOW_DIALOG
                    // reads it later; a parse exception is only printed, so updateData keeps
                    // whatever it held before.
                    updateData = (CheckUpdateData) JsonUtils.fromJson(response.result, type);
                    // 新版本的版本号和build过滤
                    if (callback == null && App.settings.isIgnoredVersion(Integer.valueOf(updateData.getNew_build()))) {
                        // This early return ends the flow without a handler message, so it clears
                        // the data, the context and requesting itself.
                        updateData = null;
                        contextRef.clear();
                        requesting = false;
                        return null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return updateData;
            }

            @Override
            public void onParsed(Object result) {
                // 页面仍然存在
                if (contextRef.get() != null) {
                    // Once the Context has been collected nothing can be shown, so the flow ends
                    // as no update.
                    Message msg = handler.obtainMessage(WHAT_SHOW_DIALOG);
                    msg.obj = callback;
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage(WHAT_NO_UPDATE);
                    msg.obj = callback;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /*
     * 下载Apk
     */
    public static void downloadApk(Context context, final String url, final String fileName) {
        // Enqueues the download into the public Downloads directory under a fixed subfolder. The
        // request carries the app name as its title and the APK MIME type.
        final DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setVisibleInDownloadsUi(true);
        request.setDestinationInExternalPublicDir(android.os.Environment.DIRECTORY_DOWNLOADS, "sampleapp/Update/" + fileName);
        request.setTitle(context.getResources().getString(R.string.app_name));
        request.setMimeType("application/vnd.android.package-archive");
        request.allowScanningByMediaScanner();
        request.setVisibleInDownloadsUi(true);
        // The id returned by enqueue identifies this download; it is written to settings on a
        // separate thread.
        final long downloadId = dManager.enqueue(request);

        new Thread(new Runnable() {

            @Override
            public void run() {
                App.settings.setDownloadReference(downloadId);
            }
        }).start();
    }

    public static boolean isChecking() {
        return checking;
    }

    /**
     * Set only from outside; see the busy check at the top of checkUpdateWithCallback.
     */
    public static void setChecking(boolean checking) {
        UpdateChecker.checking = checking;
    }

    /*
     * InnerClass 内部类
     */
    private static class UpdateHandler extends Handler {
        // 饿汉模式
        private static UpdateHandler instance = new UpdateHandler();

        /*
         * 线程之间传递数据
         * @see android.os.Handler#handleMessage(android.os.Message)
         */
        @Override
        public void handleMessage(Message msg) {
            // obj holds the caller's UpdateCallback, or null for checkUpdate, so every branch
            // checks it before reporting.
            UpdateCallback callback = null;
            Object obj = msg.obj;
            if (obj != null) {
                callback = (UpdateCallback) obj;
            }
            switch (msg.what) {
                case WHAT_SUCCESS:
                    if (callback != null) {
                        callback.onResult(WHAT_SUCCESS);
                    }
                    break;
                case WHAT_SHOW_DIALOG: {
                    // A dialog is offered only when the server's update flag is exactly "1".
                    if (updateData != null && !TextUtils.isEmpty(updateData.getUpdate())
                            && updateData.getUpdate().equals("1")) {
                        // When a dialog is already visible, no second one is opened, and the flow
                        // falls through to no update.
                        if (updateDialog == null || !updateDialog.isShowing()) {
                            // 显示dialog
                            showUpdateDialog(updateData);
                            // showUpdateDialog can return without creating a dialog, so success is
                            // reported only when one is really showing. requesting then stays true
                            // until a dialog button clears it.
                            if (updateDialog != null && updateDialog.isShowing()) {
                                sendMessage(obtainMessage(WHAT_SUCCESS, callback));
                                break;
                            }
                        }
                    }
                    // This is reached when nothing was shown: the data is dropped, and the
                    // WHAT_NO_UPDATE message ends the flow, which also clears requesting.
                    updateData = null;
                    sendMessage(obtainMessage(WHAT_NO_UPDATE, callback));
                    break;
                }
                // The terminal codes report to the callback and then reset the shared state, so
                // the next check sends a fresh request.
                case WHAT_NO_UPDATE:
                    if (callback != null) {
                        callback.onResult(WHAT_NO_UPDATE);
                    }
                    updateData = null;
                    requesting = false;
                    break;
                case WHAT_NETWORK_ERROR:
                    if (callback != null) {
                        callback.onResult(WHAT_NETWORK_ERROR);
                    }
                    updateData = null;
                    requesting = false;
                    break;
                case WHAT_BUSY:
                    if (callback != null) {
                        callback.onResult(WHAT_BUSY);
                    }
                    updateData = null;
                    requesting = false;
                    break;
            }
        }
    }

    /*
     * 显示更新提示框
     * @param data
     */
    private static void showUpdateDialog(final CheckUpdateData data) {
        // Skips the dialog when require_level is "0" and the update flag is not positive. The
        // handler only calls this with update equal to "1", which parses to 1, so this branch does
        // not return on that path.
        if (data.getRequire_level().equals("0")
                && Integer.parseInt(data.getUpdate()) <= 0) {
            return;
        }
        // Without a download path there is nothing to offer.
        if (TextUtils.isEmpty(data.getUpdate_path())) {
            return;
        }
        if (contextRef.get() == null) {
            return;
        }
        updateDialog = new UpdateDialog(contextRef.get(), R.style.Dialog,
                new UpdateDialog.DialogListener() {
                    @Override
                    public void onCancel() {
                        // Cancel records this build as ignored, so later automatic checks drop it
                        // in parseResponse.
                        App.settings.setIgnoreVersion(Integer.valueOf(data.getNew_build()));
                        requesting = false;
                    }

                    @Override
                    public void onConfirm(final String url) {
                        StringBuffer sb = new StringBuffer();
                        // Builds the name from version and build: version 2.1 with build 35 gives
                        // "/sampleapp2.1_35.apk", leading slash included, and downloadApk appends
                        // that name to its own subfolder.
                        sb.append("/sampleapp").append(data.getNew_version()).append("_").
                                append(data.getNew_build()).append(".apk");
                        final String fileName = sb.toString();
                        final File file = new File(App.updateDir, fileName);
                        // If the file already exists, the user chooses: the exit action deletes it
                        // and downloads again, while cancel installs the file already there.
                        if (file.exists()) {
                            // 删除旧Apk文件 & 重新下载Apk
                            ExitEditDialog dialog = new ExitEditDialog(contextRef.get(),
                                    R.style.Dialog, new ExitEditDialog.ExitListener() {
                                @Override
                                public void onExit(Object edit) {
                                    file.delete();
                                    downloadApk(contextRef.get(), url, fileName);
                                }

                                @Override
                                public void onCancel() {
                                    ApkInstaller.install(contextRef.get(),
                                            file, App.updateDir);
                                }
                            }, "apk已下载，需要重新下载么？");
                            dialog.setCancelable(false);
                            dialog.show();
                        } else {
                            downloadApk(contextRef.get(), url, fileName);
                        }
                        // requesting is cleared at once, without waiting for the download or for
                        // the second dialog.
                        requesting = false;
                    }
                }, data);
        // The dialog cannot be dismissed, so it closes only through one of the listener buttons,
        // and both of them clear requesting.
        updateDialog.setCancelable(false);
        updateDialog.show();
    }

    /*
     * 接口【核对版本更新】
     * @param context
     */
    public static void checkUpdate(Context context) {
        // Automatic check: with no callback, ignored builds are filtered out and no result is
        // reported.
        checkUpdateWithCallback(context, null);
    }

    /*
     * 带CallBack回调的【核对版本更新】
     * @param context
     * @param callback 回调接口
     */
    public static void checkUpdateWithCallback(Context context,
                                               final UpdateCallback callback) {
        if (handler == null) {
            // The no-argument Handler binds to the looper of the thread that first loads
            // UpdateHandler, so the first call here has to run on a looper thread, normally the
            // main thread.
            handler = UpdateHandler.instance;
        }
        // While checking is set and visibleCount is anything but 1, the call answers WHAT_BUSY at
        // once, and handling that message also clears requesting and updateData.
        if (checking && BaseApplication.visibleCount != 1) {
            Message msg = handler.obtainMessage(WHAT_BUSY);
            msg.obj = callback;
            handler.sendMessage(msg);
            return;
        }
        // 弱引用不存在或context已变化时重新创建
        if (contextRef == null) {
            // The weak reference is replaced whenever a different Context calls, so the dialog
            // attaches to the latest caller without holding an older one alive.
            contextRef = new WeakReference<Context>(context);
        } else if (!context.equals(contextRef.get())) {
            contextRef = new WeakReference<Context>(context);
        }
        // 请求进行中：已有数据时直接显示
        if (requesting) {
            // During a request that has already parsed its data, the call re-posts the dialog
            // message. If no data has arrived yet, the call returns and its callback gets no
            // result.
            if (updateData != null) {
                Message msg = handler.obtainMessage(WHAT_SHOW_DIALOG);
                msg.obj = callback;
                handler.sendMessage(msg);
            }
            return;
        }
        // Set before sending, so a second call made during the request takes the branch above.
        requesting = true;
        requestUpdate(callback);
    }

    /**
     * Receives one of the public WHAT_ codes on the handler's thread.
     */
    public interface UpdateCallback {
        void onResult(int state);
    }

}
