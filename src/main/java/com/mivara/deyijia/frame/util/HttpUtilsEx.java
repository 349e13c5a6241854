package com.mivara.deyijia.frame.util;

import android.content.Context;

import com.a.a.c_2;
import com.a.a.e.c;
import com.a.a.e.d;
import com.a.a.e.f;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class HttpUtilsEx extends c_2 {
	
	/**
	 * Weak keys let a Context that nothing else references be collected together with its list.
	 * The synchronized wrapper covers map calls only, not the lists stored in it.
	 */
	public static Map<Context, List<c<String>>> requestsByContext = Collections.synchronizedMap( new WeakHashMap<Context, List<c<String>>>());
	
	static{
        // Loading the library in the static initializer binds getKey and getAgent before any
        // instance can call them. If the library is missing, class initialization fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("deyijia");
	}
	
	
	public HttpUtilsEx() {
		super();
	}
	
	public HttpUtilsEx(int readTimeout) {
		super(readTimeout, null);
	}

	public void sendRequest(Context context, com.a.a.e.b.c_2.a_2 method, String url,
			d params, com.a.a.e.a.d<String> callBack) {
		if (params == null) {
			params = new d();
		}
		// The time is in whole seconds, e.g. 12345678 ms becomes "12345".
		String _t = Long.toString(System.currentTimeMillis() / 1000);
		params.a("User-Agent",getAgent());
		params.a("Accept", "application/json");
		params.d("_t", _t);
		// _tsp is derived from the same _t string, so both must come from this one reading.
		params.d("_tsp", getKey(_t));
		c<String> requestHandler = super.a(method, url,
				params, callBack);
		if (context != null) {
			synchronized (requestsByContext) {
				List<c<String>> requestList = null;
				if (requestsByContext.containsKey(context)) {
					requestList = requestsByContext.get(context);
				}
				if (requestList == null) {
					requestList = new ArrayList<c<String>>();
					requestsByContext.put(context, requestList);
				}
				requestList.add(requestHandler);
			}
		}
	}
	
	@Override
	public f a(com.a.a.e.b.c_2.a_2 method,
			String url, d params) throws com.a.a.d.c {
		if (params == null) {
			params = new d();
		}
		String _t = Long.toString(System.currentTimeMillis() / 1000);
		params.a("User-Agent",getAgent());
		params.d("_t", _t);
		params.d("_tsp", getKey(_t));
		return super.a(method, url, params);
	}
	
	/**
	 * 文件下载（不加入请求列表，不能通过 cancelRequests 取消）
	 */
	public void downloadFile(Context context, String url, String target,
			d params, com.a.a.e.a.d<File> callBack) {
		if (params == null) {
			params = new d();
		}
		super.a(url, target, params, true, true,callBack);
	}
	

	/**
	 * cancel the requests that attached to the context.
	 */
	public void cancelRequests(Context context) {
		// A null context, or one never seen, matches no entry, so nothing happens.
		if (requestsByContext.containsKey(context)) {
			List<c<String>> requestList = requestsByContext.get(context);
			for (c<String> req : requestList) {
				req.l();
			}
			// Dropping the entry after the loop makes a repeated cancel for the same context do
			// nothing.
			requestsByContext.remove(context);
		}
	}
	
	public native static String getKey(String timeText);

	public native static String getAgent();

}
