// Stand-in for the HTTP client library's request handle (xUtils 2 HttpHandler, app-modified fork): runs one request
// on a worker thread and hands its outcome to the callback on the main thread.
package lib.net.http.request;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import lib.net.http.exception.HttpResponse;
import lib.net.http.request.callback.ResponseCallback;

public class RequestHandle<T> {

    /** The worker's job: returns the result or throws the failure. */
    public interface Work<T> {
        T run(RequestHandle<T> handle) throws HttpResponse;
    }

    private final ResponseCallback<T> callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private volatile boolean finished;
    private volatile HttpRequest current;
    private Future<?> future;

    public RequestHandle(ResponseCallback<T> callback) {
        this.callback = callback;
    }

    /**
     * Runs onStart (at once when called on the main thread, so it comes before the answer's parse; else posted), then
     * runs the work on the executor and delivers its outcome.
     */
    public RequestHandle<T> start(ExecutorService executor, final Work<T> work) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onStart();
        } else {
            mainHandler.post(() -> {
                if (!cancelled) callback.onStart();
            });
        }
        future = executor.submit(() -> {
            try {
                T result = work.run(this);
                if (cancelled) return;
                final ResponseInfo<T> info = new ResponseInfo<T>(result);
                final Object parsed = callback.parseResponse(info);
                mainHandler.post(() -> {
                    if (cancelled) return;
                    finished = true;
                    callback.onResponse(info);
                    callback.onParsed(parsed);
                });
            } catch (final HttpResponse e) {
                mainHandler.post(() -> {
                    if (cancelled) return;
                    finished = true;
                    callback.onError(e, e.getMessage());
                });
            }
        });
        return this;
    }

    /** The answer being read, so cancel() can close it; a cancelled handle closes it at once. */
    public void attach(HttpRequest response) {
        current = response;
        if (cancelled) response.close();
    }

    /** Stops an unfinished request: no callback after this but onCancelled. */
    public void cancel() {
        if (cancelled || finished) return;
        cancelled = true;
        if (future != null) future.cancel(true);
        HttpRequest response = current;
        if (response != null) response.close();
        mainHandler.post(callback::onCancelled);
    }
}
