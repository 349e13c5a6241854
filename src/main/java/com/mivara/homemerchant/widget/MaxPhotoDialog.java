package com.mivara.homemerchant.widget;

import android.content.Context;

/**
 * The LimitDialog notice for photos: at most max photos can be chosen.
 */
public class MaxPhotoDialog extends LimitDialog {

    public MaxPhotoDialog(Context context, int theme, int max) {
        super(context, theme, max);
    }

    @Override
    protected String getMessage(int max) {
        return "最多只能选择" + max + "张照片";
    }
}
