/*
 * Shows the merchant's messages: two header rows summarising stored announcement and fund notices,
 * above a paged list of notifies fetched with signed POST requests. A pull from the top, reaching
 * the last row, the reload button and onResume (when logged in) all end in requestNotifyList,
 * whose page depends on the pull mode and pageNumber. The response is decoded into the shared
 * notifyData field and merged into the adapter. onDataChanged, the adapter's change callback,
 * caches the rows under the list URL, and loadCachedNotifies reads that cache back when a request
 * fails. Read-all, clear and header taps send their own requests, then reload the list or open
 * another screen.
 */
package com.mivara.homemerchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import lib.net.http.request.RequestParams;
import lib.net.http.request.callback.ResponseCallback;
import lib.net.http.exception.HttpResponse;
import lib.net.http.request.ResponseInfo;
import lib.net.http.request.client.RequestTypes.HttpMethod;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.adapter.MessageAdapter;
import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.base.BaseApplication;
import com.mivara.homemerchant.base.ArrayListAdapter;
import com.mivara.homemerchant.data.ErrorData;
import com.mivara.homemerchant.data.Notice;
import com.mivara.homemerchant.data.NotifyData;
import com.mivara.homemerchant.data.SelectContactData;
import com.mivara.homemerchant.manager.ActivityStack;
import com.mivara.homemerchant.manager.NoticeManager;
import com.mivara.homemerchant.push.PushHelper;
import com.mivara.homemerchant.util.DateTimeUtils;
import com.mivara.homemerchant.util.JsonUtils;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.widget.ExitEditDialog;
import com.mivara.homemerchant.widget.MessageToast;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as its own click listener for the title-bar buttons and the error reload button. It is also
 * the adapter's data-change listener, so a reported change to the loaded rows is written to the
 * local cache.
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener, ArrayListAdapter.OnDataChangedListener {
    public String className = getClass().getSimpleName();

    /**
     * Rows per request. reloadFromFirstPage sets it to App.threadCount times pageNumber.
     */
    private int pageSize = App.threadCount;
    /**
     * Next page to fetch when loading more from the bottom. A first-page load sets it to 2 and
     * each appended page adds one, so with three pages loaded it holds 4.
     */
    private int pageNumber = 1;// 页数

    private int selectedIndex;
    private boolean confirmPending;

    private ImageView backIcon;
    private TextView titleView;
    private Button readAllButton;
    private Button deleteButton;
    private PullToRefreshListView pullListView;
    private MessageAdapter adapter;
    private Button errorReloadButton;
    private LinearLayout loadingLayout;
    private LinearLayout errorLayout;

    /**
     * Last decoded list response or cache entry, written by parseResponse and loadCachedNotifies
     * and read by onResponse, so onResponse sees whichever of them wrote last.
     */
    private NotifyData notifyData;

    /**
     * Gson type token for NotifyData, shared by the JSON decoder and by the cache read and write.
     */
    private Type notifyType = new com.google.gson.reflect.TypeToken<NotifyData>() {}.getType();

    private View annouceRow;
    private View noticeRow;
    private TextView annouceName;
    private TextView annouceTitle;
    private TextView annouceTime;
    private TextView noticeName;
    private TextView noticeTitle;
    private TextView noticeTime;
    private ImageView annouceIcon;
    private ImageView noticeIcon;
    private ImageView annouceDot;
    private ImageView noticeDot;

    /**
     * Set when refreshHeaderRows runs before its views or NoticeManager are ready; the next
     * successful list response clears it and redraws the header rows.
     */
    private boolean noticeRefreshPending;

    private ArrayList<SelectContactData> selectedContacts = new ArrayList<>();

    /**
     * Builds the screen. onCreate calls it before anything else touches the views, and
     * refreshHeaderRows relies on noticeDot being assigned here.
     */
    private void initViews() {
        pullListView = (PullToRefreshListView) findViewById(R.id.listview);

        backIcon = (ImageView) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title);
        readAllButton = (Button) findViewById(R.id.reading);
        deleteButton = (Button) findViewById(R.id.delete);

        loadingLayout = (LinearLayout) findViewById(R.id.load);
        errorLayout = (LinearLayout) findViewById(R.id.error);
        errorReloadButton = (Button) findViewById(R.id.error_reload);

        // Each header row is its own inflated item_message layout with no parent, so the two rows
        // keep separate child views, looked up through their item_contain containers.
        View annouceView = LayoutInflater.from(this).inflate(R.layout.item_message, null);
        annouceRow = annouceView.findViewById(R.id.item_contain);

        View noticeView = LayoutInflater.from(this).inflate(R.layout.item_message, null);
        noticeRow = noticeView.findViewById(R.id.item_contain);

        annouceName = (TextView) annouceRow.findViewById(R.id.name);
        annouceTitle = (TextView) annouceRow.findViewById(R.id.msg_title);
        annouceTime = (TextView) annouceRow.findViewById(R.id.time);
        annouceDot = (ImageView) annouceRow.findViewById(R.id.dot);
        annouceIcon = (ImageView) annouceRow.findViewById(R.id.icon);

        annouceIcon.setImageResource(R.drawable.icon_annouce_bg);
        annouceName.setText(R.string.annouce_title);
        annouceRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keeps a second announcement screen from being stacked on repeated taps.
                if(ActivityStack.getInstance().containsActivity(AnnouceActivity.class)) {
                    return;
                }

                // The stored announcement count drops by one only while the dot is still showing
                // and visibleCount is not -1, so a second tap does not count twice. Any failure in
                // NoticeManager is only logged, and navigation still goes ahead.
                if(annouceDot.isShown() && BaseApplication.visibleCount != -1) {
                    annouceDot.setVisibility(View.GONE);
                    try {
                        NoticeManager noticeManager = NoticeManager.getInstance();
                        if (noticeManager != null) {
                            Notice notice = noticeManager.getNotice(Notice.NOTICE_ANNOUCE_VALUE);
                            notice.setTotal_num(notice.getTotal_num() - 1);
                            noticeManager.saveNotice(notice);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Intent intent = new Intent(MessageActivity.this, AnnouceActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
            }
        });

        noticeName = (TextView) noticeRow.findViewById(R.id.name);
        noticeTitle = (TextView) noticeRow.findViewById(R.id.msg_title);
        noticeTime = (TextView) noticeRow.findViewById(R.id.time);
        noticeDot = (ImageView) noticeRow.findViewById(R.id.dot);
        noticeIcon = (ImageView) noticeRow.findViewById(R.id.icon);

        noticeIcon.setImageResource(R.drawable.icon_notice_bg);
        noticeName.setText(R.string.notice_title);
        noticeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ActivityStack.getInstance().containsActivity(FundActivity.class)) {
                    return;
                }

                // A visible dot means a fund notice is unread. markCompanyAsRead reports it to the
                // server, then openFundAfterRead clears the local count and opens the fund screen.
                if(noticeDot.isShown()) {
                    //已经有更新的记录, 标记为已读, 并调到资金详情
                    markCompanyAsRead();
                } else {
                    //没有更新, 直接调到资金详情
                    Intent intent = new Intent(MessageActivity.this, FundActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                }
            }
        });

        adapter = new MessageAdapter(this);
        adapter.setOnDataChangedListener(this);

        TextStyleUtils.applyAltFont(new TextView[] {
                titleView,
                annouceName,
                annouceTitle,
                annouceTime,
                noticeName,
                noticeTitle,
                noticeTime,
                errorReloadButton
        });

        titleView.setText(R.string.my_message);
        titleView.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.VISIBLE);
        readAllButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        readAllButton.setText("全已读");
        deleteButton.setText("清除");

        // BOTH lets the list refresh from the top and load more from the bottom. The two header
        // views are added before setAdapter, so they sit above the notify rows.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullListView.getListView().addHeaderView(annouceView);
        pullListView.getListView().addHeaderView(noticeView);
        pullListView.getLoadingLayoutProxy().setTextTypeface(App.fontFallback);
        pullListView.setAdapter(adapter);
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ListView position counts the header views, so it is shifted into an adapter
                // index. With three headers, a tap at position 3 becomes row 0; a tap on a header
                // gives a negative index and is ignored.
                position = position - pullListView.getListView().getHeaderViewsCount();
                if (position < 0) {
                    return;
                }

                String streamId = adapter.getItem(position).getFromwhere();
                // An unread row ("0") is flipped to "1" locally, and the stored notify count drops
                // by one before the detail screen opens. The row id goes along as mark_read_id,
                // with need_mark true.
                if (adapter.getItem(position).getIs_read().equals("0") && BaseApplication.visibleCount != -1) {
                    adapter.getItem(position).setIs_read("1");
                    try {
                        NoticeManager noticeManager = NoticeManager.getInstance();
                        if (noticeManager != null) {
                            Notice notice = noticeManager.getNotice(Notice.NOTICE_NOTIFY_VALUE);
                            notice.setTotal_num(notice.getTotal_num() - 1);
                            noticeManager.saveNotice(notice);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    adapter.notifyDataSetChanged();
                }

                // Any fromwhere containing "stream" loses its first seven characters, so a value
                // such as "stream:42" becomes the id "42".
                if(streamId.contains("stream")) {
                    streamId = streamId.substring(7);
                }

                if(ActivityStack.getInstance().containsActivity(SingleTrendActivity.class)) {
                    return;
                }

                Intent intent = new Intent(MessageActivity.this, SingleTrendActivity.class);
                intent.putExtra("streamId", streamId);
                intent.putExtra("mark_read_id", adapter.getItem(position).getId());
                intent.putExtra("need_mark", true);
                startActivity(intent);
            }
        });

        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Fired both by a manual pull and by onLastItemVisible. requestNotifyList reads
                // the current mode to choose page 1 or pageNumber.
                requestNotifyList();
            }
        });

        pullListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the last row starts a bottom refresh from code, so loading more needs
                // no pull gesture.
                pullListView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_END);
                pullListView.setAutoRefreshBottom(true);
                pullListView.setRefreshing(true);
                pullListView.setAutoRefreshBottom(false);
            }
        });

        backIcon.setOnClickListener(this);
        errorReloadButton.setOnClickListener(this);
        readAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * Shows cached rows from the last saved list and reports what it found. It returns 1 when a
     * cache exists and isTimeoutHours(timeTag, 2) is false, hiding both overlays. It returns 0
     * when the cache exists but that check is true, showing the rows and leaving the loading
     * overlay as is. It returns 2 when there is no cache.
     */
    private int loadCachedNotifies() {
        loadingLayout.setVisibility(View.VISIBLE);

        // The key is the list URL; onDataChanged writes under the same key.
        notifyData = (NotifyData) App.settings.getUserObject("https://api.example/apiv1/notify/list", notifyType);

        // A stored entry with a null or empty row list counts as no cache.
        boolean hasCache = notifyData != null && notifyData.getData() != null && notifyData.getData().size() > 0;

        if(hasCache) {
            adapter.setNotifyEnabled(false);
            adapter.getItems().clear();
            adapter.setNotifyEnabled(false);
            adapter.addAllItems(notifyData.getData());

            if(!DateTimeUtils.isTimeoutHours(notifyData.getTimeTag(), 2)) {
                errorLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                return 1;
            } else {
                return 0;
            }
        } else {
            return 2;
        }
    }

    /**
     * Deletes one notify by id. position is an adapter index, read when the request is built and
     * again when the reply arrives. The row is removed only when the body is exactly "[1]".
     */
    private void deleteNotify(int position) {
        RequestParams params = new RequestParams();
        params.add("id", adapter.getItem(position).getId());

        BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, "https://api.example/apiv1/notify/delete", params, new ResponseCallback<String>() {

            @Override
            public void onResponse(ResponseInfo<String> res) {
                // The loading overlay is hidden in both callbacks.
                loadingLayout.setVisibility(View.GONE);

                if (res.result.equals("[1]")) {
                    adapter.getItems().remove(position);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(HttpResponse httpResponse, String error_msg) {
                loadingLayout.setVisibility(View.GONE);

                // Connection failures (a null message, an unknown host or a timeout) get a generic
                // toast. Otherwise the error body is parsed as ErrorData and its message shown,
                // with a JSON-error toast if parsing throws.
                if (error_msg == null || error_msg.contains("java.net.UnknownHostException")
                        || error_msg.contains("timed out")) {
                    new MessageToast(MessageActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                } else {
                    Gson parser = new Gson();
                    Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {}.getType();
                    try {
                        ErrorData newErrorData = (ErrorData) parser.fromJson(httpResponse.getErrorBody(), type);
                        new MessageToast(MessageActivity.this, newErrorData.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(MessageActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                }
            }
        });

    }

    /**
     * isSingle chooses between two dialogs. The one-row dialog hands position back as onExit's
     * data; the other clears all rows. The only call shown is the clear button with (0, false).
     * Cancel does nothing in either case.
     */
    private void showDeleteDialog(int position, boolean isSingle) {
        confirmPending = false;

        if(isSingle) {
            ExitEditDialog deleteDialog = new ExitEditDialog(this, R.style.Dialog,
                position,
                new ExitEditDialog.ExitListener() {
                    @Override
                    public void onExit(Object data) {
                        deleteNotify((Integer) data);
                    }

                    @Override
                    public void onCancel() { }
                },
                R.string.message_delete);
            deleteDialog.show();
        } else {
            ExitEditDialog moreDeleteDialog = new ExitEditDialog(this, R.style.Dialog,
                new ExitEditDialog.ExitListener() {
                    @Override
                    public void onExit(Object data) {
                        deleteAllNotifies();
                    }

                    @Override
                    public void onCancel() { }
                },
                R.string.message_delete_all);
            moreDeleteDialog.show();
        }
    }

    /**
     * Clears every notify for the current uid and role. On "[1]" the list is fetched again in the
     * current pull mode, and requestNotifyList hides the overlay; any other body shows a
     * delete-failed toast.
     */
    private void deleteAllNotifies() {
        loadingLayout.setVisibility(View.VISIBLE);

        RequestParams params = new RequestParams();
        params.add("uid", App.settings.getUid());
        params.add("roleid", App.settings.getRoleId());

        BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, "https://api.example/apiv1/notify/delete", params, new ResponseCallback<String>() {
            @Override
            public void onResponse(ResponseInfo<String> res) {
                if (res.result.equals("[1]")) {
                    requestNotifyList();
                } else {
                    loadingLayout.setVisibility(View.GONE);
                    new MessageToast(MessageActivity.this, getResources().getString(R.string.delete_failed), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onError(HttpResponse httpResponse, String error_msg) {
                loadingLayout.setVisibility(View.GONE);

                // Same error mapping as deleteNotify: connection failures get the generic toast,
                // and other errors show the ErrorData message.
                if (error_msg == null || error_msg.contains("java.net.UnknownHostException")
                        || error_msg.contains("timed out")) {
                    new MessageToast(MessageActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                } else {
                    Gson parser = new Gson();
                    Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {}.getType();
                    try {
                        ErrorData newErrorData = (ErrorData) parser.fromJson(httpResponse.getErrorBody(), type);
                        new MessageToast(MessageActivity.this, newErrorData.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(MessageActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                }
            }
        });
    }

    /**
     * Marks all notifies read for the current uid and role, keeping the loading overlay up until
     * the reply or the reload finishes.
     */
    private void markAllAsRead() {
        loadingLayout.setVisibility(View.VISIBLE);

        RequestParams params = new RequestParams();
        params.add("uid", App.settings.getUid());
        params.add("roleid", App.settings.getRoleId());

        BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, "https://api.example/apiv1/notify/markasread", params, new ResponseCallback<String>() {
            @Override
            public void onResponse(ResponseInfo<String> res) {
                // Any body other than "[1]" hides the loading layout. Success reloads the loaded
                // rows from the first page.
                if (res.result.equals("[1]")) {
                    reloadFromFirstPage();
                } else {
                    loadingLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(HttpResponse httpResponse, String error_msg) {
                loadingLayout.setVisibility(View.GONE);

                if (error_msg == null || error_msg.contains("java.net.UnknownHostException")
                        || error_msg.contains("timed out")) {
                    new MessageToast(MessageActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                } else {
                    Gson parser = new Gson();
                    Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {}.getType();
                    try {
                        ErrorData newErrorData = (ErrorData) parser.fromJson(httpResponse.getErrorBody(), type);
                        new MessageToast(MessageActivity.this, newErrorData.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(MessageActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                }
            }
        });
    }

    /**
     * Reports the fund notices as read, then opens the fund screen. A reply with any body reaches
     * openFundAfterRead, and so does an error whose body parses or fails to parse. Only a
     * connection failure (a null message, an unknown host or a timeout) stays on this screen, with
     * the overlay hidden.
     */
    private void markCompanyAsRead() {
        loadingLayout.setVisibility(View.VISIBLE);

        RequestParams params = new RequestParams();
        params.add("uid", App.settings.getUid());
        params.add("roleid", App.settings.getRoleId());

        BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, "https://api.example/apiv1/notify/companyasread", params, new ResponseCallback<String>() {
            @Override
            public void onResponse(ResponseInfo<String> res) {
                if (res.result.equals("[1]")) {
                }

                openFundAfterRead();
            }

            @Override
            public void onError(HttpResponse httpResponse, String error_msg) {
                loadingLayout.setVisibility(View.GONE);

                if (error_msg == null || error_msg.contains("java.net.UnknownHostException")
                        || error_msg.contains("timed out")) {
                    new MessageToast(MessageActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                } else {
                    Gson parser = new Gson();
                    Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {}.getType();
                    try {
                        ErrorData newErrorData = (ErrorData) parser.fromJson(httpResponse.getErrorBody(), type);
                        new MessageToast(MessageActivity.this, newErrorData.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(MessageActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    } finally {
                        openFundAfterRead();
                    }
                }
            }
        });
    }

    /**
     * Drops the stored bill notice count by one, hides the fund dot and the overlay, and opens
     * FundActivity. Unlike the header tap with no dot, it sets no slide transition.
     */
    private void openFundAfterRead() {
        try {
            NoticeManager noticeManager = NoticeManager.getInstance();
            if (noticeManager != null) {
                Notice notice = noticeManager.getNotice(Notice.NOTICE_BILL_VALUE);
                notice.setTotal_num(notice.getTotal_num() - 1);
                noticeManager.saveNotice(notice);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        noticeDot.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);

        Intent intent = new Intent(MessageActivity.this, FundActivity.class);
        startActivity(intent);
    }

    /**
     * Fetches everything loaded so far in one request: pageSize becomes pageNumber ×
     * App.threadCount, and page 1 is requested. With threadCount 10 and pageNumber 3, it asks for
     * 30 rows. pageNumber goes back to 1, and the success path then sets it to 2. pageSize keeps
     * the larger value for later requests.
     */
    private void reloadFromFirstPage() {
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);

        pageSize = pageNumber * App.threadCount;
        pageNumber = 1;
        // PULL_FROM_START makes requestNotifyList send page "1", and makes onResponse replace the
        // rows instead of appending them.
        pullListView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);

        requestNotifyList();
    }

    /**
     * Redraws the two header rows from the stored bill and announcement notices. It returns early,
     * setting noticeRefreshPending, while the views or NoticeManager are not ready.
     */
    private void refreshHeaderRows() {
        if(noticeDot == null) {
            noticeRefreshPending = true;
            return;
        }

        if(NoticeManager.getInstance() == null) {
            noticeRefreshPending = true;
            return;
        }

        Notice noticeNotice = NoticeManager.getInstance().getNotice(Notice.NOTICE_BILL_VALUE);
        Notice annouceNotice = NoticeManager.getInstance().getNotice(Notice.NOTICE_ANNOUCE_VALUE);

        if(noticeNotice != null) {
            // With no title, the fund row shows a count sentence built from total_num; for
            // example, total_num 3 gives "你有3笔账单已支付".
            if(noticeNotice.getTitle() != null && !noticeNotice.getTitle().equals("")) {
                noticeTitle.setText(noticeNotice.getTitle());
            } else {
                noticeTitle.setText("你有" + noticeNotice.getTotal_num() + "笔账单已支付");
            }

            // new_time is parsed as "yyyy-MM-dd HH:mm:ss" and shown relative to now. If parsing
            // fails, the time text keeps its previous value.
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                Date timeDate = sdf.parse(noticeNotice.getNew_time());
                noticeTime.setText(DateTimeUtils.formatRelative(timeDate, this));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Any stored bill notice shows the dot; openFundAfterRead is what hides it.
            noticeDot.setVisibility(View.VISIBLE);
            noticeRow.setVisibility(View.VISIBLE);
        } else {
            // The fund row is shown again once a fund notice is stored.
            noticeRow.setVisibility(View.GONE);
        }

        if(annouceNotice != null) {
            // The stored count is appended to the announcement name, so a total of 2 shows the
            // title followed by "(2)". Its time is shown as stored, not reformatted.
            annouceName.setText(getString(R.string.annouce_title) + "(" + annouceNotice.getTotal_num() + ")");
            annouceTitle.setText(annouceNotice.getTitle());
            annouceTime.setText(annouceNotice.getNew_time());
            annouceDot.setVisibility(View.VISIBLE);
        } else {
            annouceTitle.setText("暂无新的公告");
            annouceTime.setText("");
            annouceDot.setVisibility(View.GONE);
        }

        noticeRefreshPending = false;
    }

    /**
     * Fetches one page of notifies for the current uid and role, leaving out deleted ones. rpp is
     * pageSize, and page is "1" in PULL_FROM_START mode or pageNumber otherwise.
     */
    public void requestNotifyList() {
        RequestParams params = new RequestParams();
        params.add("rpp", pageSize + "");
        if (pullListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            params.add("page", "1");
        } else {
            params.add("page", pageNumber + "");
        }
        params.add("to_roleid", App.settings.getRoleId());
        params.add("to_uid", App.settings.getUid());
        params.add("fromwhere", "all");
        params.add("is_deleted", "0");

        BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, "https://api.example/apiv1/notify/list", params, new ResponseCallback<String>() {

            @Override
            public Object parseResponse(ResponseInfo<String> res) {
                try {
                    notifyData = (NotifyData) JsonUtils.fromJson(res.result, notifyType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return super.parseResponse(res);
            }

            @Override
            public void onResponse(ResponseInfo<String> res) {
                try {
                    // A total of 0 empties the list; the loading layout is still hidden and the
                    // refresh is finished.
                    if (notifyData.getTotal_nums() > 0) {
                        if (notifyData.data != null && notifyData.data.size() > 0) {
                            ArrayList<NotifyData> list = notifyData.getData();
                            // A load from the top replaces the rows, or simply fills them when
                            // empty, and pageNumber becomes 2 because page 1 is now loaded.
                            // setMode(BOTH) is applied again when rows are replaced.
                            if (pullListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                if (adapter.getItems().size() == 0) {
                                    adapter.addAllItems(list);
                                    pageNumber = 2;
                                } else {
                                    adapter.getItems().clear();
                                    adapter.addAllItems(list);
                                    pullListView.setMode(PullToRefreshBase.Mode.BOTH);
                                    pageNumber = 2;
                                }
                            } else if (pullListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                                if (list.size() == 0) {
                                } else {
                                    adapter.appendItems(list);
                                    pageNumber++;
                                }
                            }
                        } else {
                            // A positive total with an empty data array shows the load-all toast,
                            // which is how reaching the end of the list shows up.
                            new MessageToast(MessageActivity.this, getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
                        }
                    } else {
                        adapter.clearItems();
                    }

                    pullListView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间：" + DateTimeUtils.nowShortDateTime());

                    // A header refresh deferred by refreshHeaderRows is retried here once a
                    // response arrives.
                    if(noticeRefreshPending) {
                        noticeRefreshPending = false;
                        refreshHeaderRows();
                    }

                    loadingLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    new MessageToast(MessageActivity.this, getResources().getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
                    loadingLayout.setVisibility(View.GONE);
                }

                // Reached on every path of onResponse, so the pull indicator is always stopped.
                pullListView.onRefreshComplete();
            }

            @Override
            public void onError(HttpResponse httpResponse, String error_msg) {
                // On failure the cache is shown instead. The error layout appears only when
                // loadCachedNotifies returns 2, and the loading overlay is hidden even when the
                // cache is stale.
                int cacheTrendsCount = loadCachedNotifies();

                if(cacheTrendsCount == 2) {
                    errorLayout.setVisibility(View.VISIBLE);
                } else {
                    errorLayout.setVisibility(View.GONE);
                }

                loadingLayout.setVisibility(View.GONE);
                pullListView.onRefreshComplete();

                if (error_msg == null || error_msg.contains("java.net.UnknownHostException")
                        || error_msg.contains("timed out")) {
                    new MessageToast(MessageActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                } else {
                    Gson parser = new Gson();
                    Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {}.getType();
                    try {
                        ErrorData newErrorData = (ErrorData) parser.fromJson(httpResponse.getErrorBody(), type);
                        new MessageToast(MessageActivity.this, newErrorData.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(MessageActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                }
            }
        });

    }

    @Override
    public void finish() {
        super.finish();
        // Each close of the screen, from the back button or from onActivityResult, plays the
        // slide-out animation.
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10 && resultCode == 0) {
            startActivity(new Intent(MessageActivity.this, ChatMessageActivity.class));
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.reading:
                markAllAsRead();
                break;
            case R.id.delete:
                showDeleteDialog(0, false);
                break;
            case R.id.error_reload:
                reloadFromFirstPage();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        initViews();

        // Called once when the screen is created, after the views exist.
        PushHelper.cancelNotifications11To33(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshHeaderRows();
        if(App.settings.isLoggedIn()) {
            reloadFromFirstPage();
        }
    }

    @Override
    public void onDataChanged(boolean dataChanged) {
        if(dataChanged) {
            // Posted through a Handler on the current thread's Looper, so the save runs after the
            // current change has finished. timeTag is taken from SystemClock.elapsedRealtime().
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ArrayList<NotifyData> list = adapter.getItems();
                    NotifyData cacheData = new NotifyData();
                    cacheData.setData(list);
                    cacheData.setTimeTag(SystemClock.elapsedRealtime());
                    App.settings.saveUserObject("https://api.example/apiv1/notify/list", cacheData, notifyType);
                }
            });
        }
    }
}
