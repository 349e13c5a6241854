/*
 * Backs two location lists of AMapLocationBean items; which one is chosen by the searchMode passed
 * to the constructor. In mode 0 the host is MapActivity: rows show a check mark at
 * selectedPosition, the first row is styled as the current location, and a tap moves the map
 * camera. In any other mode the host is LocationSearchActivity: the characters of the keyword are
 * highlighted in name and address, and a tap returns the bean as the result and closes the screen.
 * The keyword is read at bind time, so a new one appears only after the list is rebound.
 */
package com.mivara.homemerchant.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.activity.LocationSearchActivity;
import com.mivara.homemerchant.activity.MapActivity;
import com.mivara.homemerchant.base.BaseRecyclerAdapter;
import com.mivara.homemerchant.data.AMapLocationBean;
import com.mivara.homemerchant.util.AppUtil;

public class LocationSearchAdapter extends BaseRecyclerAdapter<LocationSearchAdapter.LocationViewHolder
        , AMapLocationBean> {
    /**
     * Index of the checked row in mode 0. It starts at the first row and changes when a row is
     * tapped; it is public, so other classes can read or change it.
     */
    public int selectedPosition = 0;
    private Context context;
    private LayoutInflater inflater;
    private char[] keyword;
    private int searchMode;

    public LocationSearchAdapter(Context context, int searchMode) {
        this.context = context;
        this.searchMode = searchMode;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LocationViewHolder holder = null;

        // Only view type 0 inflates item_map_search.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_map_search, parent, false);
            holder = new LocationViewHolder(view, viewType);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(LocationViewHolder holder, final int position) {
        final int itemType = getItemViewType(position);
        if (itemType == 0) {

            final AMapLocationBean bean = items.get(position);
            String name = bean.getName();
            String address = bean.getDetailAddress();

            // Mode 0 is the map picker; otherwise the list shows search results with the keyword highlighted
            if (searchMode == 0) {
                // The check icon is set visible or gone on every bind because holders are reused.
                if (selectedPosition == position) {
                    holder.checkIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.checkIcon.setVisibility(View.GONE);
                }

                // Row 0 gets the location icon and orange text, and its detail is hidden. Other
                // rows clear compound drawables and restore colours, so a holder that last showed
                // row 0 loses the icon.
                if (position == 0) {
                    AppUtil.setTextWithDrawable(context, holder.nameText, R.drawable.icon_titlelocation, 1, null);
                    holder.nameText.setTextColor(context.getResources().getColor(R.color.orange2));
                    holder.detailText.setVisibility(View.GONE);
                } else {
                    holder.nameText.setTextColor(context.getResources().getColor(R.color.black9));
                    holder.detailText.setTextColor(context.getResources().getColor(R.color.gray16));
                    holder.detailText.setVisibility(View.VISIBLE);
                    holder.nameText.setCompoundDrawables(null, null, null, null);
                }
                holder.detailText.setText(address);
                holder.nameText.setText(name);
            } else {
                // Search mode never shows the check mark, and it clears any icon a reused holder
                // may carry.
                holder.checkIcon.setVisibility(View.GONE);
                holder.nameText.setCompoundDrawables(null, null, null, null);
                // Both texts go through AppUtil.highlightChars with orange2 as the highlight
                // colour.
                holder.detailText.setText(AppUtil.highlightChars(context.getResources().getColor(R.color.orange2), address, keyword));
                holder.nameText.setText(AppUtil.highlightChars(context.getResources().getColor(R.color.orange2), name, keyword));
            }

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (searchMode == 0) {
                        // position is the value captured at bind time. The whole list is redrawn
                        // so the old check mark is hidden and the new one shown.
                        selectedPosition = position;
                        notifyDataSetChanged();
                        ((MapActivity) context).moveCameraTo(bean.getLatitude(), bean.getLongitude());
                    } else {
                        // The chosen bean goes back under "amap_data" with result code 1.
                        Intent intent = new Intent(context, MapActivity.class);
                        intent.putExtra("amap_data", bean);
                        ((LocationSearchActivity) context).setResult(1, intent);
                        ((LocationSearchActivity) context).finish();
                    }
                }
            });
        }
    }

    /**
     * The array is stored as given and affects rows only when they are next bound.
     */
    public void setKeyword(char[] keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Static holder; for view type 0 it finds the container, the two texts and the check icon.
     */
    static class LocationViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView detailText;
        private ImageView checkIcon;
        private View container;

        public LocationViewHolder(View itemView, int viewType) {
            super(itemView);

            if (viewType == 0) {
                container = itemView.findViewById(R.id.rl_map_search);
                nameText = (TextView) itemView.findViewById(R.id.tv_address_name);
                detailText = (TextView) itemView.findViewById(R.id.tv_address_detail);
                checkIcon = (ImageView) itemView.findViewById(R.id.iv_check);
            }
        }
    }
}
