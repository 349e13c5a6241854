/*
 * Shows a feed of trends in a grid RecyclerView by flattening each trend into rows of items, told
 * apart by dataKind: a top row, one row per image, a bottom row with praise and comment buttons,
 * then the comment rows. Adapter position 0 is a no-data row and the last position is a load-more
 * footer, so an items index is position - headerCount. A span-size lookup lays multi-image rows
 * out three to a line, using column widths computed in the constructor. Praise, comment paging and
 * deletes update items optimistically and then resync from the presenter's trend list.
 */
package com.mivara.homemerchant.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.activity.CaseLiveDetailActivity;
import com.mivara.homemerchant.activity.LoginActivity;
import com.mivara.homemerchant.activity.MyTrendsActivity;
import com.mivara.homemerchant.activity.TagDetailActivity;
import com.mivara.homemerchant.activity.TopicDetailActivity;
import com.mivara.homemerchant.base.BaseRecyclerAdapter;
import com.mivara.homemerchant.data.CommentData;
import com.mivara.homemerchant.data.DefData;
import com.mivara.homemerchant.data.TrendData;
import com.mivara.homemerchant.fragment.TrendListFragment;
import com.mivara.homemerchant.manager.ActivityStack;
import com.mivara.homemerchant.util.AppUtil;
import com.mivara.homemerchant.util.DisplayUtils;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.util.TrendActions;
import com.mivara.homemerchant.widget.ActionSheet;
import com.mivara.homemerchant.widget.ExitEditDialog;

import lib.net.http.exception.HttpResponse;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * items holds the flattened rows and loadState drives the footer; neither is declared here, so
 * both come from BaseRecyclerAdapter.
 */
public class TrendsAdapter extends BaseRecyclerAdapter<TrendsAdapter.ViewHolder, TrendData> {
    /**
     * These are the row types returned by getItemViewType. TYPE_TOP to TYPE_COMMENT map from a
     * row's dataKind 0 to 3, while TYPE_NO_DATA and TYPE_MORE are fixed at the first and last
     * positions.
     */
    private static final int TYPE_NO_DATA = 0;// 没有数据
    private static final int TYPE_TOP = 1;// 头部
    private static final int TYPE_IMAGE = 2;// 中间图片区域, 可能有一张图, 也可能有多张图
    private static final int TYPE_BOTTOM = 3;// 底部区域, 包含按钮
    private static final int TYPE_COMMENT = 4;// 评论
    private static final int TYPE_MORE = 5;// 加载更多

    /**
     * The presenter owns the trend list (getTrendList) that every resync copies back into items.
     * It also receives the photo, reply and comment-input actions.
     */
    final TrendListFragment presenter;
    private LayoutInflater inflater;
    /**
     * headerAttached and headerView hold an external view that onBindViewHolder places inside the
     * first trend's top row.
     */
    private boolean headerAttached;
    private View headerView;
    /**
     * Set once by hideTags and never cleared; while true, the tag strip stays hidden on every top
     * row.
     */
    private boolean tagsHidden;

    /**
     * A single ActionSheet is reused for every comment long press and is created lazily in
     * showCommentMenu.
     */
    private ActionSheet optionsDialog;

    public void release() {
    }

    public void reset() {
    }

