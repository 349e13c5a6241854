/*
 * Extends the shared HTTP client so every request carries a client-id User-Agent and timestamp
 * fields. Signed requests also carry an HMAC-SHA256 signature over their body parameters.
 * requestSigned builds the signature, sends through the base class, and files the returned handle
 * under the calling Context in requestsByContext. cancelRequests later cancels and drops every
 * handle filed under that Context. The map is static, so all instances share one registry.
 */
package com.mivara.homemerchant.util;

import android.content.Context;
import android.webkit.WebSettings;

import lib.codec.core.digest.sign.CryptoUtil;
import lib.net.http.HttpClient;
import lib.net.http.exception.HttpResponse;
import lib.net.http.request.HttpRequest;
import lib.net.http.request.RequestHandle;
import lib.net.http.request.RequestParams;
import lib.net.http.request.callback.ResponseCallback;
import lib.net.http.request.client.RequestTypes.HttpMethod;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;

/***********************************************
 * 网络请求扩展工具
 * 动态设置user-agent 和 请求参数加入签名校验信息
 * 管理和取消请求
 ***********************************************/
public class HttpUtilsEx extends HttpClient {

    /**
     * Weak keys let a Context that nothing else holds drop out together with its handle list. The
     * synchronized wrapper covers single calls only; requestSigned locks it for its check-then-put.
     */
    public static Map<Context, List<RequestHandle<String>>> requestsByContext = Collections.synchronizedMap(new WeakHashMap<Context, List<RequestHandle<String>>>());

    public HttpUtilsEx(int timeout) {
        super(timeout, null);
    }

    public HttpUtilsEx() {}

    /**
     * Appends the client id after a space to the WebView's default agent, plus "-isFromChat" when
     * flagged, giving "<default agent> <client id>-isFromChat".
     */
    public static String getUserAgent(WebSettings settings, boolean isFromChat) {
        StringBuffer userAgentBuffer = new StringBuffer(settings.getUserAgentString());
        userAgentBuffer.append(" ");
        userAgentBuffer.append(getClientId());
        if (isFromChat) {
            userAgentBuffer.append("-isFromChat");
        }
        return userAgentBuffer.toString();
    }

    /**
     * Declared native, so its body lives in a native library; calling it before that library is
     * loaded throws UnsatisfiedLinkError.
     */
    public static native String getKey(String str);

    public static String getClientId() {
        return "YOUR_CLIENT_ID";
    }

    @Override
    public HttpRequest request(HttpMethod method, String uri, RequestParams params) throws HttpResponse {
        if (params == null) {
            params = new RequestParams();
        }
        // Seconds since the epoch. _tsp is the MD5 of this value joined with a fixed suffix, so
        // the two fields travel as a matched pair.
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);
        params.setHeader("User-Agent", getClientId());
        params.add("_t", timestamp);
        params.add("_tsp", CryptoUtil.md5(timestamp + "YOUR_TIMESTAMP_SALT"));
        return super.request(method, uri, params);
    }

    /**
     * 请求取消
     *
     * @param context 上下文对象
     */
    public void cancelRequests(Context context) {
        // The entry is removed after cancelling, so a repeat call for the same Context does
        // nothing until new signed requests are filed.
        if (requestsByContext.containsKey(context)) {
            List<RequestHandle<String>> requestList = requestsByContext.get(context);
            for (RequestHandle<String> requestHandle : requestList) {
                requestHandle.cancel();
            }
            requestsByContext.remove(context);
        }
    }

    /**
     * 下载文件，存到本地
     *
     * @param context  上下文
     * @param url      下载路径
     * @param target   存储路径
     * @param params   自定义的input参数
     * @param callback 请求调用
     */
    public void downloadFile(Context context, String url, String target, RequestParams params, final ResponseCallback<File> callback) {
        if (params == null) {
            params = new RequestParams();
        }
        super.download(url, target, params, true, true, callback);
    }

    /**
     * 签名方式请求服务器信息
     *
     * @param context  上下文
     * @param method   请求方式
     * @param uri      请求路径
     * @param params   请求参数
     * @param callback 回调函数
     */
    public void requestSigned(Context context, HttpMethod method, String uri, RequestParams params, ResponseCallback<String> callback) {
        if (params == null) {
            params = new RequestParams();
        }
        // Time and nonce are added before the body parameters are collected, so the signature
        // covers both.
        params.add("apiRequestTime", Long.toString(System.currentTimeMillis() / 1000L));
        params.add("nonce_str", CryptoUtil.nonce());
        int count = params.getBodyParams().size();
        // Names holding a bracketed part with at least one character, such as "items[0]", are left
        // out of the signature. "items[]" has nothing between the brackets and is still signed.
        Pattern p = Pattern.compile("\\[[^\\]]+\\]");
        Matcher m;
        Map<String, String> parameters = new HashMap<String, String>();
        for (int i = 0; i < count; i++) {
            NameValuePair param = params.getBodyParams().get(i);
            String name = param.getName();
            m = p.matcher(name);
            if (!m.find()) {
                String value = param.getValue();
                // Null values are signed as empty strings. With duplicate names, the HashMap keeps
                // only the last value.
                if (value == null) {
                    value = "";
                }
                parameters.put(name, value);
            }
        }
        CryptoUtil.setAlgorithm(CryptoUtil.Algorithm.HmacSHA256);

        String fullHashSign = CryptoUtil.hmacSign("YOUR_SIGN_KEY", AppUtil.buildSortedParams(parameters, false, false));
        // authSign is added after the signature is computed, so it is not part of the signed set.
        params.add("authSign", fullHashSign);
        params.setHeader("User-Agent", getClientId());
        params.setHeader("Accept", "application/json");
        RequestHandle<String> requestHandle = super.send(method, uri, params, callback);
        // The lock makes lookup, creation and put one step, so two requests for the same new
        // Context cannot each create a list and lose a handle. A null context sends the request
        // without tracking it.
        if (context != null) {
            synchronized (requestsByContext) {
                List<RequestHandle<String>> requestList = null;
                if (requestsByContext.containsKey(context)) {
                    requestList = requestsByContext.get(context);
                }
                if (requestList == null) {
                    requestList = new ArrayList<RequestHandle<String>>();
                    requestsByContext.put(context, requestList);
                }
                requestList.add(requestHandle);
            }
        }
    }
}
