package com.mivara.homemerchant.util;

import lib.net.http.exception.HttpResponse;
import lib.net.http.request.ResponseInfo;
import lib.net.http.request.callback.ResponseCallback;

/**
 * Request callback that only needs the response text: the body on success, null when the request
 * failed.
 */
public abstract class RequestCallback extends ResponseCallback<String> {

    public abstract void onResponse(String response);

    @Override
    public void onResponse(ResponseInfo<String> info) {
        onResponse(info.result);
    }

    @Override
    public void onError(HttpResponse error, String msg) {
        onResponse((String) null);
    }
}
