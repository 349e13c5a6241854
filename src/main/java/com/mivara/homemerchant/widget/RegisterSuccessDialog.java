/*
 * Non-cancellable dialog shown after registration, with a formatted message and cancel and confirm
 * buttons reported through RegisterSuccessListener. Only the cancel button closes it; confirm
 * leaves it open for the listener to handle.
 */
package com.mivara.homemerchant.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.util.TextStyleUtils;

public class RegisterSuccessDialog extends Dialog {

    public interface RegisterSuccessListener {
        public void onCancel();

        public void onConfirm();
    }

    private Context context;
    private RegisterSuccessListener listener;

    private View finishButton;

    public RegisterSuccessDialog(Context context) {
        super(context);
        this.context = context;
    }

    public RegisterSuccessDialog(Context context, int theme,
                                 RegisterSuccessListener listener) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complete_dialog);

        TextView content = (TextView) findViewById(R.id.content1);
        finishButton = findViewById(R.id.finish_btn_ll);

        TextView title = (TextView) findViewById(R.id.alert_title);
        TextView info = (TextView) findViewById(R.id.content_info);

        TextView cancel = (TextView) findViewById(R.id.cancel);
        TextView confirm = (TextView) findViewById(R.id.confirm);
        TextStyleUtils.applyAltFont(content, cancel, confirm, title, info);

        // The string resource receives "<br>" as its format argument, and Html.fromHtml turns that
        // into a line break.
        content.setText(Html.fromHtml(context.getResources().getString(
                R.string.register_success_content, "<br>")));
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onCancel();
                dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onConfirm();
            }
        });
    }

    @Override
    public void show() {
        // Set on every show so the back key and outside taps cannot close the dialog, even if a
        // caller changed these flags earlier.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        super.show();
    }
}
