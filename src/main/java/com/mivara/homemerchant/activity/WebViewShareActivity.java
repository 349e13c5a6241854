/*
 * Shows the share panel over the pay_result layout and closes itself once the panel is gone.
 * onCreate inflates the root view, and the panel is built and shown in onAttachedToWindow from the
 * title, url, icon and type extras that WebViewActivity sends. Dismissing the panel finishes the
 * activity, and so does coming back after the activity was stopped, such as after leaving for a
 * share target.
 */
package com.mivara.homemerchant.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.share.ShareDialog;
import com.umeng.socialize.ShareAction;

public class WebViewShareActivity extends BaseActivity implements PopupWindow.OnDismissListener {

    private View rootView;

    private ShareAction shareAction;

    private ShareDialog sharePopup;

    public static final String EXTRA_TITLE = "title";

    public static final String EXTRA_URL = "url";

    public static final String EXTRA_ICON = "icon";

    public static final String EXTRA_TYPE = "type";

    /**
     * Set in onStop; onResume then finishes, so returning from another app closes this screen.
     */
    private boolean stopped = false;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.no_ani);
    }

    /**
     * Showing happens here rather than in onCreate so rootView is attached to a window when the
     * panel uses it; the share objects are created once and reused on later attaches.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        String url = getIntent().getStringExtra(EXTRA_URL);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        String icon = getIntent().getStringExtra(EXTRA_ICON);
        String type = getIntent().getStringExtra(EXTRA_TYPE);

        if (shareAction == null) {
            shareAction = new ShareAction(this);
        }
        if (this.sharePopup == null) {
            this.sharePopup = new ShareDialog(this, shareAction, rootView);
        }
        sharePopup.setOnDismissListener(this);
        // A present type must be numeric, since Integer.parseInt throws on anything else.
        if (!TextUtils.isEmpty(type)) {
            sharePopup.mode = Integer.parseInt(type);
        }
        sharePopup.showShareWithCover(rootView, url, icon, null, null, null, null, null, title, 10);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        rootView = inflater.inflate(R.layout.pay_result, null);
        setContentView(rootView);
    }

    @Override
    public void onDismiss() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (stopped) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }
}
