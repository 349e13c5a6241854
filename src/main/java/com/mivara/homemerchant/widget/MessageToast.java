package com.mivara.homemerchant.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows the text as a toast as soon as it is built; duration is Toast.LENGTH_SHORT or
 * Toast.LENGTH_LONG.
 */
public class MessageToast {

    public MessageToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
