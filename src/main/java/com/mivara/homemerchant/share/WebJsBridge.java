/*
 * Injects itself into a WebView as the JavaScript object android and passes each page call on to a
 * WebJsListener. getValue answers synchronously on the thread the WebView calls interfaces from.
 * Every other method posts its call to the main looper, so the listener runs on the main thread in
 * the order the page made the calls.
 */
package com.mivara.homemerchant.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * 网页 JS 桥：以 window.android 暴露给页面，页面调用的方法转到界面线程交给 WebJsListener。
 */
public class WebJsBridge {

    public interface WebJsListener {
        int getValue();

        /**
         * The page's share data as JSON ({"img", "url", ...}).
         */
        void onJsCallBack(String data);

        void onPlayVideo(String url);

        void onShareRequested();

        void onShareRequestedWithData(String url);

        /**
         * The page asks to save the image at url.
         */
        void onResize(String url);
    }

    private final Handler handler;
    private final WebJsListener listener;

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public WebJsBridge(Context context, WebView webView, WebJsListener listener) {
        // The handler is tied to the main looper, so posted runnables run on the UI thread
        // whatever thread the page's call arrives on.
        this.handler = new Handler(context.getMainLooper());
        this.listener = listener;
        // Only methods marked @JavascriptInterface can be called from the page.
        webView.addJavascriptInterface(this, "android");
    }

    @JavascriptInterface
    public int getValue() {
        // Not posted: the page waits for this return value, so the listener's getValue runs off
        // the UI thread.
        return listener.getValue();
    }

    @JavascriptInterface
    public void onJsCallBack(final String data) {
        // post returns at once, so the page's call finishes before the listener runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onJsCallBack(data);
            }
        });
    }

    @JavascriptInterface
    public void onPlayVideo(final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPlayVideo(url);
            }
        });
    }

    @JavascriptInterface
    public void onShareRequested() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onShareRequested();
            }
        });
    }

    @JavascriptInterface
    public void onShareRequestedWithData(final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onShareRequestedWithData(url);
            }
        });
    }

    @JavascriptInterface
    public void onResize(final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResize(url);
            }
        });
    }
}
