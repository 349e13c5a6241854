package com.mivara.homemerchant.widget;

import android.content.Context;
import android.view.View;

/**
 * An ExitEditDialog whose exit button confirms a delete through a click listener. Cancel only
 * dismisses.
 */
public class DeleteConfirmDialog extends ExitEditDialog {

    public DeleteConfirmDialog(Context context, int theme, final View.OnClickListener confirmListener,
                               int messageResId) {
        super(context, theme, new ExitListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onExit(Object data) {
                confirmListener.onClick(null);
            }
        }, messageResId);
    }
}
