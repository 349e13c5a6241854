/*
 * Builds a one-button dialog whose title text comes from getMessage(max) and whose button only
 * dismisses. max is fixed at construction. Subclasses such as MaxPhotoDialog change only the
 * wording by overriding getMessage.
 */
package com.mivara.homemerchant.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivara.homemerchant.R;

/**
 * A one-button notice that at most max contacts can be chosen. The button only dismisses.
 */
public class LimitDialog extends Dialog {

    private int max;

    public LimitDialog(Context context, int theme, int max) {
        super(context, theme);
        this.max = max;
    }

    protected String getMessage(int max) {
        // For max 9 this gives "最多只能选择9个联系人".
        return "最多只能选择" + max + "个联系人";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_one_button);

        ((TextView) findViewById(R.id.alert_title)).setText(getMessage(max));
        findViewById(R.id.alert_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
