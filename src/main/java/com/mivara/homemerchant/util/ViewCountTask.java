/*
 * Sends one signed POST carrying a type and an id to a stats endpoint, then tells the caller it
 * has finished. AppUtil.updateViewCount builds the task and posts it to its handler. run() issues
 * the request through BaseApplication.httpUtils and calls the listener after either a response or
 * an error.
 */
package com.mivara.homemerchant.util;

import android.content.Context;

import com.mivara.homemerchant.base.BaseApplication;
import lib.net.http.exception.HttpResponse;
import lib.net.http.request.RequestParams;
import lib.net.http.request.ResponseInfo;
import lib.net.http.request.callback.ResponseCallback;
import lib.net.http.request.client.RequestTypes.HttpMethod;

class ViewCountTask implements Runnable {

        private final String type;
        private final String id;
        private final Context context;
        private final AppUtil.ViewCountListener listener;

        ViewCountTask(String type, String id, Context context, AppUtil.ViewCountListener listener) {
            this.type = type;
            this.id = id;
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void run() {
            // The type and id fields are sent as the request parameters.
            RequestParams params = new RequestParams();
            params.add("type", type);
            params.add("id", id);
            BaseApplication.httpUtils.requestSigned(context, HttpMethod.POST, "https://stats.example/apiv1/stats/updateview", params, new ResponseCallback<String>() {

                @Override
                public void onError(HttpResponse error, String msg) {
                    // The error path calls the listener just as the success path does, and only
                    // when both context and listener are non-null, so the callback does not reveal
                    // which outcome occurred.
                    if (context != null) {
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }
                }

                @Override
                public void onResponse(ResponseInfo<String> response) {
                    if (context != null) {
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }
                }
            });
        }
    }
