/*
 * Shows a paged, pull-to-refresh feed of trend posts in one of four modes, chosen by which host
 * activity was handed in: a single trend, a user's or topic's trends, a tag's trends under a
 * header, or the plain feed with role filter buttons. initViews wires the views, then
 * loadInitialData starts the first requestTrendList. Its parseResponse turns the reply into rows
 * in trendList, onParsed pushes them into the adapter, and finishLoading clears the refreshing and
 * loadingMore flags that guard new requests. pageNow tracks the page across calls. The comment
 * input, the resize listener and MainHandler together keep the chosen row above the input bar,
 * while sendComment patches rows in place.
 */
package com.mivara.homemerchant.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.activity.HomeActivity;
import com.mivara.homemerchant.activity.IssueTopicActivity;
import com.mivara.homemerchant.activity.MyTrendsActivity;
import com.mivara.homemerchant.activity.PhotoViewActivity;
import com.mivara.homemerchant.activity.SingleTrendActivity;
import com.mivara.homemerchant.activity.TagDetailActivity;
import com.mivara.homemerchant.adapter.TrendsAdapter;
import com.mivara.homemerchant.base.BaseApplication;
import com.mivara.homemerchant.base.BaseFragment;
import com.mivara.homemerchant.data.DataIssue;
import com.mivara.homemerchant.data.DataPhotoView;
import com.mivara.homemerchant.data.ErrorData;
import com.mivara.homemerchant.data.TagData;
import com.mivara.homemerchant.data.TrendData;
import com.mivara.homemerchant.manager.ActivityStack;
import com.mivara.homemerchant.share.ShareDialog;
import com.mivara.homemerchant.util.AppUtil;
import com.mivara.homemerchant.util.DateTimeUtils;
import com.mivara.homemerchant.util.DisplayUtils;
import com.mivara.homemerchant.util.JsonUtils;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.util.TrendActions;
import com.mivara.homemerchant.widget.ImageLoadScrollListener;
import com.mivara.homemerchant.widget.MessageToast;
import com.mivara.homemerchant.widget.ResizeRelativeLayout;
import com.mivara.homemerchant.widget.SwipeRefreshLayoutEx;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;

import java.lang.reflect.Type;
import java.util.ArrayList;
import lib.net.http.exception.HttpResponse;
import lib.net.http.request.RequestParams;
import lib.net.http.request.ResponseInfo;
import lib.net.http.request.callback.ResponseCallback;
import lib.net.http.request.client.RequestTypes.HttpMethod;

/**
 * Acts as its own click and refresh listener, so onClick and onRefresh handle the buttons and the
 * swipe registered with this in initViews.
 */
