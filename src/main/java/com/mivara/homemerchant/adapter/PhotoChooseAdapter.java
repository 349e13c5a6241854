/*
 * Drives a RecyclerView grid of local photos for picking, capped at maxSelectCount. Each cell
 * shows the photo plus a select icon and a mask that follow the item's select flag. Tapping the
 * icon flips that flag, updates selectedCount and selectedItems, and reports the new count to the
 * hosting PhotoChooseActivity, so the context must be one. Tapping the photo asks that activity to
 * open a preview at the position. Photos from the constructor's list do not add to selectedCount;
 * only prependItem and setSelectedCount change it outside clicks.
 */
package com.mivara.homemerchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.activity.PhotoChooseActivity;
import com.mivara.homemerchant.base.BaseRecyclerAdapter;
import com.mivara.homemerchant.data.PhotoChooseData;
import com.mivara.homemerchant.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoChooseAdapter extends BaseRecyclerAdapter<PhotoChooseAdapter.GridViewHolder,PhotoChooseData> {

    private Context context;
    /**
     * Holds photos in the order they were selected. getSelectedItems returns this same list, so
     * callers see later changes.
     */
    private ArrayList<PhotoChooseData> selectedItems = new ArrayList<>();
    private int maxSelectCount;
    private int selectedCount;
    private LayoutInflater inflater;

    public PhotoChooseAdapter(Context context, ArrayList<PhotoChooseData> list, int maxSelectCount) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.maxSelectCount = maxSelectCount;
        addAllItems(list);
    }

    @Override
    public void addAllItems(final List<PhotoChooseData> list) {
        // A null or empty list leaves the current items untouched, only empties selectedItems and
        // sends no change notification.
        if (list == null) {
            selectedItems.clear();
            return;
        }

        if (list.size() == 0) {
            selectedItems.clear();
            return;
        }

        // Appends instead of replacing, so two calls show both lists one after the other.
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void prependItem(PhotoChooseData data) {
        if (data == null) {
            return;
        }

        // The new item goes first, which shifts every existing position up by one.
        items.add(0, data);
        // A selected photo counts toward the total and joins the end of selectedItems. For
        // example, with 2 already selected, prepending a selected photo makes selectedCount 3.
        if (data.isSelect()) {
            selectedCount++;
            selectedItems.add(data);
        } else {
            selectedItems.remove(data);
        }
        notifyDataSetChanged();
    }

    public ArrayList<PhotoChooseData> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public void onBindViewHolder(GridViewHolder viewHolder, final int position) {

        final PhotoChooseData photoData = items.get(position);

        final String filePath = photoData.getFilePath();
        // This value is captured at bind time and the click handler branches on it.
        // notifyItemChanged rebinds the cell, so the next click sees the updated flag.
        final boolean selected = photoData.isSelect();

        DisplayUtils.displayImageFlag(viewHolder.imageView, filePath, true);

        if (selected) {
            viewHolder.selectView.setImageResource(R.drawable.photo_selected_bg);
            viewHolder.maskView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectView.setImageResource(R.drawable.photo_unselected_bg);
            viewHolder.maskView.setVisibility(View.GONE);
        }

        viewHolder.selectView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selected) {
                    photoData.setSelect(false);
                    selectedCount--;
                    selectedItems.remove(photoData);
                    ((PhotoChooseActivity) context).setSelectedCount(selectedCount);
                    notifyItemChanged(position);
                } else {
                    // At the limit nothing changes and a tip dialog is shown instead. For example,
                    // with maxSelectCount 9 and 9 selected, a tenth tap only opens the dialog.
                    if (selectedCount >= maxSelectCount) {
                        ((PhotoChooseActivity) context).showTipDialog();
                    } else {
                        photoData.setSelect(true);
                        selectedCount++;
                        selectedItems.add(photoData);
                        ((PhotoChooseActivity) context).setSelectedCount(selectedCount);
                        notifyItemChanged(position);
                    }
                }
            }
        });

        // A tap on the photo itself opens the activity's preview at this adapter position.
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PhotoChooseActivity) context).openPreview(position);
            }
        });
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup group, int type) {
        // Inflated against the parent with attachToRoot false, so the XML layout params apply and
        // RecyclerView does the attaching.
        View itemView = inflater.inflate(R.layout.photo_choose_grid_item, group, false);
        return new GridViewHolder(itemView);
    }

    public void setSelectedItems(ArrayList<PhotoChooseData> selectedItems) {
        // A non-null argument becomes the selection list itself, not a copy. selectedCount is not
        // recomputed here, so it has to be set separately through setSelectedCount.
        if (this.selectedItems != null) {
            this.selectedItems = new ArrayList<>();
        } else {
            this.selectedItems.clear();
        }

        if (selectedItems != null) {
            this.selectedItems = selectedItems;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    /**
     * Caches one cell's view lookups so that binding does not search the view tree again.
     */
    static class GridViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imageView;
        private final View maskView;
        private final ImageView selectView;
        private final View selectButton;

        public GridViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.image);
            maskView = view.findViewById(R.id.mask);
            selectView = (ImageView) view.findViewById(R.id.select);
            selectButton = view.findViewById(R.id.select_btn);
        }
    }
}