    /**
     * One holder class serves all six row types. The constructor looks up only the views of its
     * viewType, so every other field stays null, and binding code must touch only the fields of
     * the row's own type.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View noDataLayout;// 没有数据的layout
        private TextView noDataText;
        private HorizontalScrollView tagsScroll;
        public LinearLayout tagsLayout;

        private LinearLayout headerLayout;
        private View outermostLayout;
        public View backView;
        private TextView timeText;
        private TextView nameText;
        private TextView userTypeText;
        private TextView contentText;
        private ImageView iconImage;
        private ImageView recommendIcon;
        private ImageView topIcon;
        private RelativeLayout imageContainer;
        private WeakReference<ImageView> firstImageRef;
        private ImageView firstImage;
        private WeakReference<ImageView> bigImageRef;
        private ImageView bigImage;
        private WeakReference<ImageView> smallImageRef;
        private ImageView smallImage;
        private View afterImageItem;
        private View praiseListLayout;
        private View expandLayout;
        private View bottomSpace;
        private TextView praiseListText;
        private TextView praiseText;
        private ImageView priseIcon;
        private TextView discussText;
        private TextView deleteText;
        private TextView orderNumText;

        private View moreCommentLayout;// 更多评论布局
        private Button moreCommentButton;// 更多评论按钮
        private ImageView animViewMore;
        private View commentRelative;
        private View lastSpace;
        private TextView commentNameText;
        public TextView commentNameAt;
        public TextView commentNameAtName;
        private TextView commentContentText;

        private View loadingLayout;
        private TextView footText;
        private ImageView animRemark;
        private View.OnAttachStateChangeListener footerListener;

        public ViewHolder(Context context, View convertView, int viewType) {
            super(convertView);
            if (viewType == TYPE_NO_DATA) {
                noDataLayout = convertView.findViewById(R.id.nodata_caselive_ll);
                noDataText = (TextView) convertView.findViewById(R.id.nodata_caselive_tv);
                TextStyleUtils.applyAltFont(new TextView[]{noDataText});
            } else if (viewType == TYPE_TOP) {
                tagsScroll = (HorizontalScrollView) convertView.findViewById(R.id.active_tags_hl);
                tagsLayout = (LinearLayout) convertView.findViewById(R.id.active_tags_ll);

                headerLayout = (LinearLayout) convertView.findViewById(R.id.header_ll);
                outermostLayout = convertView.findViewById(R.id.outermost_layout);
                backView = convertView.findViewById(R.id.search_back);
                timeText = (TextView) convertView.findViewById(R.id.time_text);
                nameText = (TextView) convertView.findViewById(R.id.name_text);
                userTypeText = (TextView) convertView.findViewById(R.id.user_type);
                contentText = (TextView) convertView.findViewById(R.id.content);
                iconImage = (ImageView) convertView.findViewById(R.id.icon_image);
                recommendIcon = (ImageView) convertView.findViewById(R.id.recommend_icon);
                topIcon = (ImageView) convertView.findViewById(R.id.top_icon);
                TextStyleUtils.applyAltFont(new TextView[]{
                        timeText,
                        footText,
                        nameText,
                        userTypeText,
                        contentText,
                });
            } else if (viewType == TYPE_IMAGE) {
                // imageWidth and bigImageSize are static values set by the adapter constructor, so
                // an adapter must exist before any image holder is made. firstImage and smallImage
                // become imageWidth squares and bigImage becomes a bigImageSize square.
                imageContainer = (RelativeLayout) convertView.findViewById(R.id.image_content);
                // The weak reference is read straight back into a strong field, and that field
                // keeps the view reachable from the holder.
                firstImageRef = new WeakReference<ImageView>((ImageView) convertView.findViewById(R.id.trends_image_first));
                firstImage = firstImageRef.get();
                RelativeLayout.LayoutParams firstLayoutParams = (RelativeLayout.LayoutParams) firstImage
                        .getLayoutParams();
                firstLayoutParams.width = firstLayoutParams.height = imageWidth;

                bigImageRef = new WeakReference<ImageView>((ImageView) convertView.findViewById(R.id.trends_image_big));
                bigImage = bigImageRef.get();
                RelativeLayout.LayoutParams bigLayoutParams = (RelativeLayout.LayoutParams) bigImage
                        .getLayoutParams();
                bigLayoutParams.width = bigLayoutParams.height = bigImageSize;

                smallImageRef = new WeakReference<ImageView>((ImageView) convertView.findViewById(R.id.trends_image));
                smallImage = smallImageRef.get();
                RelativeLayout.LayoutParams smallLayoutParams = (RelativeLayout.LayoutParams) smallImage
                        .getLayoutParams();
                smallLayoutParams.width = smallLayoutParams.height = imageWidth;
            } else if (viewType == TYPE_BOTTOM) {
                afterImageItem = convertView.findViewById(R.id.after_image_item);
                praiseListLayout = convertView.findViewById(R.id.praise_list_ll);
                expandLayout = convertView.findViewById(R.id.expand_layout);
                bottomSpace = convertView.findViewById(R.id.bottom_space);
                praiseListText = (TextView) convertView.findViewById(R.id.praise_list_text);
                praiseText = (TextView) convertView.findViewById(R.id.praise_text);
                priseIcon = (ImageView) convertView.findViewById(R.id.prise_icon);
                discussText = (TextView) convertView.findViewById(R.id.discuss_text);
                deleteText = (TextView) convertView.findViewById(R.id.delete_text);
                orderNumText = (TextView) convertView.findViewById(R.id.order_num_tv);
                TextStyleUtils.applyAltFont(new TextView[]{
                        praiseText,
                        discussText,
                        deleteText,
                        praiseListText,
                        orderNumText,
                });
            } else if (viewType == TYPE_COMMENT) {
                moreCommentLayout = convertView.findViewById(R.id.more_comment_layout);
                moreCommentButton = (Button) convertView.findViewById(R.id.more_comment_btn);
                animViewMore = (ImageView) convertView.findViewById(R.id.anim_view_more);

                commentRelative = convertView.findViewById(R.id.comment_relative);
                lastSpace = convertView.findViewById(R.id.last_space);
                commentNameText = (TextView) convertView.findViewById(R.id.comment_name_text);
                commentNameAt = (TextView) convertView.findViewById(R.id.comment_name_at);
                commentNameAtName = (TextView) convertView.findViewById(R.id.comment_name_at_name);
                commentContentText = (TextView) convertView.findViewById(R.id.comment_content_text);
                TextStyleUtils.applyAltFont(new TextView[]{
                        commentNameText,
                        commentContentText,
                        commentNameAtName,
                        commentNameAt,
                });
            } else {
                // This branch is reached only for TYPE_MORE, since onCreateViewHolder builds
                // holders for the six known types alone.
                loadingLayout = convertView.findViewById(R.id.loading_layout);
                footText = (TextView) convertView.findViewById(R.id.foot_text);
                animRemark = (ImageView) convertView.findViewById(R.id.anim_remark);
            }
        }
    }

    public TrendsAdapter(Context context, TrendListFragment presenter) {
        inflater = LayoutInflater.from(context);
        // context is used to inflate views, start activities and show dialogs. Activity
        // transitions cast it to Activity, so it has to be one.
        this.context = context;
        this.presenter = presenter;
        rightMarginPx = context.getResources().getDimensionPixelSize(R.dimen.trends_image_single_margin_right);
        imageSingleHeight = context.getResources().getDimensionPixelSize(R.dimen.trends_image_sigle_height);
        int leftPading = context.getResources().getDimensionPixelSize(R.dimen.trends_image_content_left_margin);
        int rightPading = context.getResources().getDimensionPixelSize(R.dimen.trends_image_content_right_margin);
        // bigImageSize is half the content width; for example, a 1080 px screen with margins of 24
        // on each side gives (1080-48)>>1 = 516.
        bigImageSize = (App.screenWidth - leftPading - rightPading) >> 1;

        float marginLeft = context.getResources().getDimensionPixelSize(R.dimen.margin_left);
        float marginRight = context.getResources().getDimensionPixelSize(R.dimen.margin_right);
        float marginEdgeRight = context.getResources().getDimensionPixelSize(R.dimen.margin_edge_right);
        // Each grid image is a third of the width left after the outer margins, minus its own
        // right margin, then floored. For example, screen 1080, marginLeft 30, marginEdgeRight 30
        // and marginRight 10 give floor(1020/3 - 10) = 330.
        imageWidth = (int) Math.floor(
                (Float.valueOf(App.screenWidth) - marginLeft - marginEdgeRight) / 3
                        - marginRight
        );
        // Column widths add the margins beside each image: the first column carries the left
        // margin and the last the edge margin. With the numbers above they are 370, 340 and 370,
        // summing to 1080.
        columnWidth1 = (int) (imageWidth + marginLeft + marginRight);
        columnWidth2 = (int) (imageWidth + marginRight);
        columnWidth3 = (int) (imageWidth + marginRight + marginEdgeRight);

        // gap is how far the three columns miss the screen width because of flooring. Both
        // branches fold it into the third column, so the columns sum to App.screenWidth. For
        // example, screen 1081 still gives 370+340+370 = 1080, gap is -1, and column three becomes
        // 371.
        float gap = columnWidth1 + columnWidth2 + columnWidth3 - App.screenWidth;

        if (gap > 0) {
            columnWidth3 = (int) (imageWidth + marginRight + (marginEdgeRight - gap));
        } else if (gap < 0) {
            columnWidth3 = (int) (imageWidth + marginRight + (marginEdgeRight - gap));
        }

        try {
            int gcd = AppUtil.gcd(
                    2,
                    columnWidth1,
                    columnWidth2,
                    columnWidth1,
                    columnWidth2,
                    columnWidth3
            );
            // If the value from AppUtil.gcd is above 1, the three widths are divided by it and
            // gridSpanSize becomes their sum, keeping the proportions with a smaller span count.
            // For example, 370, 340 and 370 divided by 10 give 37, 34, 37 and 108 spans.
            // Otherwise, or when the call throws, the widths stay in pixels and gridSpanSize is
            // left as it was.
            if (gcd > 1) {
                columnWidth1 /= gcd;
                columnWidth2 /= gcd;
                columnWidth3 /= gcd;
                gridSpanSize = columnWidth1 + columnWidth2 + columnWidth3;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null view is ignored, and once a header is set this method cannot detach it.
     */
    public void setHeaderView(View headerView2) {
        if (headerView2 == null) return;

        headerAttached = true;
        headerView = headerView2;
    }

