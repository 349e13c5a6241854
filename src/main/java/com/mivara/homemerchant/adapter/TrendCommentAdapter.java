/*
 * Renders comment rows as styled HTML through the comment_content string resource. It shows the
 * commenter's name in brown, an @ reply target when the comment answers someone, then the content
 * in black. An item flagged as last shows a fixed, centered prompt in place of comment text.
 */
package com.mivara.homemerchant.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.ArrayListAdapter;
import com.mivara.homemerchant.data.CommentData;
import com.mivara.homemerchant.util.TextStyleUtils;

import java.util.List;

public class TrendCommentAdapter extends ArrayListAdapter<CommentData> {

    private Context context;
    private LayoutInflater inflater;

    public TrendCommentAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public TrendCommentAdapter(Context context, List<CommentData> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        addAllItems(list);
    }

    @Override
    protected void onReachEnd() {

    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {

        CommentHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.trend_list_item, null);
            holder = new CommentHolder();
            convertView.setTag(holder);
            holder.commentText = (TextView) convertView.findViewById(R.id.comment);
        } else {
            holder = (CommentHolder) convertView.getTag();
        }

        CommentData data = getItem(position);
        TextStyleUtils.applyAltFont(new TextView[]{holder.commentText});

        if (data.getIsLast()) {
            // Gravity is set in both branches, so a reused row does not keep the centered layout
            // of a last row.
            holder.commentText.setGravity(Gravity.CENTER_HORIZONTAL);
            holder.commentText.setText("点击显示更多...");
            holder.commentText.setTextColor(Color.BLACK);
        } else {
            holder.commentText.setGravity(Gravity.LEFT);
            // A comment counts as a reply only when reply_to_uid is non-null and parses to a
            // positive number, so "15" gives a reply and "0" a plain comment. A non-numeric value
            // throws NumberFormatException.
            if (data.getReply_to_uid() != null && Integer.valueOf(data.getReply_to_uid()) > 0) {
                // Names and content are HTML-escaped before being wrapped in font tags, so markup
                // in user text shows as plain text instead of being parsed by Html.fromHtml.
                String html = context.getResources().getString(R.string.comment_content,
                        "<font color=\"#754C24\">" + escape(data.getUsername()) + "：@" + escape(data.getReply_to_username()) + "</font>",
                        "<font color=\"#000000\">" + escape(data.getContent()) + "</font>");
                holder.commentText.setText(Html.fromHtml(html));
            } else {
                String html = context.getResources().getString(R.string.comment_content,
                        "<font color=\"#754C24\">" + escape(data.getUsername()) + "：</font>",
                        "<font color=\"#000000\">" + escape(data.getContent()) + "</font>");
                holder.commentText.setText(Html.fromHtml(html));
            }
        }

        return convertView;
    }

    private static String escape(Object text) {
        // String.valueOf turns null into the text "null" before encoding. For example, a<b becomes
        // a&lt;b.
        return TextUtils.htmlEncode(String.valueOf(text));
    }

    private static class CommentHolder {
        public TextView commentText;
    }
}
