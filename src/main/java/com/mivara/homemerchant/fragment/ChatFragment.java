/*
 * Shows the user's chat conversations in a pull-to-refresh list, loading pages from the chat list
 * endpoint with a signed POST and falling back to a locally cached copy when the request fails.
 * refresh goes back to page 1 while asking for as many rows as were already loaded; pulling up or
 * reaching the last row asks for the next page, and onParsed replaces or appends adapter rows and
 * moves the page counter. A RefreshHandler ticks every five seconds and refreshes silently only
 * while the static isForeground flag is false, which the lifecycle and visibility callbacks
 * switch. Tapping a row clears its unread flag, lowers the chat notice count and opens the
 * conversation.
 */
package com.mivara.homemerchant.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.activity.ChatMessageActivity;
import com.mivara.homemerchant.activity.ContactListActivity;
import com.mivara.homemerchant.activity.HomeActivity;
import com.mivara.homemerchant.adapter.ChatAdapter;
import com.mivara.homemerchant.base.ArrayListAdapter;
import com.mivara.homemerchant.base.BaseApplication;
import com.mivara.homemerchant.base.BaseFragment;
import com.mivara.homemerchant.data.ChatData;
import com.mivara.homemerchant.data.ErrorData;
import com.mivara.homemerchant.data.Notice;
import com.mivara.homemerchant.manager.ActivityStack;
import com.mivara.homemerchant.manager.NoticeManager;
import com.mivara.homemerchant.push.PushHelper;
import com.mivara.homemerchant.util.DateTimeUtils;
import com.mivara.homemerchant.util.JsonUtils;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.widget.MessageToast;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import lib.net.http.exception.HttpResponse;
import lib.net.http.request.RequestParams;
import lib.net.http.request.ResponseInfo;
import lib.net.http.request.callback.ResponseCallback;
import lib.net.http.request.client.RequestTypes.HttpMethod;

public class ChatFragment extends BaseFragment implements View.OnClickListener, ArrayListAdapter.OnDataChangedListener {
    /**
     * Static and shared by every instance. It is false while the fragment is resumed or setUserVisibleHint reports
     * it visible. RefreshHandler refreshes only while it is false.
     */
    public static boolean isForeground = true;
    private int totalCount;
    private LinearLayout loadingLayout;
    private LinearLayout errorLayout;
    private View rootView;
    private PullToRefreshListView listView;
    private ImageView backButton;
    private Button reloadButton;
    private TextView titleView;
    private TextView talkView;
    private TextView noDataView;
    private ChatAdapter adapter;
    /**
     * App.threadCount times the pages shown, set by refresh.
     */
    private int pageSize = App.threadCount;
    /**
     * Next page for end loads; a successful refresh result sets it to 2 and each non-empty end
     * load adds one.
     */
    private int page = 1;
    /**
     * The same Gson type parses responses and reads and writes the cache, so both always hold the
     * same shape.
     */
    private Type chatType = new com.google.gson.reflect.TypeToken<ChatData>() {
    }.getType();
    private ChatFragment.RefreshHandler refreshHandler = new ChatFragment.RefreshHandler(this);