    public boolean isHeaderAttached() {
        return headerAttached;
    }

    private boolean hideTopic;

    /**
     * With hideTopic on, bindRelatedLabel skips the topic label; the contract labels still show.
     */
    public void setHideTopic(boolean hideTopic) {
        this.hideTopic = hideTopic;
    }

    public void hideTags() {
        tagsHidden = true;
    }

    /**
     * Counts data rows in items only, leaving out the no-data row and the footer that getItemCount
     * adds.
     */
    public int getDataSize() {
        return items.size();
    }

    /**
     * Takes an items index, not an adapter position; subtract headerCount from a position first.
     */
    public TrendData getItem(int position) {
        return items.get(position);
    }

    /**
     * True for load states 0 and 2, and false only while a load is running (state 1).
     */
    public boolean hasMore() {
        return loadState != 1;
    }

    /**
     * Position headerCount is the first data row, the top row of the first trend that hosts
     * headerView, so rebinding it refreshes the header slot.
     */
    public void notifyHeaderChanged() {
        notifyItemChanged(headerCount);
    }

    Context context;

    /**
     * Holds per-drag-position values, written by insertHeight and read by getInsertedHeight.
     */
    ArrayList<Integer> itemIndexes = new ArrayList<Integer>();

    /**
     * Appends when dragPosition is at or past the end; otherwise it inserts and shifts later
     * entries up. For example, with 2 entries, dragPosition 5 stores the value at index 2, so a
     * later read of 5 misses it.
     */
    private void insertHeight(int dragPosition, int interval) {
        if (itemIndexes.size() <= dragPosition) {
            itemIndexes.add(interval);
        } else {
            itemIndexes.add(dragPosition, interval);
        }
    }

    /**
     * Returns -1 when nothing is stored at dragPosition.
     */
    public int getInsertedHeight(int dragPosition) {
        int height = -1;
        if (itemIndexes.size() > dragPosition) {
            height = itemIndexes.get(dragPosition);
        }
        return height;
    }

