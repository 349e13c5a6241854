/*
 * Builds the rows of a RecyclerView that lists the trends of one live-case stage: a header, the
 * display rows held in the inherited items list, and a footer. getItemViewType maps each position
 * to the header type, the footer type or the row's own dataKind, and onCreateViewHolder picks a
 * layout from that type. onBindViewHolder fills the row and sends clicks back to the hosting
 * CaseLiveDetailActivity. removeAt and lastRowOf walk to neighbouring rows that share a
 * trendIndex, so all rows of one trend must sit next to each other in items. setSelectedProgress
 * and setLoading change state that only the header and the footer read.
 */
package com.mivara.homemerchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.activity.CaseLiveDetailActivity;
import com.mivara.homemerchant.base.BaseRecyclerAdapter;
import com.mivara.homemerchant.data.CommentData;
import com.mivara.homemerchant.data.MerchatDetailData;
import com.mivara.homemerchant.data.TrendData;
import com.mivara.homemerchant.util.DisplayUtils;

/**
 * Trend rows of a live case's stage. Position 0 is a header that says so when the stage has no
 * trends; then one row per item (dataKind 0 head, 1 image, 2 praise/actions, 3 comment, as
 * TrendActions.buildTrendItems splits each trend); last a footer that shows loading.
 */
public class TrendListAdapter extends BaseRecyclerAdapter<TrendListAdapter.RowHolder, TrendData> {

    /**
     * Number of rows before the first item; subtracting it turns an adapter position into an items
     * index, so position 3 reads items.get(2).
     */
    public static final int HEADER_COUNT = 1;
    /**
     * Header and footer types are 10 and 11 so they never clash with the dataKind values 0 to 3,
     * which are used as view types directly.
     */
    private static final int TYPE_HEADER_ROW = 10;
    private static final int TYPE_FOOTER_ROW = 11;

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Stays null until setLiveCase is called, and while it is null the delete action stays hidden.
     */
    private MerchatDetailData.CompanyLiveCase liveCase;
    /**
     * Kept 0-based; the header text shows it plus one, so stage 0 reads as stage 1.
     */
    private int selectedProgress;

    public static class RowHolder extends RecyclerView.ViewHolder {
        RowHolder(View view) {
            super(view);
        }
    }

    public TrendListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setLiveCase(MerchatDetailData.CompanyLiveCase liveCase) {
        this.liveCase = liveCase;
    }

    /**
     * The stage shown (0-based); the empty header names it.
     */
    public void setSelectedProgress(int progress) {
        selectedProgress = progress;
        // Only the header at position 0 shows the stage, so only that row is rebound.
        notifyItemChanged(0);
    }

    public void setLoading(boolean loading) {
        // The footer reads this inherited state when it is bound, to show or hide its loading
        // animation.
        setLoadState(loading ? STATE_LOADING : STATE_IDLE);
    }

    public boolean canLoadMore() {
        // Returns false while a page is still loading, so the caller does not start a second
        // request for the same page.
        return getLoadState() != STATE_LOADING;
    }

    public int getDataSize() {
        return items.size();
    }

    /**
     * The adapter position of the head row of the trend that the row at position belongs to; the
     * caller removes that trend's rows from there.
     */
    public int removeAt(int position) {
        // Worked example: with trendIndex values [0,0,1,1,1] in items, position 4 gives index 3;
        // the loop steps back to index 2, stops because index 1 has trendIndex 0, and the method
        // returns 3.
        int index = position - HEADER_COUNT;
        int trendIndex = items.get(index).getTrendIndex();
        // Stops at index 0 as well, so the first trend's head resolves to position 1.
        while (index > 0 && items.get(index - 1).getTrendIndex() == trendIndex) {
            index--;
        }
        return index + HEADER_COUNT;
    }

