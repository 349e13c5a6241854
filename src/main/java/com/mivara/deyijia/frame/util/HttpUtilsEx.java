/*
 * Adds signing and tracking to the base HTTP client. Before each request or send, it stamps the
 * parameters with a seconds-resolution timestamp `_t` and a `_tsp` value that native code derives
 * from that timestamp. It also sets a `User-Agent` header taken from native code. Asynchronous
 * sends made through `sendRequest` are recorded per `Context` in a shared static map, so
 * `cancelRequests` can later cancel everything started for that context. Downloads and synchronous
 * `request` calls are not recorded.
 */
package com.mivara.deyijia.frame.util;

import android.content.Context;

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
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class HttpUtilsEx extends HttpClient {
	
	/**
	 * Shared by every instance. Keys are weak, so an entry can disappear once its Context is
	 * garbage-collected. The synchronized wrapper covers single map calls, and `sendRequest` locks
	 * the map itself for its check-then-put sequence.
	 */
	public static Map<Context, List<RequestHandle<String>>> requestsByContext = Collections.synchronizedMap( new WeakHashMap<Context, List<RequestHandle<String>>>());
	
	static{
        // Loads the native library that provides `getKey` and `getAgent`. It must run before
        // either native method is called.
        System.loadLibrary("deyijia");
	}
	
	
	public HttpUtilsEx() {
		super();
	}
	
	public HttpUtilsEx(int readTimeout) {
		super(readTimeout, null);
	}

	public void sendRequest(Context context, HttpMethod method, String url,
			RequestParams params, ResponseCallback<String> callBack) {
		if (params == null) {
			params = new RequestParams();
		}
		// Whole seconds since the epoch, so 12345678 ms becomes "12345". The same string is sent
		// as `_t` and fed to `getKey`, so both values describe one instant.
		String _t = Long.toString(System.currentTimeMillis() / 1000);
		params.setHeader("User-Agent",getAgent());
		params.setHeader("Accept", "application/json");
		params.add("_t", _t);
		params.add("_tsp", getKey(_t));
		RequestHandle<String> requestHandler = super.send(method, url,
				params, callBack);
		if (context != null) {
			// Locks the map so the lookup, list creation and `put` happen together. Without it,
			// two threads could each create a list for the same context and one list's handles
			// would be lost.
			synchronized (requestsByContext) {
				List<RequestHandle<String>> requestList = null;
				if (requestsByContext.containsKey(context)) {
					requestList = requestsByContext.get(context);
				}
				if (requestList == null) {
					requestList = new ArrayList<RequestHandle<String>>();
					requestsByContext.put(context, requestList);
				}
				requestList.add(requestHandler);
			}
		}
	}
	
	/**
	 * Synchronous variant that signs like `sendRequest` but adds no `Accept` header and records
	 * nothing, so `cancelRequests` cannot reach these calls.
	 */
	@Override
	public HttpRequest request(HttpMethod method,
			String url, RequestParams params) throws HttpResponse {
		if (params == null) {
			params = new RequestParams();
		}
		String _t = Long.toString(System.currentTimeMillis() / 1000);
		params.setHeader("User-Agent",getAgent());
		params.add("_t", _t);
		params.add("_tsp", getKey(_t));
		return super.request(method, url, params);
	}
	
	/**
	 * 文件下载（不加入请求列表，不能通过 cancelRequests 取消）
	 */
	public void downloadFile(Context context, String url, String target,
			RequestParams params, ResponseCallback<File> callBack) {
		if (params == null) {
			params = new RequestParams();
		}
		// Delegates with both boolean flags set to true, and the returned handle is not stored.
		super.download(url, target, params, true, true,callBack);
	}
	

	/**
	 * cancel the requests that attached to the context.
	 */
	public void cancelRequests(Context context) {
		// A context that never sent through `sendRequest` does nothing here. After every handle is
		// cancelled, the entry is removed, so a later call for the same context does nothing until
		// new requests are added.
		if (requestsByContext.containsKey(context)) {
			List<RequestHandle<String>> requestList = requestsByContext.get(context);
			for (RequestHandle<String> req : requestList) {
				req.cancel();
			}
			requestsByContext.remove(context);
		}
	}
	
	/**
	 * Implemented in the native library loaded above. Its result becomes the `_tsp` parameter for
	 * a given `_t` string.
	 */
	public native static String getKey(String timeText);

	public native static String getAgent();

}
