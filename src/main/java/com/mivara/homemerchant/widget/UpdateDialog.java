/*
 * Adapts a DialogListener to ExitEditDialog's ExitListener, with the update log as the dialog
 * text. Confirming passes update_path to onConfirm. onCreate relabels the exit button. When the
 * update is forced, onCreate also hides the cancel view.
 */
package com.mivara.homemerchant.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.data.CheckUpdateData;

/**
 * An ExitEditDialog showing the update log. Confirm hands the download path to the listener. A
 * forced update (require_level other than "0") shows no Cancel.
 */
public class UpdateDialog extends ExitEditDialog {

    private final boolean forced;

    public interface DialogListener {
        public void onCancel();

        public void onConfirm(String url);
    }

    public UpdateDialog(Context context, int theme, final DialogListener listener,
                        final CheckUpdateData data) {
        super(context, theme, new ExitListener() {
            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onExit(Object unused) {
                // data is captured, so the path is read when the user confirms, not when the
                // dialog is built.
                listener.onConfirm(data.getUpdate_path());
            }
        }, data.getUpdate_log());
        // Only "0" makes the update optional. Any other level, null included, makes it forced,
        // because "0".equals(null) is false.
        forced = !"0".equals(data.getRequire_level());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.exit)).setText("立即更新");
        // Only the cancel view is hidden.
        if (forced) findViewById(R.id.cancel).setVisibility(View.GONE);
    }
}
