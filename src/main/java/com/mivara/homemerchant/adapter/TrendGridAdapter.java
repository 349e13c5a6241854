package com.mivara.homemerchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.ArrayListAdapter;
import com.mivara.homemerchant.util.DisplayUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;

/**
 * Shows a grid of images from URL strings. Each cell loads its image through DisplayUtils, and the
 * one ImageLoadingListener given at construction receives the events of every cell. The selected
 * field is a plain value kept for callers and is not read while drawing cells.
 */
public class TrendGridAdapter extends ArrayListAdapter<String> {

    private final LayoutInflater inflater;
    private ImageLoadingListener tapListener;

    public Object selected = null;

    public TrendGridAdapter(Context context, ImageLoadingListener tapListener) {
        this.inflater = LayoutInflater.from(context);
        this.tapListener = tapListener;
    }

    @Override
    protected void onReachEnd() {

    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {

        TrendGridHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.trend_grid_item, null);
            holder = new TrendGridHolder();
            // The weak reference is read back at once into imageView, which the holder keeps
            // strongly for the life of the row.
            holder.weakImageView = new WeakReference<>((ImageView) convertView.findViewById(R.id.image));
            holder.imageView = holder.weakImageView.get();
            convertView.setTag(holder);
        } else {
            holder = (TrendGridHolder) convertView.getTag();
        }

        String url = getItem(position);
        // Every bind starts a load for the cell's current URL, so a recycled cell is redrawn with
        // its new image.
        DisplayUtils.displayImageWithListener(holder.imageView, url, tapListener, false);

        return convertView;
    }

    public Object getSelected() {
        return selected;
    }

    /**
     * Only a String can be stored through this setter, although the field and the getter are typed
     * Object.
     */
    public void setSelected(String selected) {
        this.selected = selected;
    }

    private static class TrendGridHolder {
        public ImageView imageView;
        public WeakReference<ImageView> weakImageView;
    }
}