public class TrendListFragment extends BaseFragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    // 评论回复唯一标记
    public int replyIndex;
    // 评论回复title
    private String replyToUsername;
    // 评论回复ID
    private String replyToRoleId;
    /**
     * Null when the input was opened without a role id; passed to TrendActions.postComment and
     * copied onto the placeholder comment in sendComment.
     */
    private String replyToUid;
    /**
     * Set only when showCommentInput gets a role id, and sent with each comment post.
     */
    private String replyUnionId;
    public String status;
    /**
     * Row the open comment input belongs to. The send button sends nothing while it is null, and
     * resetCommentState clears it.
     */
    private TrendData currentTrend;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;

    private View topDecView, tagHeaderView;
    private ImageButton backButton, headerButtonLeft, headerButtonRight;
    private ImageView faceView, addView, topImage;
    private Button errorReloadButton, allButton, designerButton, constructionButton, ownerButton,
            sendButton;
    private View floatBar, titleBar;
    private TextView titleText;
    private EditText editContent;
    private LinearLayout loadLayout, errorLayout, commentLayout;
    private ResizeRelativeLayout resizeLayout;
    private FrameLayout rootLayout;

    private TextView caseTopText, unfoldButton;
    private TextView commentNumText, viewNumText, trendsEditText;

    private View rootView;
    private TrendsAdapter adapter;

    /**
     * Rows built from the server replies, held next to the adapter's own item list. sendComment
     * edits both lists at the same index, so they are expected to hold the same rows in the same
     * order. openPhotoView reads from it by position.
     */
    private ArrayList<TrendData> trendList;
    /**
     * 查询字符串
     **/
    private String tags, trendId, roleId, orderProgressId, notifyId, keyword;
    /**
     * Rows per page, sent as rpp with each list request.
     */
    private int pageSize = App.threadCount;
    /**
     * 1-based page number. A load-more request increments it before sending and any other request
     * resets it to 1. A load-more whose reply yields no rows steps it back, but never below 1.
     */
    private int pageNow = 1;
    /**
     * Y where the current touch began. 0 doubles as not set, so after a reset the first move takes
     * its position as the start.
     */
    private float touchStartY;
    /**
     * True from onRefresh until finishLoading. Together with loadingMore it blocks a new load-more
     * gesture and keeps the first-load spinner hidden in requestTrendList.
     */
    private boolean refreshing;
    /**
     * Refreshed only when the scroll state changes. The touch handler compares it with the item
     * count to tell whether the last row is on screen.
     */
    private int lastVisiblePosition;
    /**
     * Set when a pending load-more request is sent and cleared by finishLoading. While it is true,
     * onRefresh cancels the swipe instead of reloading.
     */
    private boolean loadingMore;
    /**
     * Outcome of markNotifyRead: true when the mark-as-read call answered, false when it failed.
     */
    private boolean hasUnread;
    /**
     * Set by an upward swipe at the end of the list and consumed when scrolling goes idle, so the
     * next page is requested only after the motion settles.
     */
    private boolean pendingLoadMore;
    /**
     * Line count of the tag description, measured once on the first pre-draw. toggleDescription
     * uses it as the max lines when unfolded.
     */
    private int lineCount;
    private SwipeRefreshLayoutEx swipeRefresh;
    private View editContentView;

    /**
     * Created with the fragment, so it runs on the looper of the thread that builds it. onResize
     * posts its keyboard-resize messages here.
     */
    private MainHandler mainHandler = new MainHandler();
    private LayoutInflater layoutInflater;
    /**
     * Role filter for the plain list, set by the filter buttons: 0 all, 1 owner, 2 designer, 3
     * construction. It is sent only when non-zero and is also part of the cache key in
     * loadCachedList.
     */
    private int action = 0;
    /**
     * True when the last filter click picked a different action. onClick then reloads page one.
     */
    private boolean filterChanged;

    /**
     * Gson type for one TrendData, used to read the cached page back in loadCachedList.
     */
    private Type listType = new com.google.gson.reflect.TypeToken<TrendData>() {
    }.getType();

    /**
     * Adapter position the comment input was opened for, or -1. MainHandler scrolls only while it
     * is above 0.
     */
    private int selectedPosition = -1;
    /**
     * Gap between the chosen row and the list bottom, computed in showCommentInput. It is
     * subtracted from the lost height to get the scroll distance.
     */
    private int scrollOffset = 0;

    /**
     * Host activities. Each factory sets one of them, and the non-null one selects the mode in
     * initViews, requestTrendList and the response callbacks. With none set, the fragment shows
     * the plain feed.
     */
    private TagDetailActivity tagDetailActivity;
    private SingleTrendActivity singleTrendActivity;
    private MyTrendsActivity myTrendsActivity;

    private ShareAction shareAction;
    private ShareDialog shareDialog;

    /**
     * setSingleTrendActivity reads the trend and notification ids from the host right here, so
     * later changes on the host are not seen.
     */
    public static TrendListFragment newInstanceForSingleTrend(SingleTrendActivity activity) {
        Bundle args = new Bundle();
        TrendListFragment fragment = new TrendListFragment();
        fragment.setArguments(args);
        fragment.setSingleTrendActivity(activity);
        return fragment;
    }

    /**
     * The arguments bundle stays empty. Mode data such as the topic, author and title is read from
     * the host on each request.
     */
    public static TrendListFragment newInstanceForMyTrends(MyTrendsActivity activity) {
        Bundle args = new Bundle();
        TrendListFragment fragment = new TrendListFragment();
        fragment.setArguments(args);
        fragment.setMyTrendsActivity(activity);
        return fragment;
    }

    /**
     * The tag id is read from the host later, in loadInitialData.
     */
    public static TrendListFragment newInstanceForTagDetail(TagDetailActivity activity) {
        Bundle args = new Bundle();
        TrendListFragment fragment = new TrendListFragment();
        fragment.setArguments(args);
        fragment.setTagDetailActivity(activity);
        return fragment;
    }

    public void setMyTrendsActivity(MyTrendsActivity myTrendsActivity) {
        this.myTrendsActivity = myTrendsActivity;
    }

    /**
     * A non-empty trendId switches requestTrendList to the single-trend read endpoint.
     */
    public void setSingleTrendActivity(SingleTrendActivity singleTrendActivity) {
        this.singleTrendActivity = singleTrendActivity;
        trendId = singleTrendActivity.getStreamId();
        notifyId = singleTrendActivity.getMarkReadId();
    }

    public void setTagDetailActivity(TagDetailActivity tagDetailActivity) {
        this.tagDetailActivity = tagDetailActivity;
    }

    /**
     * Clears the selection, reply name, role id and uid, current trend, commenting flag and typed
     * text. showCommentInput calls it first, and sendComment calls it after a post that succeeds
     * with a result or fails.
     */
    private void resetCommentState() {
        selectedPosition = -1;
        replyToUsername = null;
        commenting = false;
        currentTrend = null;
        replyToRoleId = null;
        replyToUid = null;
        editContent.setText("");
    }

    /**
     * Ends any load: clears both flags, stops the swipe spinner, sets the adapter load state back
     * to 0 and hides the loader. The error layout is hidden only on success, so after a failure it
     * keeps whatever onError set.
     */
    private void finishLoading(boolean success) {
        refreshing = false;
        swipeRefresh.setRefreshing(false);
        adapter.setLoadState(0);
        loadingMore = false;
        hideLoading();
        if (success) {
            errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Starts with a fresh trendList. Tag mode takes its tag id from the host and lets the host's
     * loadTagData start the loading. Single mode first bumps the trend's view count and fetches
     * the trend only once that completes. The other modes request page one directly.
     */
    private void loadInitialData() {
        trendList = new ArrayList<>();
        if (tagDetailActivity != null) {
            tags = tagDetailActivity.getTagId();
            tagDetailActivity.loadTagData(true, false);
        } else if (singleTrendActivity != null) {
            showLoading();
            AppUtil.updateViewCount(getActivity(), "stream", trendId, new AppUtil.ViewCountListener() {
                @Override
                public void onComplete() {
                    requestTrendList(false, false, null);
                }
            });
        } else {
            requestTrendList(false, false, null);
        }
    }

    /**
     * Must run before loadInitialData, since it creates the adapter, swipe layout and layout
     * manager that the request callbacks use.
     */
    private void initViews() {
        floatBar = rootView.findViewById(R.id.float_bar);
        titleBar = rootView.findViewById(R.id.title_bar);
        titleText = (TextView) rootView.findViewById(R.id.title);
        titleText.setTextColor(getResources().getColor(R.color.orange2));
        titleText.setVisibility(View.VISIBLE);
        allButton = (Button) rootView.findViewById(R.id.all);
        designerButton = (Button) rootView.findViewById(R.id.designer);
        constructionButton = (Button) rootView.findViewById(R.id.construction);
        ownerButton = (Button) rootView.findViewById(R.id.owner);
        commentLayout = (LinearLayout) rootView.findViewById(R.id.comment_layout);
        editContent = (EditText) rootView.findViewById(R.id.edit_content);
        resizeLayout = (ResizeRelativeLayout) rootView.findViewById(R.id.topLayout);
        rootLayout = (FrameLayout) rootView.findViewById(R.id.cl_root);
        faceView = (ImageView) rootView.findViewById(R.id.face);
        addView = (ImageView) rootView.findViewById(R.id.add);
        sendButton = (Button) rootView.findViewById(R.id.btn_send);
        editContentView = rootView.findViewById(R.id.trends_edit_content);
        trendsEditText = (TextView) rootView.findViewById(R.id.trends_edit);
        loadLayout = (LinearLayout) rootView.findViewById(R.id.load);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.error);
        errorReloadButton = (Button) rootView.findViewById(R.id.error_reload);

        adapter = new TrendsAdapter(getActivity(), this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.card_recycler_view);
        swipeRefresh = (SwipeRefreshLayoutEx) rootView.findViewById(R.id.swipe_refresh_layout);

        // Per-mode chrome. Single mode shows a back button and a title. My-trends and tag modes
        // hide both bars. Tag mode also builds a header with description, counts and cover image,
        // and hides the tags on each row.
        if (singleTrendActivity != null) {
            floatBar.setVisibility(View.GONE);
            titleText.setText("动态详情");
            backButton = (ImageButton) rootView.findViewById(R.id.back);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(this);
            editContentView.setVisibility(View.GONE);
        } else if (myTrendsActivity != null) {
            floatBar.setVisibility(View.GONE);
            titleBar.setVisibility(View.GONE);
            editContentView.setVisibility(View.GONE);
        } else if (tagDetailActivity != null) {
            adapter.hideTags();
            floatBar.setVisibility(View.GONE);
            titleBar.setVisibility(View.GONE);
            editContentView.setVisibility(View.GONE);
            tagHeaderView = LayoutInflater.from(tagDetailActivity).inflate(R.layout.item_tag_detail, null);
            topDecView = tagHeaderView.findViewById(R.id.top_dec_rl);
            topImage = (ImageView) tagHeaderView.findViewById(R.id.top_image);
            caseTopText = (TextView) tagHeaderView.findViewById(R.id.case_top_tv);
            unfoldButton = (TextView) tagHeaderView.findViewById(R.id.unfold_btn);
            commentNumText = (TextView) tagHeaderView.findViewById(R.id.comment_num_text);
            viewNumText = (TextView) tagHeaderView.findViewById(R.id.view_num_text);
            TextStyleUtils.applyAltFont(viewNumText, commentNumText, caseTopText, unfoldButton);

            // Runs on the first pre-draw, when the line count is known, then removes itself. Five
            // lines or fewer hide the unfold button, and more collapses the text to five lines.
            // Returning true lets that draw go on.
            caseTopText.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            lineCount = caseTopText.getLineCount();
                            if (lineCount <= 5) {
                                unfoldButton.setVisibility(View.GONE);
                                caseTopText.getViewTreeObserver().removeOnPreDrawListener(this);
                            } else {
                                caseTopText.getViewTreeObserver().removeOnPreDrawListener(this);
                                // Stores the down tag, which the unfold click in bindTagData reads
                                // to decide which way to toggle.
                                toggleDescription(false);
                            }
                            return true;
                        }
                    });
            adapter.setHeaderView(tagHeaderView);
        } else {
            titleText.setText("动态");
            editContentView.setVisibility(View.GONE);
        }

        TextStyleUtils.applyAltFont(allButton, designerButton, constructionButton, ownerButton,
                editContent, titleText, errorReloadButton, trendsEditText);

        swipeRefresh.setOnChildScrollUpListener(new SwipeRefreshLayoutEx.OnChildScrollUpListener() {
            @Override
            public boolean canChildScrollUp() {
                System.out.println("canChildScrollUp = " + gridLayoutManager.findFirstCompletelyVisibleItemPosition() + ",top" + gridLayoutManager.getChildAt(0).getTop());
                int firstPos = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
                // Because && binds tighter than ||, this reads (firstPos != itemOffset && firstPos
                // > 0) || (firstPos <= 0 && first child's top < 0). Returning true treats the
                // list as able to scroll up, which keeps the pull-to-refresh gesture away. So a
                // refresh can start only at firstPos == TrendsAdapter.itemOffset, or at a
                // non-positive firstPos whose first child is not cut off at the top.
                if (firstPos != TrendsAdapter.itemOffset && firstPos > 0 || firstPos <= 0 && gridLayoutManager.getChildAt(0).getTop() < 0) {
                    return true;
                }
                return false;
            }
        });

        swipeRefresh.setColorSchemeResources(R.color.orange1,
                R.color.orange2,
                R.color.orange1,
                R.color.orange2
        );
        // The spinner's end offset is twice the title bar height, because the left shift by 1
        // doubles it: 48px gives 96px. The true flag scales the spinner in as it appears.
        swipeRefresh.setProgressViewEndTarget(true, getResources().getDimensionPixelOffset(R.dimen.title_bar_height) << 1);

        // Column count comes from TrendsAdapter.gridSpanSize. canChildScrollUp and the scroll
        // listener read positions from this manager.
        gridLayoutManager = new GridLayoutManager(getActivity(),
                TrendsAdapter.gridSpanSize, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        // Tells RecyclerView that adapter changes do not change its own size, so item updates do
        // not relayout the whole view.
        recyclerView.setHasFixedSize(true);

        // Watches for a load-more gesture without consuming touches; it returns false, so normal
        // scrolling still works.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Any drag while the comment bar is open closes the keyboard.
                        if (commentLayout.isShown()) {
                            hideKeyboard();
                        }
                        // touchStartY is 0 after a load-more reset or when no DOWN was seen, so
                        // the first move becomes the start point.
                        if (touchStartY == 0) {
                            touchStartY = event.getY();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        float dY = (touchStartY - event.getY());
                        // Load more is armed only when the finger moved up more than 10px, the
                        // adapter reports more pages, the last row is visible and nothing is
                        // loading. Example: a start of 900 and an end of 850 give dY 50, which
                        // qualifies.
                        if (dY > 10 && adapter.hasMore() && lastVisiblePosition + 1 == adapter.getItemCount()
                                && !loadingMore && !refreshing) {
                            touchStartY = 0F;
                            pendingLoadMore = true;
                        }
                        break;
                }
                return false;
            }
        });

        recyclerView.addOnScrollListener(new ImageLoadScrollListener(
                com.nostra13.universalimageloader.core.ImageLoader.getInstance(), true, true, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                super.onScrollStateChanged(recyclerView, scrollState);
                lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();
                // The request waits for IDLE so it is not sent mid-scroll. loadingMore is set
                // before the call so that onRefresh and the touch check hold off.
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE && pendingLoadMore) {
                    pendingLoadMore = false;
                    loadingMore = true;
                    requestTrendList(true, false, null);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        }));

        recyclerView.setAdapter(adapter);

        // Reads a height change of more than 200px, as when the soft keyboard opens or closes.
        // Shrinking gives status 2, growing gives status 1, and any smaller change gives 0.
        resizeLayout.setOnResizeListener(new ResizeRelativeLayout.OnResizeListener() {
            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                int dy = oldh - h;
                int status;
                if (dy > 200) {
                    status = 2;
                } else if (dy < -200) {
                    status = 1;
                } else {
                    status = 0;
                }
                Message message = new Message();
                message.what = 1;
                message.arg1 = status;
                // Scroll distance for MainHandler: the height lost, minus the gap below the chosen
                // row, plus the comment bar height. Example: losing 800px with scrollOffset 400
                // and a 120px bar gives 520.
                message.arg2 = dy - scrollOffset + commentLayout.getHeight();
                mainHandler.sendMessage(message);
            }
        });

        allButton.setOnClickListener(this);
        designerButton.setOnClickListener(this);
        constructionButton.setOnClickListener(this);
        ownerButton.setOnClickListener(this);

        swipeRefresh.setOnRefreshListener(this);
        editContentView.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        errorReloadButton.setOnClickListener(this);
    }

    /**
     * The loadingMore and refreshing parameters shadow the fields of the same name, which are
     * reached through this. The refreshing argument is true only for a filter change, and it makes
     * onParsed clear the adapter first. Each optional filter is sent only when it is non-empty.
     */
    private void requestTrendList(final boolean loadingMore, final boolean refreshing,
                                  final LoadCallback callback) {
        RequestParams httpParams = new RequestParams();
        String url = "https://api.example/apiv1/stream/list";
        // Action 0 means all roles, so no action parameter is sent for it.
        if (action != 0) {
            httpParams.add("action", Integer.toString(action));
        }
        if (!TextUtils.isEmpty(keyword)) {
            httpParams.add("content", keyword);
        }
        if (!TextUtils.isEmpty(roleId)) {
            httpParams.add("author_roleid", roleId);
        }
        if (!TextUtils.isEmpty(orderProgressId)) {
            httpParams.add("order_progress_id", orderProgressId);
        }
        if (!TextUtils.isEmpty(tags)) {
            httpParams.add("tags", tags);
        }
        // The host's loader appears only on a first load, not during a swipe refresh or a next
        // page, which have their own indicators.
        if (tagDetailActivity != null && !this.refreshing && !this.loadingMore && !loadingMore) {
            tagDetailActivity.showLoading();
        }
        if (myTrendsActivity != null) {
            if (!this.refreshing && !this.loadingMore && !loadingMore) {
                showLoading();
            }
            // A topic id takes priority. Without one, the list belongs to one author, identified
            // by uid and role id.
            if (!TextUtils.isEmpty(myTrendsActivity.getTopicId())) {
                httpParams.add("topic_id", myTrendsActivity.getTopicId());
            } else {
                httpParams.add("author_uid", myTrendsActivity.getUid());
                httpParams.add("author_roleid", myTrendsActivity.getRoleId());
            }

            // The title decides which must_ flag is sent, and only the first matching phrase
            // counts.
            if (!TextUtils.isEmpty(myTrendsActivity.getTrendTitle())) {
                if (myTrendsActivity.getTrendTitle().contains("加入标签")) {
                    httpParams.add("must_tags", "true");
                } else if (myTrendsActivity.getTrendTitle().contains("参与话题")) {
                    httpParams.add("must_topic", "true");
                } else if (myTrendsActivity.getTrendTitle().contains("合同相关")) {
                    httpParams.add("must_order", "true");
                }
            }
        }
        httpParams.add("roleid", App.settings.getRoleId());
        httpParams.add("uid", App.settings.getUid());
        // A trend id switches to the single-trend read endpoint. The paging and filter parameters
        // are still attached.
        if (!TextUtils.isEmpty(trendId)) {
            httpParams.add("id", trendId);
            url = "https://api.example/apiv1/stream/read";
            httpParams.add("roleid", App.settings.getRoleId());
            httpParams.add("uid", App.settings.getUid());
        }
        httpParams.add("is_deleted", "0");
        httpParams.add("orderby", "create_time");
        // Example: with pageNow 2, a load-more sends page 3 and sets the adapter load state to 1,
        // while any other call sends page 1.
        if (loadingMore) {
            pageNow++;
            adapter.setLoadState(1);
        } else {
            pageNow = 1;
        }
        httpParams.add("page", pageNow + "");
        httpParams.add("rpp", pageSize + "");
        BaseApplication.httpUtils.requestSigned(getActivity(), HttpMethod.POST, url,
                httpParams, new ResponseCallback<String>() {
                    // A cancelled request only reaches the caller's onFinish; loaders and flags
                    // are not touched here.
                    @Override
                    public void onCancelled() {
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }

                    @Override
                    public void onStart() {
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onError(HttpResponse result, String strMsg) {
                        // In single mode, neither a loader nor the error view is changed here.
                        // finishLoading below still clears the shared state.
                        if (singleTrendActivity == null) {
                            if (myTrendsActivity != null) {
                                hideLoading();
                            } else if (tagDetailActivity != null) {
                                tagDetailActivity.hideLoading();
                            } else {
                                // Only the plain list falls back to a cached copy when the request
                                // fails, and shows the error layout when it has none. The other
                                // modes just hide their loaders.
                                int ret = loadCachedList();
                                if (ret == 2) {
                                    errorLayout.setVisibility(View.VISIBLE);
                                } else {
                                    errorLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                        if (callback != null) {
                            callback.onError(result, strMsg);
                        }
                        finishLoading(false);
                        // A null message, an unknown host or a timeout counts as no connection.
                        // Any other message leads to parsing the error body as ErrorData to show
                        // the server's own text, and a body that fails to parse gets a generic
                        // error toast.
                        if (strMsg == null
                                || strMsg.contains("java.net.UnknownHostException")
                                || strMsg.contains("timed out")) {
                            new MessageToast(getActivity(), getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                        } else {
                            com.google.gson.Gson jsonParser = new com.google.gson.Gson();
                            Type errorType = new com.google.gson.reflect.TypeToken<ErrorData>() {
                            }.getType();
                            try {
                                ErrorData errorData = (ErrorData) jsonParser.fromJson(result.getErrorBody(), errorType);
                                new MessageToast(getActivity(), errorData.error.getMessage(), Toast.LENGTH_LONG);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(getActivity(), getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                            }
                        }
                    }

                    @Override
                    public Object parseResponse(ResponseInfo<String> objectResponseCallback) {
                        Type listType = new com.google.gson.reflect.TypeToken<TrendData>() {
                        }.getType();
                        ArrayList<TrendData> listItem = null;
                        try {
                            if (callback != null) {
                                callback.onResponse(objectResponseCallback);
                            }
                            TrendData result = (TrendData) JsonUtils.fromJson(objectResponseCallback.result, listType);
                            // The read endpoint returns one trend, so single mode wraps it as a
                            // one-element data list with a total of 1, letting the shared path
                            // below treat it as a page.
                            if (singleTrendActivity != null) {
                                ArrayList<TrendData> dataList = new ArrayList<>();
                                dataList.add(result);
                                result.setData(dataList);
                                result.setTotal_nums(1);
                            }
                            if (result != null && result.getData() != null) {
                                ArrayList<TrendData> dataList = result.getData();
                                listItem = TrendActions.buildTrendItems(getActivity(), dataList, -1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A next page merges into trendList and a first page replaces it. When no
                        // rows come back, a first page empties the list and a next page undoes the
                        // increment, for example from page 4 back to 3.
                        if (listItem != null) {
                            if (loadingMore) {
                                TrendActions.mergeTrends(trendList, listItem);
                            } else {
                                trendList.clear();
                                TrendActions.appendTrends(trendList, listItem);
                            }
                        } else {
                            if (!loadingMore) {
                                trendList.clear();
                            } else {
                                pageNow--;
                                if (pageNow < 1) pageNow = 1;
                            }
                        }
                        return listItem;
                    }

                    @Override
                    public void onParsed(Object results) {
                        // This is the argument, true only after a filter change, so the old
                        // filter's rows are gone before the new ones arrive.
                        if (refreshing) {
                            adapter.clearItems();
                        }
                        if (results != null) {
                            ArrayList<TrendData> listItem = (ArrayList<TrendData>) results;
                            // trendList is empty only when the reply had no rows, so the adapter
                            // is cleared to match.
                            if (trendList.size() == 0) {
                                adapter.clearItems();
                            }
                            // A page with no rows shows the all-loaded toast and leaves the
                            // adapter's items as they are.
                            if (listItem.size() <= 0) {
                                new MessageToast(getActivity(), getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
                            } else {
                                // A next page is appended after the current rows. A first page
                                // replaces them and scrolls to the top.
                                if (loadingMore) {
                                    adapter.appendItems(listItem);
                                } else {
                                    if (adapter.getDataSize() > 0) {
                                        adapter.getItems().clear();
                                    }
                                    adapter.addAllItems(listItem);
                                    recyclerView.getLayoutManager().scrollToPosition(0);
                                }
                                adapter.setLoadState(0);
                            }
                        } else if (!loadingMore) {
                            adapter.clearItems();
                        }
                        if (refreshing && adapter.getDataSize() > 0) {
                            recyclerView.getLayoutManager().scrollToPosition(0);
                        }
                        // When the host asks for the notification to be marked read, finishLoading
                        // waits for that call. Otherwise it runs here.
                        if (singleTrendActivity != null && singleTrendActivity.isNeedMark()) {
                            markNotifyRead();
                        } else {
                            if (myTrendsActivity != null) {
                                hideLoading();
                                finishLoading(true);
                            } else if (tagDetailActivity != null) {
                                // Tag mode refreshes the header from the host's current tag data
                                // each time rows arrive.
                                bindTagData(tagDetailActivity.getTagData());
                                tagDetailActivity.hideLoading();
                                if (!loadingMore) {
                                    recyclerView.getLayoutManager().scrollToPosition(0);
                                }
                                finishLoading(true);
                            } else {
                                finishLoading(true);
                            }
                        }
                        // Runs last, after the adapter and the flags are updated.
                        if (callback != null) {
                            callback.onSuccess(results);
                        }
                    }
                });
    }

    /**
     * Sends the single trend's notification id. Either outcome ends the load, and hasUnread
     * records which one happened.
     */
    private void markNotifyRead() {
        RequestParams httpParams = new RequestParams();
        httpParams.add("id", notifyId);
        httpParams.add("roleid", App.settings.getRoleId());
        httpParams.add("uid", App.settings.getUid());
        BaseApplication.httpUtils.requestSigned(getActivity(), HttpMethod.POST,
                "https://api.example/apiv1/notify/markasread", httpParams, new ResponseCallback<String>() {
                    @Override
                    public void onResponse(ResponseInfo<String> info) {
                        hasUnread = true;
                        finishLoading(true);
                    }

                    @Override
                    public void onError(HttpResponse result, String strMsg) {
                        hasUnread = false;
                        finishLoading(true);
                    }
                });
    }

    // 2: no cache, 1: cache still valid, 0: cache timed out
    private int loadCachedList() {
        // Reads the cached page stored under a key that ends with the current action, so each role
        // filter keeps its own copy, and swaps it into the adapter. The copy counts as valid for 2
        // hours from its time tag.
        int result = 2;
        TrendData trendData = (TrendData) App.settings.getUserObject("https://api.example/apiv1/stream/list_action_" + action, listType);
        if (trendData != null) {
            ArrayList<TrendData> listItem = trendData.getData();
            adapter.getItems().clear();
            adapter.addAllItems(listItem);
            if (!DateTimeUtils.isTimeoutHours(trendData.getTimeTag(), 2)) {
                result = 1;
            } else {
                result = 0;
            }
        }
        return result;
    }

    /**
     * adPos indexes trendList, and contentPos is the image to open first. The loader stays up
     * while the view count is updated, and the photo page opens only when that completes. The
     * order id falls back from the design order to the deploy order when empty.
     */
    public void openPhotoView(int adPos, final int contentPos) {
        final TrendData trendData = trendList.get(adPos);
        showLoading();
        AppUtil.updateViewCount(getActivity(), "stream", trendData.getId(), new AppUtil.ViewCountListener() {
            @Override
            public void onComplete() {
                hideLoading();
                Intent photoPage = new Intent(getActivity(), PhotoViewActivity.class);
                DataPhotoView ats = new DataPhotoView();
                ats.setAvatar_url(trendData.getAvatar_url());
                ats.setId(trendData.getId());
                ats.setPosition(contentPos);
                ats.setOwner_role_id(trendData.getRoleid());
                ats.setOwner_uid(trendData.getUid());
                ats.setImageLists(trendData.getImages());
                ats.setIsShowBottom(true);
                String orderId = trendData.getDesign_order_id();
                if (TextUtils.isEmpty(orderId)) {
                    orderId = trendData.getDeploy_order_id();
                }
                ats.setUserUid(trendData.getUser_uid());
                ats.setOrderid(orderId);
                ats.username = trendData.getUsername();
                ats.content = trendData.getDealContent();
                photoPage.putExtra("DataPhotoViewDatas", ats);
                startActivity(photoPage);
            }
        });
    }

    /**
     * delItem is passed on as the loadingMore flag: true fetches the next page and merges it,
     * false reloads page one. The error view is hidden first.
     */
    public void reloadList(boolean delItem) {
        showLoading();
        errorLayout.setVisibility(View.GONE);
        requestTrendList(delItem, false, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the view tree and starts loading once, in onCreate, so later onCreateView calls
        // reuse the same tree and list state without reloading.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_trends_list,
                null);
        initViews();
        loadInitialData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        layoutInflater = inflater;
        // rootView is normally set by onCreate already. The else branch detaches it from any
        // earlier parent, because a view can have only one parent and adding it again would throw.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_trends_list, null);
            initViews();
            loadInitialData();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Does nothing outside tag mode or without data. The unfold listener flips the description
     * based on the tag that toggleDescription stored, with down meaning folded.
     */
    public void bindTagData(TagData tagData) {
        if (tagData == null || tagHeaderView == null) {
            return;
        }
        String description = tagData.getDescription();
        if (!TextUtils.isEmpty(description)) {
            topDecView.setVisibility(View.VISIBLE);
            caseTopText.setText(description);
            unfoldButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (unfoldButton.getTag().equals("down")) {
                        toggleDescription(true);
                    } else {
                        toggleDescription(false);
                    }
                    adapter.notifyHeaderChanged();
                }
            });
        } else {
            topDecView.setVisibility(View.GONE);
        }
        commentNumText.setText(tagData.getInteract_num());
        viewNumText.setText(tagData.getViews());
        DisplayUtils.displayImageFitWidth(topImage, tagData.getCover_img_large());
        adapter.notifyHeaderChanged();
    }

    /**
     * Opens the input for a plain comment with no reply target, so the hint is cleared.
     */
    public void replyComment(TrendData data, int replyIndex, int pos, int saveHeight) {
        showCommentInput(data, replyIndex, pos, null, null, null, null, saveHeight);
    }

    /**
     * If the bar is already open, this only closes the keyboard; state has been reset either way.
     * A role id turns the comment into a reply and shows the target's name as the hint.
     */
    public void showCommentInput(TrendData data, int replyIndex, int pos,
                                 String role_id, String toUserId, String union_id, String username, int saveHeight) {
        resetCommentState();
        if (!commentLayout.isShown()) {
            selectedPosition = pos;
            View v = gridLayoutManager.findViewByPosition(pos);
            // Example: a 1600px list, a saveHeight of 300 and a row top of 900 give a scrollOffset
            // of 400.
            scrollOffset = recyclerView.getHeight() - saveHeight - v.getTop();
            this.currentTrend = data;
            this.replyIndex = replyIndex;
            if (role_id != null) {
                replyToRoleId = role_id;
                replyToUid = toUserId;
                replyUnionId = union_id;
                replyToUsername = username;
                editContent.setHint("@" + username);
            } else {
                editContent.setHint("");
            }
            commentLayout.setVisibility(View.VISIBLE);
            editContent.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) editContent
                    .getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(0, 2);
        } else {
            hideKeyboard();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tells the analytics library that the page, under its page name, has ended.
        MobclickAgent.onPageEnd("动态");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Set when a comment is sent and cleared by resetCommentState. The send button refuses while
     * it is true.
     */
    boolean commenting = false;

    /**
     * 发送评论
     */
    public void sendComment(final String comment) {
        // A current row of data kind 3 is itself a comment, so the new one is a reply. The pending
        // comment's id comes from the current timestamp.
        final boolean isReply = currentTrend.getDataKind() == 3;
        final String commentId = TrendActions.currentTimestamp();
        TrendActions.postComment(getActivity(), currentTrend.getId(), replyToRoleId,
                replyToUid, replyUnionId, comment, new TrendActions.RequestCallback<Boolean>() {
                    TrendData newComment;

                    @Override
                    public Object convertResult(Boolean data) {
                        if (data) {
                            return currentTrend;
                        } else {
                            return null;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Builds a placeholder comment row from the typed text and the user's
                        // identity and inserts it. A reply goes at the current row's index minus
                        // its imageIndex. A new comment goes right after the trend: a trend at 4
                        // gives index 5, appended when the list holds 5 items.
                        newComment = new TrendData();
                        newComment.setDataKind(3);
                        newComment.setImageIndex(0);
                        if (isReply) {
                            newComment.setHasDownloadDataSize(currentTrend.getHasDownloadDataSize() + 1);
                            newComment.setComment_num(currentTrend.getComment_num() + 1);
                        } else {
                            newComment.setHasDownloadDataSize(currentTrend.getComment_num() + 1);
                            newComment.setComment_num(currentTrend.getComment_num() + 1);
                        }
                        newComment.setId(currentTrend.getId());
                        newComment.setCommentId(commentId);
                        newComment.setReply_to_uid(replyToUid);
                        newComment.setReply_to_roleid(replyToRoleId);
                        newComment.reply_union_id = replyUnionId;
                        newComment.setUsername(App.settings.getUsername());
                        newComment.setReply_to_username(replyToUsername);
                        newComment.setContent(comment);
                        newComment.setRoleid(App.settings.getRoleId());
                        newComment.setUid(App.settings.getUid());
                        int index;
                        ArrayList<TrendData> trendDatas = adapter.getItems();
                        if (isReply) {
                            index = trendDatas.indexOf(currentTrend) - currentTrend.getImageIndex();
                            trendDatas.add(index, newComment);
                        } else {
                            index = trendDatas.indexOf(currentTrend) + 1;
                            if (index == trendDatas.size()) {
                                trendDatas.add(newComment);
                            } else {
                                trendDatas.add(index, newComment);
                            }
                            if (currentTrend.getComment_num() == 0) {
                                currentTrend.setComment_num(1);
                            }
                        }
                        // Rows from the insert point to the end are rebound, since each of their
                        // positions moved by one.
                        adapter.notifyItemRangeChanged(index,
                                adapter.getItemCount() - index);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        // Replaces the row matching the first element in both the adapter items
                        // and trendList, drops the placeholder, then places the remaining elements
                        // right after that row. Earlier copies are removed first so none appear
                        // twice.
                        if (result != null) {
                            ArrayList<TrendData> trendDatas = adapter.getItems();
                            ArrayList<TrendData> dataList = (ArrayList<TrendData>) result;
                            TrendData itemData = dataList.remove(0);
                            int index = trendDatas.indexOf(itemData);
                            if (index >= 0) {
                                trendDatas.add(index, itemData);
                                trendDatas.remove(index + 1);
                                trendList.add(index, itemData);
                                trendList.remove(index + 1);
                            }
                            trendDatas.remove(newComment);
                            trendDatas.removeAll(dataList);
                            trendList.removeAll(dataList);
                            // When the row is the last one the rest is appended; otherwise it is
                            // inserted after the row.
                            if (index + 1 == trendDatas.size()) {
                                trendDatas.addAll(dataList);
                                trendList.addAll(dataList);
                            } else {
                                trendDatas.addAll(index + 1, dataList);
                                trendList.addAll(index + 1, dataList);
                            }
                            adapter.notifyItemRangeChanged(index, adapter.getItemCount() - index);
                            resetCommentState();
                        }
                    }

                    @Override
                    public void onError(HttpResponse result, String strMsg) {
                        // Removes the placeholder if it is still listed. For a new comment, a
                        // count of 1 goes back to 0, undoing the step in onFinish.
                        int index = adapter.getItems().indexOf(newComment);
                        if (index >= 0) {
                            adapter.getItems().remove(index);
                            if (!isReply && currentTrend.getComment_num() == 1) {
                                currentTrend.setComment_num(0);
                            }
                            adapter.notifyItemRangeChanged(index,
                                    adapter.getItemCount() - index);
                        }
                        resetCommentState();
                    }
                });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Hooks for callers of reloadByKeyword and reloadByRoleAndTags. onStart fires when the request
     * starts, onResponse with the raw reply before parsing, onSuccess after the adapter update,
     * onError on failure before the loaders reset, and onFinish only on cancel.
     */
    public interface LoadCallback {
        void onSuccess(Object result);

        void onFinish();

        void onStart();

        void onResponse(ResponseInfo<String> objectResponseCallback);

        void onError(HttpResponse result, String strMsg);
    }

    /**
     * Unfolded shows all lineCount lines with no ellipsis and an up arrow. Folded caps the text at
     * five lines with an end ellipsis and a down arrow. The view tag mirrors the state for the
     * unfold click.
     */
    public void toggleDescription(boolean unfold) {
        if (unfold) {
            caseTopText.setMaxLines(lineCount);
            unfoldButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_more_up, 0);
            unfoldButton.setTag("up");
            caseTopText.setEllipsize(null);
        } else {
            caseTopText.setMaxLines(5);
            unfoldButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_more_down, 0);
            unfoldButton.setTag("down");
            caseTopText.setEllipsize(TextUtils.TruncateAt.END);
        }
        adapter.notifyHeaderChanged();
    }

    /**
     * Returns the field itself, so callers share later changes to the list.
     */
    public ArrayList<TrendData> getTrendList() {
        return trendList;
    }

    public void showLoading() {
        loadLayout.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Send, create-post and reload return early. The other cases fall through to the filter
        // reload check below.
        switch (v.getId()) {
            case R.id.btn_send:
                // Blocks a second send while one is in flight; commenting is cleared in
                // resetCommentState.
                if (commenting) {
                    new MessageToast(getActivity(), "评论戳慢点...", Toast.LENGTH_SHORT);
                    return;
                }
                filterChanged = false;
                String content = editContent.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    new MessageToast(getActivity(), getResources().getString(R.string.comment_is_null), Toast.LENGTH_SHORT);
                } else {
                    // Without a current row, which showCommentInput sets, the text is kept and
                    // nothing is sent.
                    if (currentTrend != null) {
                        commenting = true;
                        sendComment(content);
                        hideKeyboard();
                    }
                }
                return;
            case R.id.all:
                filterChanged = false;
                hideKeyboardFrom(getActivity());
                // True only when the pick differs: tapping designer while action is already 2 does
                // not reload.
                filterChanged = action != 0;
                action = 0;
                break;
            case R.id.owner:
                filterChanged = false;
                hideKeyboardFrom(getActivity());
                filterChanged = action != 1;
                action = 1;
                break;
            case R.id.designer:
                filterChanged = false;
                hideKeyboardFrom(getActivity());
                filterChanged = action != 2;
                action = 2;
                break;
            case R.id.construction:
                filterChanged = false;
                hideKeyboardFrom(getActivity());
                filterChanged = action != 3;
                action = 3;
                break;
            case R.id.trends_edit_content:
                // Opens the post editor only if one is not already on the activity stack. The
                // result comes back with request code 8.
                if (ActivityStack.getInstance().containsActivity(IssueTopicActivity.class))
                    return;
                Intent intent = new Intent(getActivity(), IssueTopicActivity.class);
                intent.putExtra("issue_type", DataIssue.newIssue("homerec_type", myTrendsActivity.getTopicTitle(), myTrendsActivity.getTopicId()));
                startActivityForResult(intent, 8);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                return;
            case R.id.back:
                singleTrendActivity.finish();
                break;
            case R.id.error_reload:
                reloadList(false);
                return;
        }
        // A changed filter reloads page one with refreshing true, so onParsed clears the old rows
        // first.
        if (filterChanged) {
            loadLayout.setVisibility(View.VISIBLE);
            pageNow = 1;
            requestTrendList(false, filterChanged, null);
        }
    }

    @Override
    public void onRefresh() {
        // A swipe during a load-more is dropped and its spinner stopped. Tag mode refreshes
        // through the host's loadTagData instead of requesting directly.
        if (!loadingMore) {
            refreshing = true;
            if (tagDetailActivity != null) {
                tagDetailActivity.loadTagData(false, false);
            } else {
                requestTrendList(false, false, null);
            }
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    public boolean hasUnread() {
        return hasUnread;
    }

    public boolean isLoading() {
        // True during a swipe refresh or a next-page load. A first load or a filter reload does
        // not set either field.
        return refreshing || loadingMore;
    }

    public void refreshList() {
        requestTrendList(false, false, null);
    }

    /**
     * The host hands on a successful result here, such as a trend published from
     * IssueTopicActivity (request 8); the list is reloaded to show it.
     */
    public void choosePhotoWithSelected(int requestCode, int resultCode, Intent data) {
        refreshList();
    }

    public void reloadByKeyword(String keyword, LoadCallback callback) {
        // Clears the role, progress and tag filters so that values from an earlier call are not
        // sent with the keyword. The action filter still applies.
        this.keyword = keyword;
        this.tags = null;
        this.orderProgressId = null;
        this.roleId = null;
        requestTrendList(false, false, callback);
    }

    public void reloadByRoleAndTags(String roleId, String orderProgressId, String tags, LoadCallback callback) {
        // Replaces all three filters and clears any keyword. Null or empty values are left out of
        // the request.
        this.keyword = null;
        this.roleId = roleId;
        this.orderProgressId = orderProgressId;
        this.tags = tags;
        requestTrendList(false, false, callback);
    }

    @SuppressLint("HandlerLeak")
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (msg.arg1 == 1) {
                    // Resetting to -1 stops later resize messages from scrolling until the input
                    // is opened again.
                    selectedPosition = -1;
                    commentLayout.setVisibility(View.GONE);
                    editContent.setHint("");
                    if (getActivity() instanceof HomeActivity) {
                        ((HomeActivity) getActivity()).showTabHost();
                    }
                } else if (selectedPosition > 0) {
                    // A positive arg2 moves the content up, lifting the chosen row above the
                    // comment bar.
                    recyclerView.scrollBy(0, msg.arg2);
                }
            }
            super.handleMessage(msg);
        }
    }
}
