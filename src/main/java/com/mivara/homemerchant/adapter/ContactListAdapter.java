/*
 * Shows contacts as rows with a logo, a user name and a role type, using the item list inherited
 * from ArrayListAdapter. Both constructors set up the inflater, and the second also loads an
 * initial list. Each row keeps a ViewHolder in its view tag. The logo image view keeps a tag of
 * its own holding the last logo it was asked to show, so rebinding a row to the same logo does not
 * request the image again.
 */
package com.mivara.homemerchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.data.SelectContactData;
import com.mivara.homemerchant.base.ArrayListAdapter;
import com.mivara.homemerchant.util.DisplayUtils;
import com.mivara.homemerchant.util.TextStyleUtils;

import java.util.List;

public class ContactListAdapter extends ArrayListAdapter<SelectContactData> {

    private Context context;
    private LayoutInflater inflater;

    public ContactListAdapter(Context context) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public ContactListAdapter(Context context, List<SelectContactData> items) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        addAllItems(items);
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {

        // A null convertView means a new row that needs inflating; otherwise the holder stored in
        // its tag is reused.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_contact_list, null);
            holder = new ViewHolder();

            holder.logoView = (ImageView) convertView.findViewById(R.id.image);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.typeView = (TextView) convertView.findViewById(R.id.type);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getItem(position) returns the SelectContactData from the inherited list for this row.
        SelectContactData data = getItem(position);

        // The font is applied on every bind, not only when the row is created.
        TextStyleUtils.applyAltFont(holder.nameView, holder.typeView);

        // Only reload the logo when the view is bound to a different one
        Object tag = holder.logoView.getTag();
        // A fresh row has no tag, so its logo always loads. If getLogo() returns null, the tag is
        // set to null and the image is requested again on every bind.
        if(tag ==null || !tag.equals(data.getLogo())){
            holder.logoView.setTag(data.getLogo());
            // The role id is passed to DisplayUtils together with the logo value.
            DisplayUtils.displayImageByType(holder.logoView,data.getLogo(),data.getRole_id());
        }

        holder.nameView.setText(data.getUsername());
        holder.typeView.setText(data.getRole_type());

        return convertView;
    }

    @Override
    protected void onReachEnd() {

    }

    /**
     * Protected rather than private, so subclasses of this adapter can use it.
     */
    protected class ViewHolder {

        public ImageView logoView;
        public TextView nameView;
        public TextView typeView;

    }
}
