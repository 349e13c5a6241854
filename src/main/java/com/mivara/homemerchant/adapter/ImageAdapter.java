package com.mivara.homemerchant.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Image grid of a trend; the urls are also handed to the image pager as one string.
 */
public class ImageAdapter extends TrendGridAdapter {

    public ImageAdapter(Context context, ImageLoadingListener tapListener) {
        super(context, tapListener);
    }

    /**
     * The image urls joined by commas, in grid order.
     */
    public String getSource() {
        return TextUtils.join(",", getItems());
    }
}
