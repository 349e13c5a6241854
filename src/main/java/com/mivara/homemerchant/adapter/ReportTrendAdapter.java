/*
 * Binds each TrendData in the report list to a recycled row from report_trend_item. The holder
 * kept in the view's tag means the view lookups run only when a row is first inflated. Every bind
 * applies the alternate font again, fills the text and photo fields and replaces the click
 * listener on the comment count, so a recycled row never keeps the previous stream's values or
 * target. A tap on the comment count calls back into ReportProjectActivity with the stream id and
 * the row index, which the activity uses to point its comment bar at that stream.
 */
package com.mivara.homemerchant.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.activity.ReportProjectActivity;
import com.mivara.homemerchant.base.ArrayListAdapter;
import com.mivara.homemerchant.data.TrendData;
import com.mivara.homemerchant.util.DisplayUtils;
import com.mivara.homemerchant.util.TextStyleUtils;

/**
 * List adapter for a contract's reports, one row per stream: author, time, text, the first photo
 * with the photo count, and praise and comment counts. Tapping the comment count opens the
 * screen's comment bar for that stream.
 */
public class ReportTrendAdapter extends ArrayListAdapter<TrendData> {

    /**
     * Kept as the concrete screen type because the rows call its setCommentTarget.
     */
    private ReportProjectActivity activity;
    private LayoutInflater inflater;

    public ReportTrendAdapter(ReportProjectActivity activity) {
        super();
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    protected View getItemView(final int index, View convertView, ViewGroup parent) {

        ReportTrendHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.report_trend_item, null);
            holder = new ReportTrendHolder();

            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.timeText = (TextView) convertView.findViewById(R.id.time);
            holder.contentText = (TextView) convertView.findViewById(R.id.content);
            holder.photoView = (ImageView) convertView.findViewById(R.id.report_photo);
            holder.photoNumText = (TextView) convertView.findViewById(R.id.report_photo_num);
            holder.praiseText = (TextView) convertView.findViewById(R.id.report_praise_num);
            holder.commentText = (TextView) convertView.findViewById(R.id.report_comment_num);

            // The tag carries the holder to later binds of this view when it is recycled.
            convertView.setTag(holder);
        } else {
            holder = (ReportTrendHolder) convertView.getTag();
        }

        final TrendData data = getItem(index);

        TextStyleUtils.applyAltFont(holder.nameText, holder.timeText, holder.contentText,
                holder.photoNumText, holder.praiseText, holder.commentText);
        holder.nameText.setText(data.getUsername());
        holder.timeText.setText(data.getCreate_time());
        holder.contentText.setText(data.getContent());
        // A stream always carries images (maybe empty) and comment with its total.
        if (data.getImages().size() > 0) {
            holder.photoView.setVisibility(View.VISIBLE);
            DisplayUtils.displayImage(holder.photoView, data.getImages().get(0));
            holder.photoNumText.setText("共" + data.getImages().size() + "张");
        } else {
            // This branch hides the photo and clears the count, because a recycled row may still
            // show another stream's photo; with 3 images the row shows the first one and "共3张"
            // instead.
            holder.photoView.setVisibility(View.GONE);
            holder.photoNumText.setText("");
        }
        holder.praiseText.setText("赞 " + data.getPraises_num());
        // The count is the total carried with the stream's comment data.
        holder.commentText.setText("评论 " + data.getComment().getTotal_nums());
        // A new listener on each bind captures this row's data and index and replaces any listener
        // left on a recycled view.
        holder.commentText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.setCommentTarget(data.getId(), index);
            }
        });

        return convertView;
    }

    /**
     * Nothing loads here when the list reaches its end; paging on the report screen is driven by
     * LastItemVisibleListener.
     */
    @Override
    protected void onReachEnd() {

    }

    private class ReportTrendHolder {

        public TextView nameText;
        public TextView timeText;
        public TextView contentText;
        public ImageView photoView;
        public TextView photoNumText;
        public TextView praiseText;
        public TextView commentText;

    }
}
