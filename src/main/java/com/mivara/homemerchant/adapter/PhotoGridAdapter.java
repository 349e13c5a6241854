/*
 * Builds an adapter-view photo picker grid in which each cell shows a square thumbnail, a checkbox
 * and a mask that is visible only while the photo is selected. Checking a box flips the item's
 * select flag, then counts the selected items across the whole list. The count sent to
 * PhotoChooseActivity therefore comes from the data rather than from a running total.
 */
package com.mivara.homemerchant.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.activity.PhotoChooseActivity;
import com.mivara.homemerchant.base.ArrayListAdapter;
import com.mivara.homemerchant.data.PhotoChooseData;
import com.mivara.homemerchant.util.DisplayUtils;

import java.util.List;

public class PhotoGridAdapter<T extends PhotoChooseData> extends ArrayListAdapter<T> {
    private LayoutInflater inflater;
    private int itemWidth = 0;
    private Context context;

    public PhotoGridAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The cell side is a quarter of the screen width minus 2dp. For example, at 1080 px wide
        // and density 3, 1080/4 − 6 gives 264 px.
        itemWidth = (int) (App.screenWidth/4 - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()));
    }

    public PhotoGridAdapter(Context context, List<T> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        itemWidth = (int) (App.screenWidth/4 - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()));
        addAllItems(list);
    }

    /**
     * Keeps the checkbox and the mask in step, so the mask shows exactly when the box is checked.
     */
    private void updateCheckState(GridItemHolder holder, boolean checked) {
        holder.checkBox.setChecked(checked);
        holder.maskView.setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onReachEnd() {

    }

    @Override
    protected View getItemView(final int position, View convertView, ViewGroup parent) {
        final GridItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.photo_choose_grid_item, null);
            holder = new GridItemHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            holder.maskView = convertView.findViewById(R.id.mask);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.select);
            convertView.setTag(holder);
        } else {
            holder = (GridItemHolder) convertView.getTag();
        }

        T photoChooseData = getItem(position);
        // A width of zero or less keeps the image's size from the XML layout.
        if (itemWidth > 0) {
            RelativeLayout.LayoutParams paramsImageView = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
            holder.imageView.setLayoutParams(paramsImageView);
        }
        DisplayUtils.displayImageWidthFlag(holder.imageView, photoChooseData.getFilePath(), itemWidth, true);
        // The listener is replaced on every bind, so a recycled cell always toggles its current
        // photo, then reports how many photos are selected. context must be a PhotoChooseActivity.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoChooseData.setSelect(!photoChooseData.isSelect());
                updateCheckState(holder, photoChooseData.isSelect());
                // Counts over all items, not only the visible cells. For example, with three
                // photos selected, checking one more sends 4.
                int selectedCount = 0;
                for (T item : getItems()) {
                    if (item.isSelect()) {
                        selectedCount++;
                    }
                }
                ((PhotoChooseActivity)context).setSelectedCount(selectedCount);
            }
        });

        // Sets the checkbox and mask from this photo's flag, so a recycled cell does not show the
        // previous photo's state.
        updateCheckState(holder, photoChooseData.isSelect());
        return convertView;
    }

    private static class GridItemHolder {
        public ImageView imageView;
        public View maskView;
        public CheckBox checkBox;
    }
}