    private void bindViews() {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.listview);
        backButton = (ImageView) rootView.findViewById(R.id.back);
        titleView = (TextView) rootView.findViewById(R.id.title);
        talkView = (TextView) rootView.findViewById(R.id.talk);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.load);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.error);
        noDataView = (TextView) rootView.findViewById(R.id.no_data);
        reloadButton = (Button) rootView.findViewById(R.id.error_reload);
        adapter = new ChatAdapter(getActivity());
        adapter.setOnDataChangedListener( this);

        TextStyleUtils.applyAltFont(new TextView[]{titleView, talkView, noDataView, reloadButton});
        titleView.setText(R.string.my_chat);
        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        talkView.setVisibility(View.VISIBLE);

        // Pull-down means reload from page 1 and pull-up means load the next page; loadChatList
        // tells them apart by the current mode.
        listView.setMode(Mode.BOTH);
        listView.getLoadingLayoutProxy().setTextTypeface(App.fontFallback);
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions count the pull-to-refresh header rows, so they are shifted to
                // adapter indices before getItem.
                position = position - ChatFragment.this.listView.getListView().getHeaderViewsCount();
                Intent intent = new Intent(ChatFragment.this.getActivity(), ChatMessageActivity.class);
                // Only rows whose flag is the string 1 touch the notice count, so opening an
                // already-read conversation leaves it unchanged.
                if(adapter.getItem(position).getNewchatmsg().equals("1")){

                    adapter.getItem(position).setNewchatmsg("0");//消除聊天消息红点
                    adapter.notifyDataSetChanged();

                    // Any failure while updating the notice is printed and swallowed, so the chat
                    // screen still opens.
                    try {
                        if(NoticeManager.getInstance()!=null){
                            Notice umsg = NoticeManager.getInstance().getNotice(Notice.NOTICE_CHAT_VALUE);
                            umsg.setTotal_num(umsg.getTotal_num() -1);//个人消息总提示数量减一
                            NoticeManager.getInstance().saveNotice(umsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                intent.putExtra("roleid", adapter.getItem(position).getSender_roleid());//对方角色id
                intent.putExtra("uid", adapter.getItem(position).getSender_uid());//对方用户id
                ChatFragment.this.getActivity().startActivity(intent);//进入聊天界面
                ChatFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadChatList();
            }

        });
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Takes the same onRefresh path as a pull-up; the mode is set to PULL_FROM_END
                // first so loadChatList asks for the stored page instead of page 1.
                listView.setCurrentMode(Mode.PULL_FROM_END);//上滑
                listView.setAutoRefreshBottom(true);
                listView.setRefreshing(true);
                listView.setAutoRefreshBottom(false);
            }
        });

        talkView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
    }

    private void loadChatList() {
        noDataView.setVisibility(View.GONE);
        RequestParams params = new RequestParams();
        params.add("rpp", pageSize + "");
        if (listView.getCurrentMode() == Mode.PULL_FROM_START) {
            params.add("page", "1");
        } else {
            params.add("page", page + "");
        }

        params.add("roleid", App.settings.getRoleId());
        params.add("uid", App.settings.getUid());

        BaseApplication.httpUtils.requestSigned(getActivity(), HttpMethod.POST, "https://api.merchant.example/apiv1/chat/list", params, new ResponseCallback<String>() {
            // Set by parseResponse when parsing throws and read later in onParsed.
            private boolean parseFailed;

            @Override
            public void onError(HttpResponse response, String jsonData) {
                // On failure the cache is shown instead; the error layout appears only when there
                // is no cached data at all (2), and a stale cache (0) is still shown without it.
                if (ChatFragment.this.loadCachedChats() == 2) {
                    ChatFragment.this.errorLayout.setVisibility(View.VISIBLE);
                }else {
                    ChatFragment.this.errorLayout.setVisibility(View.GONE);
                }
                // Hidden in every case, because loadCachedChats shows it before looking at the
                // cache.
                ChatFragment.this.loadingLayout.setVisibility(View.GONE);
                listView.onRefreshComplete();

                // A body naming an unknown host or a timeout counts as a connection failure; any
                // other non-null body is parsed as ErrorData from the error body, with a generic
                // JSON error toast if that throws.
                if (jsonData != null && !jsonData.contains("java.net.UnknownHostException") && !jsonData.contains("timed out")) {
                    com.google.gson.Gson parser = new com.google.gson.Gson();
                    Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData data = (ErrorData) parser.fromJson(response.getErrorBody(), type);
                        new MessageToast(getActivity(), data.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(getActivity(), ChatFragment.this.getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                } else {
                    new MessageToast(getActivity(), ChatFragment.this.getActivity().getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onParsed(Object obj) {
                ChatFragment.this.loadingLayout.setVisibility(View.GONE);

                try {
                    ArrayList list = (ArrayList) obj;
                    // parseResponse returns null after it throws, so the toast is shown and the
                    // adapter then stays unchanged.
                    if (parseFailed) {
                        new MessageToast(getActivity(), ChatFragment.this.getResources().getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
                    }
                    if (list != null) {
                        System.out.println("list=" + list.size());
                        // An empty list arrives only when total_nums was positive, since
                        // parseResponse returns null for a zero total; a null list skips both this
                        // toast and the adapter update.
                        if (list.size() <= 0) {
                            new MessageToast(getActivity(), ChatFragment.this.getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
                        } else {
                            // With a page size of 10, after a refresh page is 2, so the first end
                            // load asks for page 2 and, if rows come back, appends them and moves
                            // page to 3.
                            if (listView.getCurrentMode() == Mode.PULL_FROM_END) {
                                if (list.size() != 0) {
                                    ChatFragment.this.adapter.appendItems(list);
                                    page++;
                                }
                            } else {
                                // A pull-down or refresh result replaces every row and leaves page
                                // at 2, since the response covered page 1.
                                if (ChatFragment.this.adapter.getItems().size() == 0) {
                                    ChatFragment.this.adapter.addAllItems(list);
                                    page = 2;
                                } else {
                                    ChatFragment.this.adapter.getItems().clear();
                                    ChatFragment.this.adapter.addAllItems(list);//添加
                                    listView.setMode(Mode.BOTH);
                                    page = 2;
                                }
                            }
                        }
                    }
                    listView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间：" + DateTimeUtils.nowShortDateTime());
                } catch (Exception e) {
                    e.printStackTrace();
                    new MessageToast(getActivity(), ChatFragment.this.getResources().getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
                }

                // Reached on both the normal and the exception path, so the pull indicator always
                // stops.
                listView.onRefreshComplete();

                // The empty view follows the adapter's whole content rather than this response, so
                // an empty end page keeps earlier rows on screen.
                if (ChatFragment.this.adapter != null && ChatFragment.this.adapter.getItems().size() > 0) {
                    noDataView.setVisibility(View.GONE);
                } else {
                    noDataView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public ArrayList<ChatData> parseResponse(ResponseInfo<String> data) {
                ArrayList<ChatData> result = null;
                try {
                    ChatData chat = (ChatData) JsonUtils.fromJson(data.result, ChatFragment.this.chatType);
                    // A missing body or a total of zero or less gives null, which onParsed treats
                    // as nothing to change.
                    if (chat != null && chat.getTotal_nums() > 0) {
                        result = chat.getData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    parseFailed = true;
                }

                return result;
            }
        });
    }

    /**
     * Returns 1 when cached rows exist and their time tag is within two hours, 0 when they exist
     * but are older, and 2 when there are none; in cases 1 and 0 the cached rows replace the
     * adapter contents, and only case 1 hides the loading and error layouts here.
     */
    private int loadCachedChats() {
        ChatFragment.this.loadingLayout.setVisibility(View.VISIBLE);
        ChatData data = (ChatData) App.settings.getUserObject("https://api.merchant.example/apiv1/chat/list", this.chatType);
        if (data != null && data.getData() != null && data.getData().size() > 0) {
            ArrayList<ChatData> list = data.getData();
            this.adapter.setNotifyEnabled(false);
            this.adapter.getItems().clear();
            this.adapter.setNotifyEnabled(false);
            this.adapter.addAllItems(list);
            if (!DateTimeUtils.isTimeoutHours(data.getTimeTag(), 2)) {
                this.loadingLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                return 1;
            } else {
                return 0;
            }
        } else {
            return 2;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Building the view here leaves onCreateView only re-parenting rootView. Binding, the first load and
        // polling therefore start once.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fregment_chat, null);
        bindViews();
        reload();
        PushHelper.cancelNotifications40To44(getActivity());//取消通知
        // The first poll fires after 5 s and RefreshHandler re-posts every 5 s. onDestroy removes all
        // pending messages.
        refreshHandler.sendEmptyMessageDelayed(0, 5000L);//发起消息
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Builds only when onCreate has not already done so.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fregment_chat, null);
            bindViews();
            reload();
            PushHelper.cancelNotifications40To44(getActivity());//取消通知
            refreshHandler.sendEmptyMessageDelayed(0, 5000L);//发起消息
        } else {
            // The same rootView is returned on every call, so it is removed from any earlier
            // parent before the framework attaches it again.
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
        }

        return rootView;
    }

    public void refreshSilently() {
        // getActivity is null once the fragment is detached, so a tick arriving then does nothing;
        // the cast requires HomeActivity as the host.
        HomeActivity home = (HomeActivity) getActivity();
        if (home != null) {
            this.refresh(false);
        }
    }

    @Override
    public void onDestroy() {
        // Drops pending ticks; otherwise the handler keeps re-posting itself every five seconds
        // for as long as the fragment is still reachable.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void reload() {
        this.refresh(true);
    }

    /**
     * false is the polling path: rows reload without showing the loading layout or touching the
     * error layout.
     */
    public void refresh(boolean needProgress) {
        if (needProgress) {
            this.loadingLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        }

        // Request every page loaded so far in one go
        pageSize = App.threadCount * page;
        // For example, page 3 asks for 30 rows of page 1.
        page = 1;
        // Must be set before loading so the request asks for page 1 and onParsed replaces rows
        // instead of appending them.
        listView.setCurrentMode(Mode.PULL_FROM_START);
        this.loadChatList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the silent refreshes while paused; the handler keeps ticking and resumes them once
        // the flag is false again.
        isForeground = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("ChatFragment onResume");
        // A true result from consumeChatRefresh forces a full reload with the loading layout
        // shown.
        if (App.settings.consumeChatRefresh()) {
            this.reload();
        }
        isForeground = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag is static, so whichever instance called last decides whether polling refreshes
        // run.
        if (isVisibleToUser) {
            isForeground = false;
        } else {
            isForeground = true;
        }
    }

    @Override
    public void onClick(View paramView) {
        int id = paramView.getId();
        switch (id) {
            case R.id.error_reload:
                reload();
                break;
            // The cast requires HomeActivity as the host.
            case R.id.back:
                ((HomeActivity)this.getActivity()).selectHomeTab();
                break;
            case R.id.talk:
                // Opens no second contact list while ActivityStack already holds one.
                if(ActivityStack.getInstance().containsActivity(ContactListActivity.class)) {
                    return;
                }
                Intent intent = new Intent(getActivity(),ContactListActivity.class);
                this.getActivity().startActivity(intent);
                this.getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                break;
        }

    }


    @Override
    public void onDataChanged(boolean emptyData) {
        //如果某项数据发生变化,则重新给缓存
        if (emptyData) {
            // Only a true flag rewrites the cache: the whole current row list is stored under the
            // chat list URL with the current elapsed-realtime value as its time tag, which
            // loadCachedChats later checks against two hours.
            ArrayList<ChatData> list = adapter.getItems();
            ChatData saveData = new ChatData();
            saveData.setData(list);
            saveData.setTimeTag(SystemClock.elapsedRealtime());
            App.settings.saveUserObject("https://api.merchant.example/apiv1/chat/list", saveData, chatType);
        }
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Polling loop: each message may trigger a silent refresh and then schedules the next one five
     * seconds later.
     */
    private class RefreshHandler extends Handler {
        private WeakReference<ChatFragment> activityRef;

        public RefreshHandler(ChatFragment msgFragment) {
            activityRef = new WeakReference<ChatFragment>(msgFragment);
        }

        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            ChatFragment fragment = activityRef.get();
            if (fragment != null) {
                // Refreshes only when BaseApplication.visibleCount is not -1 and isForeground is
                // false; the next tick is scheduled either way.
                if (BaseApplication.visibleCount != -1 && !ChatFragment.isForeground) {
                    ChatFragment.this.refreshSilently();
                }
                // Rescheduling ends once the weak reference returns null, so a collected fragment
                // stops the loop.
                sendEmptyMessageDelayed(0, 5000L);
            }
        }
    }
}
