/*
 * Binds SelectContactData entries into list rows that show a checkbox, an avatar, a name and a
 * role type. Rows are recycled through a ContactHolder stored in each view's tag, so the
 * findViewById lookups run only when a new row is inflated. Every bind then rewrites all four
 * views from the item at that position.
 */
package com.mivara.homemerchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.ArrayListAdapter;
import com.mivara.homemerchant.data.SelectContactData;
import com.mivara.homemerchant.util.DisplayUtils;
import com.mivara.homemerchant.util.TextStyleUtils;

import java.util.List;

public class ContactAdapter extends ArrayListAdapter<SelectContactData> {

    private Context context;
    private LayoutInflater inflater;

    public String tag = this.getClass().getSimpleName();

    public ContactAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public ContactAdapter(Context context, List<SelectContactData> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        addAllItems(list);
    }

    @Override
    protected void onReachEnd() {

    }

    @Override
    protected View getItemView(final int position, View convertView,ViewGroup parent) {

        ContactHolder holder;
        // A null convertView means there is no row to reuse. The holder is stored as the tag so
        // that a later recycled row can skip the lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.select_contact_list_item, null);
            holder = new ContactHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.select);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.image);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.typeView = (TextView) convertView.findViewById(R.id.type);
            convertView.setTag(holder);
        } else {
            holder = (ContactHolder) convertView.getTag();
        }

        SelectContactData contactData = getItem(position);

        TextStyleUtils.applyAltFont(new TextView[]{holder.nameView, holder.typeView});

        // The avatar is drawn by DisplayUtils from both the contact's logo and its role id.
        DisplayUtils.displayImageByType(holder.avatarView, contactData.getLogo(), contactData.getRole_id());

        // The checked state is set from the data on every bind, so a reused row does not keep the
        // previous contact's tick. The checkbox gets no listener here, so tapping it does not
        // change contactData.
        holder.checkBox.setChecked(contactData.isSelect());
        holder.nameView.setText(contactData.getUsername());
        holder.typeView.setText(contactData.getRole_type());

        return convertView;
    }

    private class ContactHolder {
        public CheckBox checkBox;
        public ImageView avatarView;
        public TextView nameView;
        public TextView typeView;
    }
}
