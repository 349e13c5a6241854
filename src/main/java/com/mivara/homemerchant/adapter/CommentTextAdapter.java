/*
 * Shows a list of plain strings as rows, one text view per row set to the string at its position
 * in the alternate font. Each row keeps a holder in its view tag, so the text view is looked up by
 * id only when the row is first inflated and is reused after that.
 */
package com.mivara.homemerchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.ArrayListAdapter;
import com.mivara.homemerchant.util.TextStyleUtils;

import java.util.List;

public class CommentTextAdapter extends ArrayListAdapter<String> {

    private Context context;
    private LayoutInflater inflater;

    public CommentTextAdapter(Context context, List<String> items) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        addAllItems(items);
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup viewGroup) {

        CommentViewHolder holder = null;
        if (convertView == null) {
            // Every row comes from home_rec_list_item, whichever string it shows.
            convertView = inflater.inflate(R.layout.home_rec_list_item, null);
            holder = new CommentViewHolder();
            // The holder is attached before its field is filled; the tag points to the same
            // object, so the order makes no difference.
            convertView.setTag(holder);
            holder.commentText = (TextView) convertView.findViewById(R.id.comment);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        TextStyleUtils.applyAltFont(holder.commentText);
        holder.commentText.setText(getItem(position));

        return convertView;
    }

    /**
     * Left empty, so nothing happens when the list reaches its end.
     */
    @Override
    protected void onReachEnd() {

    }

    /**
     * Keeps the row's text view so recycled rows skip findViewById.
     */
    private class CommentViewHolder {

        public TextView commentText;

    }
}
