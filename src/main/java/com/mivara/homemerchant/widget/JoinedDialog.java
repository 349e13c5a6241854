/*
 * Information dialog with a title, content text and one button that closes it; all of its texts
 * come from the layout.
 */
package com.mivara.homemerchant.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.util.TextStyleUtils;

public class JoinedDialog extends Dialog {

    public JoinedDialog(Context context) {
        super(context);
    }

    public JoinedDialog(Context context, boolean cancelable,
                        OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public JoinedDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Applies the alternate font to all three text views before wiring the button. There is no
     * listener, so closing is only observable through the standard Dialog callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.joined_dialog);

        TextView title = (TextView) findViewById(R.id.title);
        TextView content = (TextView) findViewById(R.id.content);

        TextView yes = (TextView) findViewById(R.id.yes);
        TextStyleUtils.applyAltFont(title, content, yes);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
