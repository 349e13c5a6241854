// Stand-in for the HTTP client library's callback (xUtils 2 RequestCallBack, app-modified fork with a background
// parse step and a UI-thread parsed step). Every method may be overridden; the defaults do nothing / pass through.
package lib.net.http.request.callback;

import lib.net.http.exception.HttpResponse;
import lib.net.http.request.ResponseInfo;

public abstract class ResponseCallback<T> {

    /** Main thread, before the request is sent. */
    public void onStart() {
    }

    /** Main thread, after RequestHandle.cancel() of an unfinished request. */
    public void onCancelled() {
    }

    /** Worker thread, on a 2xx answer; its return value is handed to onParsed. */
    public Object parseResponse(ResponseInfo<T> info) {
        return info.result;
    }

    /** Main thread, on a 2xx answer, before onParsed. */
    public void onResponse(ResponseInfo<T> info) {
    }

    /** Main thread, with what parseResponse returned. */
    public void onParsed(Object result) {
    }

    /** Main thread, on a non-2xx answer or an I/O failure. */
    public void onError(HttpResponse error, String msg) {
    }
}
