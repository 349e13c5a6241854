package com.mivara.homemerchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.ArrayListAdapter;
import com.mivara.homemerchant.data.NotifyData;
import com.mivara.homemerchant.util.DateTimeUtils;
import com.mivara.homemerchant.util.DisplayUtils;
import com.mivara.homemerchant.util.TextStyleUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * List adapter for system notifications. Each row has a fixed sender label, a title, a relative
 * send time, an unread dot and an icon.
 */
public class MessageAdapter extends ArrayListAdapter<NotifyData> {

    private Context context;
    private LayoutInflater inflater;

    public MessageAdapter(Context context) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public MessageAdapter(Context context, List<NotifyData> items) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        addAllItems(items);
    }

    @Override
    protected View getItemView(int index, View convertView, ViewGroup parent) {

        MessageViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_message, null);
            holder = new MessageViewHolder();

            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            holder.unreadDot = (ImageView) convertView.findViewById(R.id.dot);
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.timeText = (TextView) convertView.findViewById(R.id.time);
            holder.titleText = (TextView) convertView.findViewById(R.id.msg_title);

            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }

        NotifyData data = getItem(index);

        TextStyleUtils.applyAltFont(holder.nameText, holder.timeText, holder.titleText);
        holder.nameText.setText("系统消息");
        holder.titleText.setText(data.getTitle());
        try {
            // send_time must match "yyyy-MM-dd HH:mm:ss". On a ParseException the time text is
            // left unchanged, so a recycled row keeps the previous time.
            Date messageDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(data.getSend_time());
            holder.timeText.setText(DateTimeUtils.formatRelative(messageDate, context));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Only "1" counts as read; any other value shows the unread dot.
        if (data.getIs_read().equals("1")) {
            holder.unreadDot.setVisibility(View.GONE);
        } else {
            holder.unreadDot.setVisibility(View.VISIBLE);
        }

        // Only the first content entry is used as the icon, shown by the recipient role id. With
        // null or empty content the icon is not touched, so a recycled row keeps its old image.
        if(data.getContent()!=null && data.getContent().length>0){
            DisplayUtils.displayImageByType(holder.iconView,data.getContent()[0],data.getTo_roleid());
        }

        return convertView;
    }

    @Override
    protected void onReachEnd() {

    }

    private class MessageViewHolder {

        public ImageView iconView;
        public ImageView unreadDot;
        public TextView nameText;
        public TextView timeText;
        public TextView titleText;

    }
}