    /**
     * Praises or unpraises a trend when logged in, and otherwise opens the login screen. Nothing
     * happens unless the praise button is on screen. An is_praised of "0" chooses praise; any
     * other value chooses cancel, keyed by praised_id.
     */
    private void togglePraise(final ViewHolder holder, final TrendData trend) {
        if (App.settings.isLoggedIn()) {
            if (holder.praiseText.isShown()) {
                if (trend.getIs_praised().equals("0")) {
                    TrendActions.praiseAsync(
                            context,
                            trend.getId(),
                            new TrendActions.RequestCallback<Boolean>() {
                                // The snapshot is taken in onFinish before the local counts
                                // change, so onError can put the old row back.
                                private TrendData backup = null;

                                @Override
                                public Object convertResult(Boolean resultObj) {
                                    return resultObj ? trend : null;
                                }

                                @Override
                                public void onSuccess(Object result) {
                                    // A non-null result carries the updated trend as the first
                                    // element of a list, and it is merged into the presenter's
                                    // list. The matching row is replaced in place by inserting
                                    // before it and removing the old copy, which keeps every other
                                    // index stable. When no row matches, items are rebuilt from
                                    // the presenter's list.
                                    if (result != null) {
                                        ArrayList<TrendData> list = (ArrayList<TrendData>) result;
                                        TrendData one = list.get(0);
                                        TrendActions.updateTrendList(true, presenter.getTrendList(), one);
                                        int index = items.indexOf(one);
                                        if (index >= 0) {
                                            items.add(index, one);
                                            items.remove(index + 1);
                                            notifyItemChanged(index + headerCount);
                                        } else {
                                            items.clear();
                                            addAllItems(presenter.getTrendList());
                                        }
                                    }
                                }

                                @Override
                                public void onError(HttpResponse res, String exceptionMsg) {
                                    // With a backup, the row that indexOf finds for the trend is
                                    // swapped back to its pre-click copy; without one, nothing
                                    // changes.
                                    if (backup != null) {
                                        int index = items.indexOf(trend);
                                        if (index >= 0) {
                                            items.add(index, backup);
                                            items.remove(index + 1);
                                            notifyItemChanged(index + headerCount);
                                        }
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    // Updates the screen before the answer arrives: it pulses the
                                    // new count, saves a backup, then marks the trend praised and
                                    // adds one. For example, 4 praises show as 5.
                                    TrendActions.showPulseText(holder.praiseText, String.valueOf(trend.getPraise_num() + 1));
                                    backup = new TrendData(trend);
                                    trend.setIs_praised("1");
                                    trend.setPraise_num(trend.getPraise_num() + 1);
                                }
                            }
                    );
                } else {
                    // Cancelling mirrors the praise branch, except that the request is keyed by
                    // praised_id instead of the trend id.
                    TrendActions.cancelPraiseAsync(
                            context,
                            trend.getPraised_id(),
                            new TrendActions.RequestCallback<Boolean>() {
                                // 备份
                                TrendData backup = null;

                                @Override
                                public Object convertResult(Boolean resultObj) {
                                    return resultObj ? trend : null;
                                }

                                @Override
                                public void onSuccess(Object result) {
                                    if (result != null) {
                                        ArrayList<TrendData> list = (ArrayList<TrendData>) result;
                                        TrendData one = list.get(0);
                                        TrendActions.updateTrendList(true, presenter.getTrendList(), one);
                                        int index = items.indexOf(one);
                                        if (index >= 0) {
                                            items.add(index, one);
                                            items.remove(index + 1);
                                            notifyItemChanged(index + headerCount);
                                        } else {
                                            items.clear();
                                            addAllItems(presenter.getTrendList());
                                        }
                                    }
                                }

                                @Override
                                public void onError(HttpResponse res, String exceptionMsg) {
                                    if (backup != null) {
                                        int index = items.indexOf(trend);
                                        if (index >= 0) {
                                            items.add(index, backup);
                                            items.remove(index + 1);
                                            notifyItemChanged(index + headerCount);
                                        }
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    backup = new TrendData(trend);
                                    // The count drops by one but is clamped at 0, so a stale 0
                                    // stays 0 instead of showing -1.
                                    int currentPraiseNum = trend.getPraise_num() - 1;
                                    if (currentPraiseNum < 0) currentPraiseNum = 0;
                                    TrendActions.showPulseText(holder.praiseText, String.valueOf(currentPraiseNum));
                                    trend.setIs_praised("0");
                                    trend.setPraise_num(currentPraiseNum);
                                }
                            }
                    );
                }
            }
        } else {
            // When not logged in, the login screen slides in from the right.
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
        }
    }

    /**
     * Fetches more comments for the trend whose last comment row was tapped, and swaps the loaded
     * comment rows for the fresh set. trend is that comment row, loadedCommentCount is its count
     * of loaded comments, position is its adapter position, and currentIndex is its imageIndex,
     * used as its offset from the first comment row.
     */
    private void loadMoreComments(
            final TrendData trend,
            final int loadedCommentCount,
            final int position,
            final int currentIndex) {

        // The request sends the loaded count plus COMMENT_REQUEST_OFFSET, so 3 loaded comments
        // send 13.
        TrendActions.expandComments(
                context,
                loadedCommentCount + COMMENT_REQUEST_OFFSET,
                trend.getId(),
                new TrendActions.RequestCallback<CommentData>() {

                    @Override
                    public Object convertResult(CommentData resultObj) {
                        if (resultObj != null) {
                            int dataCount = trend.getComment_num();
                            // Turns the fetched comments into comment rows for this trend, passing
                            // comment_num as the total.
                            ArrayList<TrendData> list = TrendActions.commentsToTrends(
                                    0,
                                    dataCount,
                                    resultObj.getData(),
                                    trend.getId()
                            );
                            if (list != null) {
                                int index = items.indexOf(trend);
                                if (index >= 0) {
                                    // Subtracting the row's offset gives the first comment row,
                                    // where the loaded block is removed and the new block
                                    // inserted. For example, a tapped row at 12 with offset 2
                                    // means the comments start at 10.
                                    int removeStart = index - currentIndex;
                                    for (int i = 0; i < loadedCommentCount; i++) {
                                        items.remove(removeStart);
                                    }
                                    // The size has already shrunk by loadedCommentCount, so this
                                    // holds when the tapped row was the last of items. For
                                    // example, with 20 rows, row 19 tapped and 3 loaded, 17 rows
                                    // remain and 19 == 17+3-1, so the new rows are appended.
                                    if (index == items.size() + loadedCommentCount - 1) {
                                        items.addAll(list);
                                    } else {
                                        items.addAll(removeStart, list);
                                    }
                                    // A non-null return tells onSuccess the rows changed; null
                                    // means nothing was replaced.
                                    return "OK";
                                }
                            }
                        }

                        return null;
                    }

                    @Override
                    public void onSuccess(Object result) {
                        trend.setLoading(false);
                        if (result != null) {
                            // The row count may have changed, so every position is rebound.
                            // Otherwise only the tapped row is rebound, to drop its spinner.
                            notifyDataSetChanged();
                        } else {
                            int index = items.indexOf(trend);
                            if (index >= 0) {
                                notifyItemChanged(index + headerCount);
                            }
                        }
                    }

                    @Override
                    public void onError(HttpResponse res, String exceptionMsg) {
                        // On error the rows stay as they were; only the loading flag is cleared
                        // and the row redrawn.
                        trend.setLoading(false);
                        notifyItemChanged(position);
                    }

                    @Override
                    public void onFinish() {
                        // Setting the flag and rebinding the row makes onBindViewHolder show the
                        // spinner on the more-comments button; onSuccess and onError clear it.
                        trend.setLoading(true);
                        notifyItemChanged(position);
                    }
                }
        );
    }

    /**
     * Binds one image row. A trend with a single image fills the row with bigImage. Otherwise
     * imageIndex % 3 picks the column: column 0 uses firstImage, and columns 1 and 2 use
     * smallImage, matching the span widths from onAttachedToRecyclerView.
     */
    private void bindImages(ViewHolder holder, int position) {
        final int currentPosition = position;
        TrendData data = items.get(position - headerCount);
        int imageSize = data.getHasDownloadDataSize();
        // On an image row, getHasDownloadDataSize is the trend's image count, and exactly 1
        // selects the single big layout.
        if (imageSize == 1) {
            holder.firstImage.setVisibility(View.GONE);
            holder.bigImage.setVisibility(View.VISIBLE);
            holder.smallImage.setVisibility(View.GONE);

            holder.bigImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // currentPosition - headerCount is this row's items index, passed to the photo
                    // viewer with image index 0.
                    presenter.openPhotoView(currentPosition - headerCount, 0);
                }
            });

            // Only onLoadingComplete switches to CENTER_CROP; the other three leave the image CENTER.
            DisplayUtils.displayImageWithListener(holder.bigImage, data.getItemImage(), new ImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    holder.bigImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    holder.bigImage.setScaleType(ImageView.ScaleType.CENTER);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    holder.bigImage.setScaleType(ImageView.ScaleType.CENTER);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    holder.bigImage.setScaleType(ImageView.ScaleType.CENTER);
                }
            }, false);
        } else {
            holder.bigImage.setVisibility(View.GONE);
            ImageView imageView = null;
            int imageIndex = data.getImageIndex();
            // For example, images with imageIndex 0, 1, 2 and 3 go to columns 0, 1, 2 and 0, so
            // the fourth starts a new line in firstImage.
            switch (imageIndex % 3) {
                case 0:
                    holder.smallImage.setVisibility(View.GONE);
                    holder.firstImage.setVisibility(View.VISIBLE);
                    imageView = holder.firstImage;
                    break;
                case 1:
                    holder.smallImage.setVisibility(View.VISIBLE);
                    holder.firstImage.setVisibility(View.GONE);
                    imageView = holder.smallImage;
                    break;
                case 2:
                    holder.smallImage.setVisibility(View.VISIBLE);
                    holder.firstImage.setVisibility(View.GONE);
                    imageView = holder.smallImage;
                    break;
            }
            // The click opens the viewer at this image's own index within the trend.
            final int photoIndex = data.getImageIndex();
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    presenter.openPhotoView(currentPosition - headerCount, photoIndex);
                }
            });
            final ImageView finalImageView = imageView;
            DisplayUtils.displayImageWithListener(imageView, data.getItemImage(), new ImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    finalImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    finalImageView.setScaleType(ImageView.ScaleType.CENTER);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    finalImageView.setScaleType(ImageView.ScaleType.CENTER);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    finalImageView.setScaleType(ImageView.ScaleType.CENTER);
                }
            }, false);
        }
    }

    /**
     * Shows a tag's title and, on click, opens TagDetailActivity with the tag's id. It is called
     * for both reused and newly inflated tag views.
     */
    private void bindTag(TextView tagText, final DefData tag) {
        tagText.setText(tag.getTitle());
        tagText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TagDetailActivity.class);
                intent.putExtra("id", tag.getId());
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
            }
        });
    }

    /**
     * Static and shared by every adapter, this is the grid's span count: first the screen width in
     * pixels, then possibly reduced by the constructor. The layout manager's span count has to
     * equal it for full-width rows and three-column lines to fill exactly.
     */
    public static int gridSpanSize = App.screenWidth;
    public static int itemOffset = 1;
    /**
     * The number of rows before the data rows. Adapter position minus headerCount gives the items
     * index throughout this adapter and its delete callbacks.
     */
    public static int headerCount = 1;
    /**
     * Span widths of the three image columns, either in pixels or divided by a common factor;
     * after that division they sum to gridSpanSize.
     */
    private int columnWidth1, columnWidth2, columnWidth3;

    static int imageSingleHeight = 0;
    /**
     * bigImageSize and imageWidth are static so the static ViewHolder can size its image views;
     * each new adapter overwrites them.
     */
    static int bigImageSize = 0;
    private int rightMarginPx = 0;
    static int imageWidth = 0;

    private boolean loadingFlag = false;
    /**
     * Added to the loaded comment count in loadMoreComments requests.
     */
    private static final int COMMENT_REQUEST_OFFSET = 10;// 更多评论的预申请offset

    // 绑定合同或话题标签
    private void bindRelatedLabel(TrendData trendActive, ViewHolder holder) {
        // Only one label shows, in priority order: deploy order, then design order, then topic.
        // The topic also needs hideTopic off and an id that is non-empty and not "0".
        final String designOrderId = trendActive.getDesign_order_id();
        final String deployOrderId = trendActive.getDeploy_order_id();
        final String topicId = trendActive.getTopic_id();
        if (!TextUtils.isEmpty(deployOrderId)) {
            holder.orderNumText.setVisibility(View.VISIBLE);
            holder.orderNumText.setText("施工合同：" + deployOrderId);
            holder.orderNumText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_trends_live, 0);
            holder.orderNumText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // No second CaseLiveDetailActivity is started while one is already on the
                    // ActivityStack.
                    if (!ActivityStack.getInstance().containsActivity(CaseLiveDetailActivity.class)) {
                        Intent intent = new Intent(context, CaseLiveDetailActivity.class);
                        intent.putExtra("CompanyLiveCase_order_id", deployOrderId);
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }

                }
            });
        } else if (!TextUtils.isEmpty(designOrderId)) {
            holder.orderNumText.setVisibility(View.VISIBLE);
            holder.orderNumText.setText("设计合同：" + designOrderId);
            holder.orderNumText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_trends_live, 0);
            holder.orderNumText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!ActivityStack.getInstance().containsActivity(CaseLiveDetailActivity.class)) {
                        Intent intent = new Intent(context, CaseLiveDetailActivity.class);
                        intent.putExtra("CompanyLiveCase_order_id", designOrderId);
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }

                }
            });
        } else if (!hideTopic && !TextUtils.isEmpty(topicId) && !topicId.equals("0")) {
            holder.orderNumText.setVisibility(View.VISIBLE);
            holder.orderNumText.setText("话题：" + trendActive.getTopic_text());
            holder.orderNumText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_trends_active, 0);
            holder.orderNumText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any TopicDetailActivity on the stack is finished first, and a new one opens
                    // only if the stack no longer holds one.
                    ActivityStack.getInstance().finishActivity(TopicDetailActivity.class);
                    if (!ActivityStack.getInstance().containsActivity(TopicDetailActivity.class)) {
                        Intent intent = new Intent(context, TopicDetailActivity.class);
                        intent.putExtra("id", topicId);
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                }
            });
        } else {
            holder.orderNumText.setVisibility(View.GONE);
            holder.orderNumText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    // 弹出确认框, 点确定发送请求
    private void confirmDelete(String trendId, int position) {
        // DeleteConfirmListener carries the trend id and adapter position; its DeleteCallback
        // later finds the trend's rows by id.
        new ExitEditDialog(context, R.style.Dialog, new DeleteConfirmListener(this, trendId, position), R.string.delete_sure)
                .show();
    }

    // 绑定用户链接
    private void bindUserLink(TextView commentName, final String uid, final String roleId) {
        commentName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The link works only when uid is not "0" and roleId is "1". The tap is ignored
                // when the context is already a MyTrendsActivity and the uid is the logged-in
                // user's own.
                if (!"0".equals(uid) && roleId.equals(String.valueOf(1))) {
                    Intent intent = new Intent(context, MyTrendsActivity.class);
                    if (App.settings.isLoggedIn() && (context instanceof MyTrendsActivity)) {
                        String currentuid = App.settings.getUid();
                        if (currentuid.equals(uid))
                            return;
                    }
                    intent.putExtra("uid", uid);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                }
            }
        });
    }

    /**
     * The sheet's listener is replaced on every long press so the actions target this comment, but
     * a sheet that is already open is left as it is. Delete is offered only when commentId is
     * shorter than 10 characters and the comment belongs to the current user.
     */
    private void showCommentMenu(int position, String roleId, String uid, String trendId, String commentId, String content) {
        if (optionsDialog == null) {
            optionsDialog = new ActionSheet(context);
            optionsDialog.setCanceledOnTouchOutside(true);
        }
        optionsDialog.setActionListener(new CopyMenuListener(this, content, commentId, position, trendId));
        if (optionsDialog.isShowing())
            return;
        if (commentId.length() < 10 && App.settings.isSameUser(uid, roleId)) {
            optionsDialog.setItems(1, "复制", "删除");
        } else {
            optionsDialog.setItems(0, "复制");
        }
        optionsDialog.show();
    }

    /**
     * Both loading-animation helpers ignore a null view; hiding clears the running animation
     * before the view goes.
     */
    public void hideLoadingAnim(ImageView view) {
        if (view != null) {
            view.clearAnimation();
            view.setVisibility(View.GONE);
        }
    }

    public void showLoadingAnim(ImageView view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.updating));
        }
    }

    // 更新加载更多列表的footer
    private void updateLoadMoreFooter(View anim, TextView txt, boolean attach, int viewType) {
        if (viewType != TYPE_MORE)
            return;
        if (attach) {
            txt.setVisibility(View.VISIBLE);
            // 0: 可加载更多, 1: 加载中, 2: 已全部加载
            if (loadState == 0) {
                anim.setVisibility(View.GONE);
                txt.setText(R.string.pull_down_load_more);
                stopLoadingAnimation(anim);
            } else if (loadState == 1){
                anim.setVisibility(View.VISIBLE);
                txt.setText(R.string.pull_down_loading);
                startLoadingAnimation(context, anim);
            } else if (loadState == 2) {
                anim.setVisibility(View.GONE);
                txt.setText(R.string.load_all);
                stopLoadingAnimation(anim);
            }
        } else {
            txt.setVisibility(View.GONE);
            anim.setVisibility(View.GONE);
            stopLoadingAnimation(anim);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_NO_DATA) {
            // The no-data row stays in the list but is visible only while items is empty.
            if (items.size() > 0) {
                holder.noDataLayout.setVisibility(View.GONE);
            } else {
                holder.noDataLayout.setVisibility(View.VISIBLE);
            }
        } else if (viewType == TYPE_TOP) {
            holder.outermostLayout.setVisibility(View.VISIBLE);
            final int currentPosition = position - headerCount;

            // headerView goes into the first trend's top row. A view can have only one parent, so
            // it is detached from any other parent first, and adding is skipped when the slot
            // already has children.
            if (currentPosition == 0 && headerAttached) {
                holder.headerLayout.setVisibility(View.VISIBLE);

                if (holder.headerLayout.getChildCount() <= 0 && headerView != null) {
                    LinearLayout headerParent = (LinearLayout) headerView.getParent();
                    if (headerParent != null) {
                        if (!headerParent.equals(holder.headerLayout)) {
                            headerParent.removeView(headerView);
                            holder.headerLayout.addView(headerView);
                        }
                    } else {
                        holder.headerLayout.addView(headerView);
                    }
                }

            } else {
                // Any other top row reusing this holder drops the header view, so it cannot appear
                // twice.
                if (holder.headerLayout.getChildCount() > 0 && headerView != null) {
                    holder.headerLayout.removeAllViews();
                }
                holder.headerLayout.setVisibility(View.GONE);
            }
            final TrendData trend = items.get(currentPosition);

            holder.timeText.setText(trend.getCreate_time());
            DisplayUtils.setNameOrRole(
                    holder.userTypeText,
                    trend.getRoleid(),
                    trend.getSigned_order(),
                    trend.getUsergroup()
            );
            // The recommend and top icons show only for the flag value "1"; any other value hides
            // them, resetting recycled rows.
            if (trend.getIs_digest().equals("1")) {
                holder.recommendIcon.setVisibility(View.VISIBLE);
            } else {
                holder.recommendIcon.setVisibility(View.GONE);
            }
            if (trend.getIs_top().equals("1")) {
                holder.topIcon.setVisibility(View.VISIBLE);
            } else {
                holder.topIcon.setVisibility(View.GONE);
            }
            holder.nameText.setText(trend.getUsername());
            String imgUrl = trend.getAvatar_url();
            holder.iconImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Avatar taps open the user's trends, except for role ids "2" and "3".
                    if (!trend.getRoleid().equals(String.valueOf(3)) && !trend.getRoleid().equals(String.valueOf(2))) {
                        Intent intent = new Intent(context, MyTrendsActivity.class);
                        intent.putExtra("uid", trend.getUid());
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                }
            });
            DisplayUtils.displayImageByType(holder.iconImage, imgUrl, trend.getRoleid());
            String contentTrend = trend.getDealContent();
            holder.contentText.setText(contentTrend);
            TrendActions.bindCopyOnLongClick(context, holder.contentText, trend.getDealContent()); // 复制长按

            // The strip is hidden first, so rows without tags, or with tags turned off, never keep
            // a recycled strip.
            holder.tagsScroll.setVisibility(View.GONE);
            if (!tagsHidden) {
                ArrayList<DefData> tags = trend.getTags_text();
                int tagCount = holder.tagsLayout.getChildCount();
                if (tags != null && tags.size() > 0) {
                    holder.tagsScroll.setVisibility(View.VISIBLE);
                    final int tagSizeBuf = tags.size();
                    // Tag views are reused. With more views than tags, the loop runs from the end,
                    // so removals don't shift the views still to be bound. For example, 5 views
                    // and 3 tags remove 4 and 3, then rebind 2, 1 and 0.
                    if (tagCount > tagSizeBuf) {
                        for (int i = tagCount - 1; i >= 0; i--) {
                            if (i > tagSizeBuf - 1) {
                                holder.tagsLayout.removeViewAt(i);
                            } else {
                                final DefData tag = tags.get(i);
                                TextView tagText = (TextView) holder.tagsLayout.getChildAt(i);
                                bindTag(tagText, tag);
                            }
                        }
                    } else {
                        // With no more views than tags, existing views are rebound and new ones
                        // inflated for the rest. For example, 2 views and 4 tags rebind 0 and 1
                        // and inflate 2 and 3.
                        for (int i = 0; i < tagSizeBuf; i++) {
                            if (i > tagCount - 1) {
                                final DefData tag = tags.get(i);
                                TextView tagText = (TextView) inflater.inflate(R.layout.tends_list_active_tag_item, null);
                                holder.tagsLayout.addView(tagText);
                                // The view was inflated without a parent, so addView gives it
                                // LinearLayout params; the cast succeeds and its right margin can
                                // be set.
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tagText
                                        .getLayoutParams();
                                layoutParams.setMargins(0, 0, rightMarginPx, 0);
                                bindTag(tagText, tag);
                            } else {
                                final DefData tag = tags.get(i);
                                TextView tagText = (TextView) holder.tagsLayout.getChildAt(i);
                                bindTag(tagText, tag);
                            }
                        }
                    }
                }
            }
        } else if (viewType == TYPE_IMAGE) {
            bindImages(holder, position);
        } else if (viewType == TYPE_BOTTOM) {
            // The bottom row carries the trend's counts and flags, read here as trendActive.
            int currentIndex = position - headerCount;
            final TrendData trendActive = items.get(currentIndex);
            bindRelatedLabel(trendActive, holder);
            // Only the author sees delete. For others it is INVISIBLE, keeping its space, and its
            // click listener is cleared so a recycled holder does not keep a delete action bound
            // to another trend.
            if (App.settings.isSameUser(trendActive.getUid(), trendActive.getRoleid())) {
                holder.deleteText.setVisibility(View.VISIBLE);
                holder.deleteText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the bound adapter position of this bottom row, carried to
                        // DeleteConfirmListener.
                        confirmDelete(trendActive.getId(), position);
                    }
                });
            } else {
                holder.deleteText.setVisibility(View.INVISIBLE);
                holder.deleteText.setOnClickListener(null);
            }

            final int commentCount = trendActive.getComment_num();
            final int praiseCount = trendActive.getPraise_num();

            holder.praiseText.setText(String.valueOf(praiseCount));
            holder.discussText.setText(String.valueOf(commentCount));

            // 点击 评论 按钮
            holder.discussText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.discussText.isShown()) {
                        if (App.settings.isLoggedIn()) {
                            // replyTop is the row block's height minus the bottom spacer when that
                            // is shown. For example, 300 px with a 20 px spacer gives 280. The
                            // items index and adapter position go along with it.
                            int replyTop = holder.afterImageItem.getHeight();
                            if (holder.bottomSpace.isShown())
                                replyTop -= holder.bottomSpace.getHeight();
                            presenter.replyComment(trendActive, position - headerCount, position, replyTop);
                        } else {
                            Intent intent = new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                        }
                    }
                }
            });
            // 点赞
            if (trendActive.getIs_praised().equals("0")) {
                // The praise button's selected state mirrors is_praised, where "0" means not
                // praised.
                holder.praiseText.setSelected(false);
            } else {
                holder.praiseText.setSelected(true);
            }
            holder.praiseText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePraise(holder, trendActive);
                }
            });
            // 有无赞和评论
            if (praiseCount == 0) {
                holder.praiseListLayout.setVisibility(View.GONE);
                if (commentCount == 0) {
                    holder.expandLayout.setVisibility(View.GONE);
                } else {
                    holder.expandLayout.setVisibility(View.VISIBLE);
                }
            }
            else {
                holder.expandLayout.setVisibility(View.VISIBLE);
                holder.praiseListText.setText(trendActive.getSupportsString());
                holder.praiseListLayout.setVisibility(View.VISIBLE);
            }
            // 有无间距
            if (commentCount > 0) {
                holder.bottomSpace.setVisibility(View.GONE);
            } else {
                holder.bottomSpace.setVisibility(View.VISIBLE);
            }
        } else if (viewType == TYPE_COMMENT) {
            final int index = position - headerCount;
            final int nextIndex = index + 1;
            // trend here is the comment row itself, not the trend's top row.
            final TrendData trend = items.get(index);

            // The comment row carries the loaded count and the total for its trend's comments.
            final int loadedCommentCount = trend.getHasDownloadDataSize();
            final int commentNum = trend.getComment_num();
            final int imageIndex = trend.getImageIndex();
            // A comment row is last when no row follows or the next row isn't a comment (dataKind
            // 3). Only that row may show the more-comments button and the closing spacer.
            boolean isLastComment = nextIndex >= items.size() || items.get(nextIndex).getDataKind() != 3;
            // 是否最后一条评论
            if (!isLastComment) {
                holder.moreCommentLayout.setVisibility(View.GONE);
                holder.lastSpace.setVisibility(View.GONE);
            } else {
                // More comments are offered while the loaded count is below comment_num. The
                // spinner follows the loading flag that loadMoreComments sets on this row.
                if (loadedCommentCount < commentNum) {
                    holder.moreCommentLayout.setVisibility(View.VISIBLE);
                    if (trend.isLoading()) {
                        showLoadingAnim(holder.animViewMore);
                    } else {
                        hideLoadingAnim(holder.animViewMore);
                    }
                    holder.moreCommentButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // This comment row's imageIndex is passed as its offset from the first
                            // comment row.
                            loadMoreComments(trend, loadedCommentCount, position, imageIndex);
                        }
                    });
                } else {
                    holder.moreCommentLayout.setVisibility(View.GONE);
                }
                holder.lastSpace.setVisibility(View.VISIBLE);
            }

            // userNameBuf starts as the author's name and, for replies, grows into the full hidden
            // prefix.
            final StringBuffer userNameBuf = new StringBuffer(trend.getUsername());
            String replyUid = trend.getReply_to_uid();
            String replyRoleId = trend.getReply_to_roleid();
            String replyUnionId = trend.reply_to_unionid;
            String unionId = trend.union_id;
            final String uid = trend.getUid();
            final String roleId = trend.getRoleid();

            final String content = trend.getContent();
            final TrendData finalTrend = trend;
            // A plain comment has no reply union id and a null or non-positive reply uid; anything
            // else is shown as a reply to another user.
            if (TextUtils.isEmpty(replyUnionId) && (replyUid == null || Integer.valueOf(replyUid) <= 0)) {
                holder.commentNameText.setText(userNameBuf.append(":"));
                holder.commentNameAt.setVisibility(View.GONE);
                holder.commentNameAtName.setText("");
                bindUserLink(holder.commentNameText, uid, roleId);
                holder.commentNameAtName.setOnClickListener(null);
                StringBuffer strBuf = new StringBuffer(holder.commentNameText.getText());
                strBuf.append(content);
                SpannableString spannableString = new SpannableString(strBuf);

                // Color 0 is fully transparent, so the "name:" prefix in the content text is
                // invisible but takes the same width as the name view, and the content starts
                // after it.
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0);
                spannableString.setSpan(foregroundColorSpan, 0, holder.commentNameText.getText().length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                holder.commentContentText.setText(spannableString);
            } else {
                String nameStr = trend.getReply_to_username();
                // An empty target name still gets the colon.
                StringBuffer atNameBuf = ((!TextUtils.isEmpty(nameStr)) ? new StringBuffer(nameStr) : new StringBuffer());
                holder.commentNameText.setText(trend.getUsername());
                holder.commentNameAt.setVisibility(View.VISIBLE);
                holder.commentNameAtName.setText(atNameBuf.append(":"));

                bindUserLink(holder.commentNameText, uid, roleId);
                bindUserLink(holder.commentNameAtName, replyUid, replyRoleId);
                // The hidden prefix must hold the same text as the name, " reply " and target views, or
                // the content would not line up after them.
                userNameBuf.append(holder.commentNameAt.getText());
                userNameBuf.append(holder.commentNameAtName.getText());
                StringBuffer strBuf2 = new StringBuffer(userNameBuf);
                strBuf2.append(content);
                SpannableString spannableString2 = new SpannableString(strBuf2);

                // The same transparent span covers the whole name, reply marker and target prefix.
                ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(0);
                spannableString2.setSpan(foregroundColorSpan2, 0, userNameBuf.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                holder.commentContentText.setText(spannableString2);
            }

            // When logged in, a tap calls showCommentInput with the author's ids for someone
            // else's comment, and replyComment for one's own; both get the comment block's height.
            final View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (App.settings.isLoggedIn()) {
                        if (!App.settings.isSameUser(uid, roleId)) {
                            presenter.showCommentInput(finalTrend, index, position, roleId, uid, unionId, finalTrend.getUsername(), holder.commentRelative.getHeight());
                        } else {
                            presenter.replyComment(finalTrend, index, position, holder.commentRelative.getHeight());
                        }
                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                }
            };
            holder.commentRelative.setOnClickListener(onClickListener);
            holder.commentRelative.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // The menu gets the comment's trend id, comment id and text;
                    // CopyDeleteCallback later removes the row at this position.
                    showCommentMenu(position, roleId, uid, trend.getId(), trend.getCommentId(), content);
                    // Returning true consumes the long press, so the click listener does not
                    // also fire when the finger lifts.
                    return true;
                }
            });
        } else {
            // footText is captured per bind, so the listener updates this holder's text.
            final TextView footText = holder.footText;
            // The old listener is removed before a new one is added, so rebinding a recycled
            // footer never stacks listeners.
            holder.animRemark.removeOnAttachStateChangeListener(holder.footerListener);
            holder.animRemark.addOnAttachStateChangeListener(holder.footerListener = new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    updateLoadMoreFooter(v, footText, true, viewType);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    updateLoadMoreFooter(v, footText, false, viewType);
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ViewHolder viewHolder = null;
        if (viewType == TYPE_NO_DATA) {
            // Each layout is inflated with the RecyclerView as parent for its layout params but
            // not attached, since the RecyclerView adds the view itself.
            View convertView = inflater.inflate(R.layout.trends_list_no_data, viewGroup, false);
            viewHolder = new ViewHolder(context, convertView, viewType);
        } else if (viewType == TYPE_TOP) {
            View convertView = inflater.inflate(R.layout.trends_list_top, viewGroup, false);
            viewHolder = new ViewHolder(context, convertView, viewType);
        } else if (viewType == TYPE_IMAGE) {
            View convertView = inflater.inflate(R.layout.trends_list_image_normal, viewGroup, false);
            viewHolder = new ViewHolder(context, convertView, viewType);
        } else if (viewType == TYPE_BOTTOM) {
            View convertView = inflater.inflate(R.layout.trends_list_bottom, viewGroup, false);
            viewHolder = new ViewHolder(context, convertView, viewType);
        } else if (viewType == TYPE_COMMENT) {
            View convertView = inflater.inflate(R.layout.trends_list_bottom_comment, viewGroup, false);
            viewHolder = new ViewHolder(context, convertView, viewType);
        } else if (viewType == TYPE_MORE) {
            View convertView = inflater.inflate(R.layout.item_bottom_more, viewGroup, false);
            viewHolder = new ViewHolder(context, convertView, viewType);
        }

        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // One no-data row and one footer surround the data rows. For example, 7 rows give 9
        // positions, with the footer at 8.
        return items.size() + headerCount + footerCount;
    }

    private int footerCount = 1; // 加载更多

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the no-data row and the last position the footer. Between them, the
        // row's dataKind 0 to 3 gives the type, and any other dataKind gives -1.
        if (position == 0) {
            return TYPE_NO_DATA;
        } else if (position == getItemCount() - footerCount) {
            return TYPE_MORE;
        }
        int dataKind = items.get(position - headerCount).getDataKind();
        if (dataKind == 0) {
            return TYPE_TOP;
        } else if (dataKind == 1) {
            return TYPE_IMAGE;
        } else if (dataKind == 2) {
            return TYPE_BOTTOM;
        } else if (dataKind == 3) {
            return TYPE_COMMENT;
        }
        return -1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Requires a GridLayoutManager. The lookup gives full-width types and single images the
        // whole gridSpanSize, and multi-image rows the width of their column. For example, spans
        // of 37, 34 and 37 out of 108 put three images on one line.
        GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = getItemViewType(position);
                if (viewType == TYPE_NO_DATA || viewType == TYPE_TOP || viewType == TYPE_BOTTOM || viewType == TYPE_COMMENT || viewType == TYPE_MORE) {
                    return gridSpanSize;
                }
                else if (viewType == TYPE_IMAGE) {
                    TrendData data = items.get(position - headerCount);
                    int imageSize = data.getHasDownloadDataSize();
                    if (imageSize == 1) {
                        return gridSpanSize;
                    }
                    // The column is chosen by imageIndex % 3, the same rule bindImages uses to
                    // pick the image view.
                    switch (data.getImageIndex() % 3) {
                        case 0:
                            return columnWidth1;
                        case 1:
                            return columnWidth2;
                        case 2:
                            return columnWidth3;
                        default:
                            return -1;
                    }
                }
                return -1;
            }
        });
    }
}
