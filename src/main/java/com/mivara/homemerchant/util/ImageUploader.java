package com.mivara.homemerchant.util;

import android.content.Context;

import com.mivara.homemerchant.ApiUrls;
import com.mivara.homemerchant.base.BaseApplication;

import java.io.Serializable;
import java.util.ArrayList;

import lib.net.http.exception.HttpResponse;
import lib.net.http.request.RequestParams;
import lib.net.http.request.ResponseInfo;
import lib.net.http.request.callback.ResponseCallback;
import lib.net.http.request.client.RequestTypes.HttpMethod;

/**
 * 图片上传：逐张把本地图片（JPEG，Base64 文本）发到存储上传接口，每张的应答交给回调解析。
 */
public class ImageUploader {

    public interface UploadCallback {
        void onStart();

        void onProgress(long current, long count, boolean done);

        /**
         * One upload's answer (a JSON object with "url"); false marks that image as failed.
         */
        boolean onResponse(String response);

        /**
         * Every image was uploaded and accepted.
         */
        void onSuccess();

        /**
         * A request failed or onResponse refused an answer; the remaining images are not sent.
         */
        void onFailure();
    }

    /**
     * images is one local path (String) or a list of them (ArrayList of String), uploaded in
     * order for the user uid with role roleid.
     */
    @SuppressWarnings("unchecked")
    public static void upload(Context context, String uid, String roleid, Serializable images, UploadCallback callback) {
        ArrayList<String> paths;
        if (images instanceof ArrayList) {
            paths = (ArrayList<String>) images;
        } else {
            paths = new ArrayList<String>();
            paths.add((String) images);
        }
        callback.onStart();
        uploadNext(context, uid, roleid, paths, 0, callback);
    }

    private static void uploadNext(final Context context, final String uid, final String roleid,
                                   final ArrayList<String> paths, final int index, final UploadCallback callback) {
        if (index == paths.size()) {
            callback.onSuccess();
            return;
        }
        RequestParams params = new RequestParams();
        params.add("uid", uid);
        params.add("roleid", roleid);
        params.add("file", ImageEncoder.compressToBase64(paths.get(index), null, null));
        BaseApplication.httpUtils.requestSigned(context, HttpMethod.POST, ApiUrls.STORAGE_UPLOAD_URL, params,
                new ResponseCallback<String>() {
                    @Override
                    public void onError(HttpResponse error, String msg) {
                        callback.onFailure();
                    }

                    @Override
                    public void onResponse(ResponseInfo<String> info) {
                        if (!callback.onResponse(info.result)) {
                            callback.onFailure();
                            return;
                        }
                        callback.onProgress(index + 1, paths.size(), index + 1 == paths.size());
                        uploadNext(context, uid, roleid, paths, index + 1, callback);
                    }
                });
    }
}
