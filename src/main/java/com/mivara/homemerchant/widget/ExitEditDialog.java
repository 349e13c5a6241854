/*
 * Confirmation dialog with a message, a cancel button and an exit button. Each button calls the
 * matching ExitListener method and then closes the dialog. The message comes from a string
 * resource or a String given to a constructor, and the optional data object is handed back
 * unchanged to onExit.
 */
package com.mivara.homemerchant.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.util.TextStyleUtils;

public class ExitEditDialog extends Dialog {

    public interface ExitListener {
        public void onCancel();

        public void onExit(Object data);
    }

    private ExitListener listener;

    /**
     * -1 means no resource was given, so the layout's own text stays unless text is set.
     */
    private int messageResId = -1;

    public ExitEditDialog(Context context, int theme, ExitListener listener,
                          int messageResId) {
        super(context, theme);
        this.listener = listener;
        this.messageResId = messageResId;
    }

    /**
     * When non-empty, this overrides messageResId, because onCreate sets it second.
     */
    private String text = null;

    public ExitEditDialog(Context context, int theme, ExitListener listener,
                          String text) {
        super(context, theme);
        this.listener = listener;
        this.text = text;
    }

    public ExitEditDialog(Context context, boolean cancelable,
                          OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public ExitEditDialog(Context context) {
        super(context);
    }

    public ExitEditDialog(Context context, int theme, ExitListener listener) {
        super(context, theme);
        this.listener = listener;
    }

    private Object data;

    /**
     * The only constructor that sets data; with any other, onExit receives null.
     */
    public ExitEditDialog(Context context, int theme, Object data,
                          ExitListener listener, int messageResId) {
        super(context, theme);
        this.data = data;
        this.listener = listener;
        this.messageResId = messageResId;
    }

    public void setListener(ExitListener listener) {
        this.listener = listener;
    }

    /**
     * Both click handlers call listener without a null check, so it must be set by a constructor
     * or setListener before either button is tapped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit_edit_dialog);

        TextView content = (TextView) findViewById(R.id.content);
        if (messageResId != -1) {
            content.setText(messageResId);
        }
        if (!TextUtils.isEmpty(this.text)) {
            content.setText(this.text);
        }
        TextView cancel = (TextView) findViewById(R.id.cancel);
        TextView exit = (TextView) findViewById(R.id.exit);
        TextStyleUtils.applyAltFont(content, cancel, exit);

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onCancel();
                dismiss();
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onExit(data);
                dismiss();
            }
        });
    }
}
