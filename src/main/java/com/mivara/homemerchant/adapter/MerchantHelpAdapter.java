/*
 * Lists help announcements as rows that show only each AnnouceData title, in the alternate font.
 * Each row keeps a holder in its view tag, so the title view is looked up only when the row is
 * first inflated. The second constructor loads an initial list.
 */
package com.mivara.homemerchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.ArrayListAdapter;
import com.mivara.homemerchant.data.AnnouceData;
import com.mivara.homemerchant.util.TextStyleUtils;

import java.util.List;

public class MerchantHelpAdapter extends ArrayListAdapter<AnnouceData> {

    private String[] helpTitles;
    private Context context;
    private LayoutInflater inflater;

    public MerchantHelpAdapter(Context context) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public MerchantHelpAdapter(Context context, List<AnnouceData> items) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        addAllItems(items);
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {

        // A null convertView means a new row that needs inflating; otherwise the holder in its tag
        // is reused.
        HelpViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_merchant_help, null);
            holder = new HelpViewHolder();

            holder.titleText = (TextView) convertView.findViewById(R.id.item_merchant_help_tv);

            convertView.setTag(holder);
        }
        else {
            holder = (HelpViewHolder) convertView.getTag();
        }

        AnnouceData data = getItem(position);

        TextStyleUtils.applyAltFont(holder.titleText);
        // Only the title is shown from each announcement.
        holder.titleText.setText(data.getTitle());
        return convertView;
    }

    /**
     * Left empty, so reaching the end of the list starts no further loading.
     */
    @Override
    protected void onReachEnd() {

    }

    /**
     * Keeps the title view for recycled rows.
     */
    private class HelpViewHolder {

        public TextView titleText;

    }
}
