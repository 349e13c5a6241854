package com.mivara.homemerchant.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a message. The message can be changed while the dialog is showing. It cannot be
 * cancelled by the user; the caller dismisses it when the work ends.
 */
public class LoadingDialog extends Dialog {

    private TextView messageView;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setPadding(padding, 0, 0, 0);
        layout.addView(messageView);
        setContentView(layout);
        setCancelable(false);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
