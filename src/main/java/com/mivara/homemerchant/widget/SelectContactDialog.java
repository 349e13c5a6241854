/*
 * Adapts a ConfirmListener to ExitEditDialog's ExitListener. The exit action calls onConfirm and
 * cancel calls onCancel. The dialog text is "发送给：" followed by the contact's username. onCreate
 * then relabels the exit button as "发送".
 */
package com.mivara.homemerchant.widget;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.data.SelectContactData;

/**
 * An ExitEditDialog asking whether to send to the chosen contact.
 */
public class SelectContactDialog extends ExitEditDialog {

    public interface ConfirmListener {
        public void onConfirm();

        public void onCancel();
    }

    public SelectContactDialog(Context context, SelectContactData contact, int theme,
                               final ConfirmListener listener) {
        // contact is read in the constructor, so it must not be null.
        super(context, theme, new ExitListener() {
            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onExit(Object data) {
                // The data passed to onExit is ignored; the confirmation carries no value.
                listener.onConfirm();
            }
        }, "发送给：" + contact.getUsername());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The label is set after super.onCreate, so the new text replaces the one the parent gave
        // R.id.exit.
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.exit)).setText("发送");
    }
}