    @Override
    public int getItemCount() {
        // Header plus items plus footer, so an empty list still yields 2 rows.
        return HEADER_COUNT + items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < HEADER_COUNT) {
            return TYPE_HEADER_ROW;
        }
        // The footer is always the last position, whatever the size of items.
        if (position == getItemCount() - 1) {
            return TYPE_FOOTER_ROW;
        }
        // An item row's dataKind becomes its view type; any kind other than 0, 1 or 2 gets the
        // comment layout through the default branch below.
        return items.get(position - HEADER_COUNT).getDataKind();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        // The default branch covers kind 3 and any other unmatched value.
        switch (viewType) {
            case TYPE_HEADER_ROW:
                layout = R.layout.trends_list_no_data;
                break;
            case TYPE_FOOTER_ROW:
                layout = R.layout.item_bottom_more;
                break;
            case 0:
                layout = R.layout.trends_list_top;
                break;
            case 1:
                layout = R.layout.trends_list_image_normal;
                break;
            case 2:
                layout = R.layout.trends_list_bottom;
                break;
            default:
                layout = R.layout.trends_list_bottom_comment;
                break;
        }
        // attachToRoot is false because the RecyclerView adds the row view itself.
        return new RowHolder(inflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, final int position) {
        View view = holder.itemView;
        int viewType = getItemViewType(position);
        if (viewType == TYPE_HEADER_ROW) {
            // The header row always exists; only its inner block is shown, and only while items is
            // empty.
            view.findViewById(R.id.nodata_caselive_ll).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            ((TextView) view.findViewById(R.id.nodata_caselive_tv)).setText("第" + (selectedProgress + 1) + "阶段暂无动态");
            return;
        }
        if (viewType == TYPE_FOOTER_ROW) {
            View anim = view.findViewById(R.id.anim_remark);
            // The footer starts or stops its animation on every bind, so the animation follows
            // whatever the load state is at that moment.
            if (getLoadState() == STATE_LOADING) {
                view.findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
                startLoadingAnimation(context, anim);
            } else {
                view.findViewById(R.id.loading_layout).setVisibility(View.GONE);
                stopLoadingAnimation(anim);
            }
            return;
        }
        // Header and footer have already returned, so position minus HEADER_COUNT is a valid items
        // index here.
        final TrendData trend = items.get(position - HEADER_COUNT);
        // The cast throws ClassCastException if the adapter was built with any other Context,
        // because every item row needs the activity for its clicks.
        final CaseLiveDetailActivity activity = (CaseLiveDetailActivity) context;
        switch (viewType) {
            case 0:
                // Head row: the avatar, name, role text, prepared time and prepared content of the
                // trend.
                DisplayUtils.displayImageByType((ImageView) view.findViewById(R.id.icon_image), trend.getAvatar_url(), trend.getRoleid());
                ((TextView) view.findViewById(R.id.name_text)).setText(trend.getUsername());
                DisplayUtils.setRoleText((TextView) view.findViewById(R.id.user_type), trend.getRoleid());
                ((TextView) view.findViewById(R.id.time_text)).setText(trend.getDealCreateTime());
                ((TextView) view.findViewById(R.id.content)).setText(trend.getDealContent());
                break;
            case 1:
                // Image row: each image of a trend has its own row, and its imageIndex lets the
                // photo view open on that picture.
                ImageView image = (ImageView) view.findViewById(R.id.trends_image_big);
                DisplayUtils.displayImage(image, trend.getItemImage());
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.openPhotoView(trend, trend.getImageIndex());
                    }
                });
                break;
            case 2:
                ((TextView) view.findViewById(R.id.praise_list_text)).setText(trend.getSupportsString());
                view.findViewById(R.id.discuss_text).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the trend id, the items index, the adapter position and the bottom
                        // of the tapped view, all captured at the time the row is bound.
                        activity.showReplyBox(trend.getId(), position - HEADER_COUNT, position, v.getBottom());
                    }
                });
                // The case's owner may delete its trends: from this row back to the trend's head.
                View delete = view.findViewById(R.id.delete_text);
                // The row counts as the owner's only when the case's suid equals the signed-in
                // uid; getSuid must not be null once a live case has been set.
                boolean own = liveCase != null && liveCase.getSuid().equals(App.settings.getUid());
                delete.setVisibility(own ? View.VISIBLE : View.GONE);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // lastRowOf supplies the end of the range, so the comment rows that follow
                        // this bar are deleted along with it.
                        activity.confirmDelete(trend.getId(), position, lastRowOf(position));
                    }
                });
                break;
            default:
                // Comment rows carry their comment in getComment, which must not be null for kind
                // 3.
                final CommentData comment = trend.getComment();
                ((TextView) view.findViewById(R.id.comment_name_text)).setText(comment.getUsername());
                ((TextView) view.findViewById(R.id.comment_content_text)).setText(comment.getContent());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the commenter's role, uid and name so the reply is addressed to
                        // that commenter instead of to the trend.
                        activity.showReplyBoxTo(trend.getId(), position - HEADER_COUNT, comment.getRoleid(),
                                comment.getUid(), comment.getUsername(), position, v.getBottom());
                    }
                });
                break;
        }
    }

    /**
     * The adapter position of the last row of the trend that the row at position belongs to.
     */
    private int lastRowOf(int position) {
        int index = position - HEADER_COUNT;
        int trendIndex = items.get(index).getTrendIndex();
        // Worked example: with trendIndex values [0,0,1,1,1], position 3 gives index 2 and the
        // loop walks to index 4, the last entry, so it returns 5; the size check stops the walk at
        // the end of the list.
        while (index + 1 < items.size() && items.get(index + 1).getTrendIndex() == trendIndex) {
            index++;
        }
        return index + HEADER_COUNT;
    }
}
