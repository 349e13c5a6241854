/*
 * Shows a non-cancellable dialog that loads a remote rules page into a WebView and lets the user
 * accept or decline it. onCreate sizes the window and sets up the WebView, and onClick passes the
 * choice to an optional DialogListener. Accepting first records in App.settings that the rules
 * were shown; declining only calls onCancel.
 */
package com.mivara.homemerchant.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;

public class ServiceRulesDialog extends Dialog implements
        View.OnClickListener {

    private Context context;
    /**
     * Optional; each click branch checks it for null, so clicks with no listener set only do the
     * settings write on OK.
     */
    private ServiceRulesDialog.DialogListener listener;
    private WebView webView;

    @Override
    public void onClick(View v) {
        // Neither branch calls dismiss, and the constructor turns off back-key and outside-touch
        // cancelling, so the dialog stays up until other code dismisses it.
        switch (v.getId()) {

            case R.id.cancel:
                if (null != listener)
                    listener.onCancel();
                break;
            case R.id.ok:
                // Written before onConfirm, so the listener already sees the flag set; the cancel
                // branch never sets it.
                App.settings.setServiceShown(true);
                if (null != listener)
                    listener.onConfirm();
                break;
        }
    }

    public interface DialogListener {
        void onConfirm();
        void onCancel();
    }

    public ServiceRulesDialog(Context context) {
        super(context, R.style.Theme_Dialog_ShowFillWidth_Color);
        this.context = context;
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_service);

        webView = (WebView) this.findViewById(R.id.webView);

        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        Window window = getWindow();
        this.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wl = window.getAttributes();
        // Both sides are 80 percent of the screen size kept in App, truncated by the int cast: a
        // 1920 by 1080 screen gives a 1536 by 864 window.
        wl.height = (int) (App.screenHeight * 0.8);
        wl.width = (int) (App.screenWidth * 0.8);
        window.setAttributes(wl);

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.loadUrl("http://static.merchant.example/app/rules.html");

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e("test", "onPageFinished");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e("test", "onPageStarted" + url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.e("test", "onReceivedError");
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.e("test1", "shouldOverrideUrlLoading" + request);
                // The default implementation forwards the request URL to the String overload
                // below, so this path also ends up returning true.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("test", "shouldOverrideUrlLoading"+url);
                // Returning true keeps the WebView from loading the URL itself, so links tapped
                // inside the page are not followed.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                // Rejects the load on any certificate error instead of proceeding.
                handler.cancel();
            }
        });
    }
}
