/*
 * Builds an adapter-view list of PhotoView rows for PhotoChooseData items. Each bind reuses the
 * row's cached PhotoView, sets the row position as its view id and attaches the shared tap
 * listener. This adapter does not set the image content.
 */
package com.mivara.homemerchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.ArrayListAdapter;
import com.mivara.homemerchant.data.PhotoChooseData;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PreviewPhotoAdapter extends ArrayListAdapter<PhotoChooseData> {

    private Context context;
    private LayoutInflater inflater;
    private PhotoViewAttacher.OnPhotoTapListener tapListener;

    public PreviewPhotoAdapter(Context context, PhotoViewAttacher.OnPhotoTapListener tapListener, List<PhotoChooseData> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.tapListener = tapListener;
        addAllItems(list);
    }

    @Override
    protected void onReachEnd() {

    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {

        final PreviewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_pre_photo, null);
            holder = new PreviewHolder();
            holder.photoView = (PhotoView) convertView.findViewById(R.id.photo_view);
            convertView.setTag(holder);
        } else {
            holder = (PreviewHolder) convertView.getTag();
        }

        PhotoChooseData photoChooseData = getItem(position);
        // The id is overwritten on every bind, so a recycled row carries its current position; for
        // example, row 3 gets id 3.
        holder.photoView.setId(position);
        // The same listener instance serves every row.
        holder.photoView.getIPhotoViewImplementation().setOnPhotoTapListener(tapListener);
        return convertView;
    }


    private static class PreviewHolder {
        private PhotoView photoView;
    }
}
