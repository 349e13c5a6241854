/*
 * Shows a two-party chat: it loads pages of messages through a signed POST, keeps a local cache of
 * up to 30 items, and sends text, location and uploaded-picture messages. onCreate reads the
 * peer's role and uid from the intent, builds the views, loads the first page, and starts a poll
 * handler that reloads page 1 every 2 seconds while the chat notice reports a positive total.
 * Pulling from the top asks for the next older page and prepends it, and a poll load replaces the
 * whole list unless image uploads are still pending. Each outgoing message shows at once as a
 * placeholder in state 1, which becomes 0 when a response is parsed and 2 on failure. Each adapter
 * data change may save the list to the cache, and loadCachedMessages reads that cache back when a
 * request fails.
 */
package com.mivara.homemerchant.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import lib.net.http.request.callback.ResponseCallback;
import lib.net.http.exception.HttpResponse;
import lib.net.http.request.RequestParams;
import lib.net.http.request.ResponseInfo;
import lib.net.http.request.client.RequestTypes.HttpMethod;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.adapter.ChatMessageAdapter;
import com.mivara.homemerchant.base.ArrayListAdapter;
import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.base.BaseApplication;
import com.mivara.homemerchant.data.ChatMessageData;
import com.mivara.homemerchant.data.ChatMessageData.ChatItemData;
import com.mivara.homemerchant.data.ChatUserInfoData;
import com.mivara.homemerchant.data.ErrorData;
import com.mivara.homemerchant.data.Notice;
import com.mivara.homemerchant.data.PhotoChooseData;
import com.mivara.homemerchant.manager.NoticeManager;
import com.mivara.homemerchant.push.PushHelper;
import com.mivara.homemerchant.util.AppUtil;
import com.mivara.homemerchant.util.DateTimeUtils;
import com.mivara.homemerchant.util.ImageUploader;
import com.mivara.homemerchant.util.JsonUtils;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.widget.MessageToast;
import com.mivara.homemerchant.widget.ResizeRelativeLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecycleView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for its own view clicks and for the adapter's data-changed events, which drive the cache
 * save in onDataChanged.
 */
public class ChatMessageActivity extends BaseActivity implements View.OnClickListener, ArrayListAdapter.OnDataChangedListener {
    /**
     * Static, so code outside the activity can read the peer of the resumed chat: onResume sets
     * these to otherUid and otherRoleId, and onPause sets them back to empty strings.
     */
    public static String currentChatUid = "";
    public static String currentChatRoleId = "";
    private static boolean isForeground = false;
    private ImageView faceButton, addButton;
    private Button sendButton, reloadButton;
    private EditText inputEdit;
    private PullToRefreshRecycleView messageList;
    private ChatMessageAdapter chatAdapter;
    /**
     * page is the next page a pull-to-refresh asks for. A full reload sets it to 2, and each
     * prepended or fully duplicated page adds 1. pageSize is sent as rpp on every request and
     * starts at 10, but loadCachedMessages can raise it.
     */
    private int unusedCounter, pageSize = 10, page = 1;
    private LinearLayout loadingView, errorView;
    private ChatUserInfoData myInfo, otherInfo;
    private LinearLayoutManager layoutManager;
    private ScrollView bottomScrollView;
    private TextView photoButton, locationButton, shareButton, reportButton;
    private String myRoleId = App.settings.getRoleId();
    private String myUid = App.settings.getUid();
    /**
     * Used as the peer only when the intent has no "roleid" or "uid" extra.
     */
    private String otherRoleId = "99";
    private String otherUid = "5";
    /**
     * When the intent's select_type is "1", autoSendThumb is set and thumbUrl is sent once as a
     * text message after the first load that parses.
     */
    private String selectType;
    private String thumbUrl;
    private boolean autoSendThumb;
    private ResizeRelativeLayout rootLayout;
    /**
     * Built once per activity. It runs the 2-second poll loop that onCreate starts and onDestroy
     * stops.
     */
    private PollHandler pollHandler = new PollHandler(this);
    private boolean isSending;
    private ImageButton backButton;
    private TextView titleView;
    private TextView saveButton;
    /**
     * Passed to choosePhoto as its first argument, next to request code 9, when the photo button
     * is tapped.
     */
    private int maxImageCount = App.maxRetry;
    /**
     * The generic type captured once and shared by the response parser, the cache read and the
     * cache write, so all three map JSON to the same ChatMessageData shape.
     */
    private Type chatMessageType = new TypeToken<ChatMessageData>() {
    }.getType();
    private ResizeHandler resizeHandler = new ResizeHandler();
    /**
     * Holds the local file path of each picture that has been chosen but has had no upload
     * response yet. While it is non-empty, a poll load appends to the list instead of replacing
     * it, so upload placeholders stay in the adapter.
     */
    private ArrayList<String> pendingImages = new ArrayList<>();

    /**
     * Static and holding only a weak reference, so the delayed messages it keeps in the queue do
     * not keep a finished activity reachable.
     */
    private static class PollHandler extends Handler {
        private WeakReference<ChatMessageActivity> activityRef;
        private Notice lastNotice;

        public PollHandler(ChatMessageActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The reference is null once the activity is collected. The message is then dropped
            // and nothing is re-posted, which ends the loop.
            ChatMessageActivity activity = this.activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        NoticeManager manager;
                        // The notice is checked only when BaseApplication.visibleCount is not -1
                        // and a NoticeManager instance exists. The manager is assigned inside the
                        // condition.
                        if (BaseApplication.visibleCount != -1 && (manager = NoticeManager.getInstance()) != null) {
                            this.lastNotice = manager.getNotice(Notice.NOTICE_CHAT_VALUE);
                            // Only a notice with a positive total triggers a reload, and a poll
                            // load always asks for page 1.
                            if (this.lastNotice != null && this.lastNotice.getTotal_num() > 0) {
                                activity.loadMessages(false);
                            }
                        }
                        // Re-posted after every tick, whether or not a reload ran. The loop stops
                        // only when onDestroy clears the queue or the activity reference is gone.
                        sendEmptyMessageDelayed(0, 2000);
                        break;
                    // A what of 1 closes the activity through the overridden finish, so the chat
                    // refresh flag and keyboard hiding still happen.
                    case 1:
                        activity.finish();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // what 1: layout resized (arg1 == 2 when the layout shrank), what 3: bottom panel opened
    @SuppressLint("HandlerLeak")
    private class ResizeHandler extends Handler {

        /**
         * Both handled cases end with the list jumped, without animation, to its last item. Any
         * other what, and case 1 with arg1 of 0 or 1, does nothing here.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // When the resize reports type 2, the bottom panel is hidden first, so the
                    // panel and the resized layout are not shown together.
                    if (msg.arg1 == 2) {
                        if (bottomScrollView.isShown()) {
                            bottomScrollView.setVisibility(View.GONE);
                        }
                        messageList.scrollToPosition(chatAdapter.getItemCount() - 1, false);
                        break;
                    }
                    break;
                case 3:
                    messageList.scrollToPosition(chatAdapter.getItemCount() - 1, false);
                    break;
                default:
                    break;
            }
            // Handler's default handleMessage does nothing, so this call has no effect on the
            // cases above.
            super.handleMessage(msg);
        }
    }

    /**
     * With doRefresh true it requests this.page, the next older page. With false, as the poll loop
     * does, it always requests page 1. Both use the current pageSize.
     */
    public void loadMessages(final boolean doRefresh) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("meroleid", myRoleId);
        requestParams.add("meuid", myUid);
        requestParams.add("with_roleid", otherRoleId);
        requestParams.add("with_uid", otherUid);
        if (doRefresh) {
            requestParams.add("page", "" + this.page);
            requestParams.add("rpp", "" + this.pageSize);
        } else {
            requestParams.add("page", "1");
            requestParams.add("rpp", "" + this.pageSize);
        }
        // The anonymous callback reads and writes activity fields. onParsed receives the list
        // parseResponse returns, or null.
        BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, "https://api.example/apiv1/chat/msglist", requestParams, new ResponseCallback<String>() {
            @Override
            public void onError(HttpResponse response, String content) {
                // A failed request falls back to the cache. The error view shows only when there
                // is no cached data (2), and the loading view that loadCachedMessages turned on is
                // hidden right after.
                if (loadCachedMessages() == 2) {
                    errorView.setVisibility(View.VISIBLE);
                } else {
                    errorView.setVisibility(View.GONE);
                }
                loadingView.setVisibility(View.GONE);
                // Only a refresh ends the pull animation and shows a toast, so a failed poll every
                // 2 seconds stays silent.
                if (doRefresh) {
                    messageList.onRefreshComplete();
                    scrollToBottom();
                    Gson jsonParser = new Gson();
                    try {
                        // Reads the server's error body as ErrorData. If the body is missing, has
                        // another shape, or has no nested error, the exception is caught and the
                        // generic JSON error text is shown instead.
                        ErrorData error = (ErrorData) jsonParser.fromJson(response.getErrorBody(), new TypeToken<ErrorData>() {
                        }.getType());
                        new MessageToast(ChatMessageActivity.this, error.error.getMessage(), Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast((Activity) ChatMessageActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public Object parseResponse(ResponseInfo<String> responseParser) {
                ArrayList<ChatItemData> list = null;
                try {
                    ChatMessageData messageData = (ChatMessageData) JsonUtils.fromJson(responseParser.result, chatMessageType);
                    if (messageData != null) {
                        // With a total of 0 or less, list stays null, and onParsed then changes no
                        // items.
                        if (messageData.getTotal_nums() > 0) {
                            list = messageData.getData();
                            // On a poll, a page whose items are all already in the adapter (by
                            // their equals) returns null, so nothing is redrawn every 2 seconds.
                            if (!doRefresh && chatAdapter.getItems().containsAll(list)) {
                                return null;
                            }
                            NoticeManager manager = NoticeManager.getInstance();
                            if (manager != null) {
                                Notice notice = manager.getNotice(Notice.NOTICE_CHAT_VALUE);
                                if (notice != null) {
                                    notice.getBelongTo();
                                }
                            }
                            // On a refresh, a page that is already fully shown is skipped by
                            // advancing page. For example, if page 2 comes back with items the
                            // list already has, page becomes 3 and the next pull asks for page 3.
                            if (chatAdapter.getItems().containsAll(list)) {
                                page++;
                                return null;
                            }
                            // oldest first; equal send times are ordered by id
                            Collections.sort(list, new Comparator<ChatItemData>() {
                                @Override
                                public int compare(ChatItemData first, ChatItemData second) {
                                    String firstTime = first.getSend_time();
                                    String secondTime = second.getSend_time();
                                    if (firstTime.equals(secondTime)) {
                                        return first.getId().compareTo(second.getId());
                                    }
                                    return firstTime.compareTo(secondTime);
                                }
                            });
                            // Expects uinfo to hold at least two entries. The entry whose uid
                            // equals the signed-in uid becomes myInfo, and the other becomes
                            // otherInfo.
                            ChatUserInfoData firstInfo = messageData.getUinfo().get(0);
                            ChatUserInfoData secondInfo = messageData.getUinfo().get(1);
                            if (firstInfo.getUid().equals(App.settings.getUid())) {
                                myInfo = firstInfo;
                                otherInfo = secondInfo;
                            } else {
                                otherInfo = firstInfo;
                                myInfo = secondInfo;
                            }
                        }
                        // Runs whenever uinfo is non-empty, including for a page with a total of
                        // 0, so the two user infos are set from any parsed response.
                        if (messageData.getUinfo() != null && messageData.getUinfo().size() > 0) {
                            ChatUserInfoData firstInfo = messageData.getUinfo().get(0);
                            ChatUserInfoData secondInfo = messageData.getUinfo().get(1);
                            if (firstInfo.getUid().equals(App.settings.getUid())) {
                                myInfo = firstInfo;
                                otherInfo = secondInfo;
                            } else {
                                otherInfo = firstInfo;
                                myInfo = secondInfo;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return list;
            }

            @Override
            public void onParsed(Object data) {
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                // A null result skips the item changes below but still runs the refresh-label and
                // thumbnail steps.
                ArrayList<ChatItemData> aListData = (ArrayList) data;
                int listLength = 0;
                if (aListData != null) {
                    listLength = aListData.size();
                    // An empty page on a refresh means there are no older messages, and only that
                    // case shows the load_all toast.
                    if (listLength <= 0) {
                        if (doRefresh) {
                            new MessageToast((Activity) ChatMessageActivity.this, getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
                        }
                    } else {
                        // The user infos from parsing are passed to the adapter before any items
                        // change, so the new rows are drawn with them.
                        chatAdapter.setUserInfos(myInfo, otherInfo);
                        if (doRefresh) {
                            // Older messages go in front of the shown ones, and page moves to the
                            // next older page.
                            chatAdapter.prependNewItems(aListData);
                            page++;
                        } else if (pendingImages.isEmpty()) {
                            chatAdapter.getItems().clear();
                            chatAdapter.addAllItems(aListData);
                            page = 2;
                            scrollToBottom();
                        } else {
                            // While uploads are pending, the page is appended instead, so the
                            // placeholders that uploadImage added are not cleared.
                            chatAdapter.appendItems(aListData);
                        }
                        // Jumps to index listLength - 1. After a prepend, that is the newest item
                        // of the older page, right above the messages already shown.
                        messageList.getRefreshableView().scrollToPosition(listLength - 1);
                    }
                    errorView.setVisibility(View.GONE);
                }
                if (doRefresh) {
                    // The pull header's last-updated label is set to the current short date and
                    // time, and only for a refresh.
                    messageList.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间：" + DateTimeUtils.nowShortDateTime());
                    messageList.onRefreshComplete();
                }
                // The thumbnail is sent only after a load that parses, never from onError.
                // Clearing the flag keeps later polls from sending it again.
                if (autoSendThumb) {
                    sendTextMessage(new String[]{thumbUrl}, false);
                    autoSendThumb = false;
                }
            }
        });
    }

    /**
     * A null text means the message is taken from the input field. State 1 marks the item as a
     * placeholder that is still being sent.
     */
    private ChatItemData createChatItem(String text) {
        ChatItemData data = new ChatItemData();
        data.setFrom_roleid(this.myRoleId);
        data.setFrom_uid(this.myUid);
        if (text != null) {
            data.setMsg(text);
        } else {
            data.setMsg(this.inputEdit.getText().toString());
        }
        // The send time is the device's local time in the fixed-width pattern the list comparator
        // relies on.
        data.setSend_time(DateTimeUtils.nowFormatted("yyyy-MM-dd HH:mm:ss"));
        data.setTo_roleid(this.otherRoleId);
        data.setTo_uid(this.otherUid);
        data.setFrom_uid(this.myUid);
        data.setFrom_roleid(this.myRoleId);
        data.setState(1);
        return data;
    }

    private void scrollToBottom() {
        this.messageList.getRefreshableView().scrollToPosition(this.chatAdapter.getItemCount() - 1);
    }

    private void initViews() {
        // Extras from the intent override the default peer. A missing extra leaves the field's
        // initial value in place.
        this.otherRoleId = getIntent().getStringExtra("roleid") != null ? getIntent().getStringExtra("roleid") : this.otherRoleId;
        this.otherUid = getIntent().getStringExtra("uid") != null ? getIntent().getStringExtra("uid") : this.otherUid;
        this.selectType = getIntent().getStringExtra("select_type");
        this.thumbUrl = getIntent().getStringExtra("thumUrl");
        if ("1".equals(this.selectType)) {
            this.autoSendThumb = true;
        }
        this.backButton = (ImageButton) findViewById(R.id.back);
        this.saveButton = (TextView) findViewById(R.id.save);
        this.titleView = (TextView) findViewById(R.id.title);
        this.inputEdit = (EditText) findViewById(R.id.edit_content);
        this.faceButton = (ImageView) findViewById(R.id.face);
        this.addButton = (ImageView) findViewById(R.id.add);
        this.sendButton = (Button) findViewById(R.id.btn_send);
        this.messageList = (PullToRefreshRecycleView) findViewById(R.id.listview);
        this.loadingView = (LinearLayout) findViewById(R.id.load);
        this.errorView = (LinearLayout) findViewById(R.id.error);
        this.reloadButton = (Button) this.errorView.findViewById(R.id.error_reload);
        this.bottomScrollView = (ScrollView) findViewById(R.id.chat_bottom);
        this.photoButton = (TextView) findViewById(R.id.btn_photo);
        this.locationButton = (TextView) findViewById(R.id.btn_location);
        this.shareButton = (TextView) findViewById(R.id.btn_share);
        this.reportButton = (TextView) findViewById(R.id.btn_report);
        this.rootLayout = (ResizeRelativeLayout) findViewById(R.id.out);
        this.chatAdapter = new ChatMessageAdapter(this);
        TextStyleUtils.applyAltFont(new TextView[]{this.titleView, this.inputEdit, this.sendButton});
        this.backButton.setVisibility(View.VISIBLE);
        this.titleView.setVisibility(View.VISIBLE);
        this.titleView.setText("聊天记录");
        this.saveButton.setText("举报");
        this.saveButton.setVisibility(View.VISIBLE);
        // Only the top edge can be pulled, and each pull calls loadMessages(true) to fetch older
        // history.
        this.messageList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        this.messageList.getLoadingLayoutProxy().setTextTypeface(App.fontFallback);
        this.messageList.setAdapter(this.chatAdapter);
        // An orientation of 1 is vertical, and false keeps the natural order, so the oldest
        // message is at the top.
        this.layoutManager = new LinearLayoutManager(this, 1, false);
        this.messageList.setLayoutManager(this.layoutManager);
        this.messageList.setItemAnimator(new DefaultItemAnimator());
        this.messageList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> pullToRefreshBase) {
                loadMessages(true);
            }
        });
        this.backButton.setOnClickListener(this);
        this.faceButton.setOnClickListener(this);
        this.addButton.setOnClickListener(this);
        this.sendButton.setOnClickListener(this);
        this.reloadButton.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
        this.locationButton.setOnClickListener(this);
        this.photoButton.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        this.reportButton.setOnClickListener(this);

        this.rootLayout.setOnResizeListener(new ResizeRelativeLayout.OnResizeListener() {
            @Override
            public void onResize(int keyboardWidth, int oldKeyboardHeight, int keyboardHeight, int newKeyboardHeight) {
                // The third argument is not read. Type 2 is reported when the fourth argument is
                // more than 200 above the second, type 1 when it is more than 200 below, and 0
                // otherwise. For example, 1800 then 1000 gives 1000 - 1800 = -800 and 1800 - 1000
                // = 800 > 200, so type 1.
                int keyboardType = 0;
                if (newKeyboardHeight - oldKeyboardHeight > 200) {
                    keyboardType = 2;
                } else if (oldKeyboardHeight - newKeyboardHeight > 200) {
                    keyboardType = 1;
                }
                // The result goes through resizeHandler instead of touching the views here, so the
                // scroll runs as a later message on the handler's queue.
                Message message = new Message();
                message.what = 1;
                message.arg1 = keyboardType;
                resizeHandler.sendMessage(message);
            }
        });
    }

    // Returns 1 when a recent cache was shown, 0 when an outdated cache was shown, 2 when nothing is cached.
    private int loadCachedMessages() {
        // The loading view is turned on first. Only result 1 turns it off again, so for 0 and 2
        // the caller must hide it.
        this.loadingView.setVisibility(View.VISIBLE);
        // The cache key is the list endpoint plus the peer's role id and uid, the same key
        // onDataChanged writes, so each conversation has its own entry.
        ChatMessageData chatMessageData = (ChatMessageData) App.settings.getUserObject("https://api.example/apiv1/chat/msglist_" + this.otherRoleId + "_" + this.otherUid, this.chatMessageType);
        boolean hasData = chatMessageData != null && chatMessageData.getData() != null && chatMessageData.getData().size() > 0;
        if (hasData) {
            // Like the network path, this expects two user entries and assigns them by matching
            // uid against the signed-in uid.
            ChatUserInfoData myInfoT = chatMessageData.getUinfo().get(0);
            ChatUserInfoData otherInfoT = chatMessageData.getUinfo().get(1);
            if (myInfoT != null && myInfoT.getUid().equals(App.settings.getUid())) {
                this.myInfo = myInfoT;
                this.otherInfo = otherInfoT;
            } else {
                this.otherInfo = myInfoT;
                this.myInfo = otherInfoT;
            }
            ArrayList<ChatItemData> myData = chatMessageData.getData();
            // The division is done as a double before Math.ceil, so partial tens round up: 25
            // cached items give 3, and pageSize becomes 10 + 10 * 3 = 40. It is set from the base
            // of 10, so repeated calls with cached data do not enlarge it further.
            this.pageSize = 10 + 10 * ((int) Math.ceil(myData.size() / 10.0));
            this.chatAdapter.setUserInfos(this.myInfo, this.otherInfo);
            this.chatAdapter.getItems().clear();
            this.chatAdapter.addAllItems(myData);
            // The cache counts as recent when the timeTag that onDataChanged stored is not over 2
            // hours old by DateTimeUtils.isTimeoutHours. The items are shown in both cases, but
            // only a recent cache also hides the status views.
            if (!DateTimeUtils.isTimeoutHours(chatMessageData.getTimeTag(), 2)) {
                this.errorView.setVisibility(View.GONE);
                this.loadingView.setVisibility(View.GONE);
                return 1;
            }
            return 0;
        }
        return 2;
    }

    /**
     * Called from the error view's reload button. It shows the loading state and repeats a refresh
     * load for the current page.
     */
    private void retryLoad() {
        this.loadingView.setVisibility(View.VISIBLE);
        this.errorView.setVisibility(View.GONE);
        loadMessages(true);
    }

    /**
     * Sends the uploaded image url for a placeholder that uploadImage already added. On success,
     * the item's message changes from the local file path to the url and its state becomes 0.
     */
    private void sendPictureMessage(final ChatItemData item, final String url) {
        RequestParams pullRequestParams = new RequestParams();
        pullRequestParams.add("from_roleid", item.getFrom_roleid());
        pullRequestParams.add("from_uid", item.getFrom_uid());
        pullRequestParams.add("to_roleid", item.getTo_roleid());
        pullRequestParams.add("to_uid", item.getTo_uid());
        pullRequestParams.add("msg", url);
        // Posts to the same send endpoint as sendTextMessage, without the sender's username. The
        // item passed in is updated in place, so the row the adapter already holds is redrawn.
        BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, "https://api.example/apiv1/chat/pull", pullRequestParams, new ResponseCallback<String>() {
            @Override
            public void onError(HttpResponse response, String content) {
                isSending = false;
                item.setState(2);
                chatAdapter.notifyDataSetChanged();
            }

            @Override
            public Object parseResponse(ResponseInfo<String> responseParser) {
                ChatItemData itemData = null;
                Type type = new TypeToken<ChatItemData>() {
                }.getType();
                try {
                    itemData = (ChatItemData) JsonUtils.fromJson(responseParser.result, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return itemData;
            }

            @Override
            public void onParsed(Object data) {
                isSending = false;
                if (data != null) {
                    item.setState(0);
                    item.setMsg(url);
                    chatAdapter.notifyDataSetChanged();
                    return;
                }
                item.setState(2);
                chatAdapter.notifyDataSetChanged();
                new MessageToast((Activity) ChatMessageActivity.this, getResources().getString(R.string.pars_data_error), Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * msgs[0] is the message sent. When isImage is true, a successful send goes on to send msgs[1]
     * as a second text message.
     */
    private void sendTextMessage(final String[] msgs, final boolean isImage) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("from_username", App.settings.getUsername());
        requestParams.add("from_roleid", this.myRoleId);
        requestParams.add("from_uid", this.myUid);
        requestParams.add("to_roleid", this.otherRoleId);
        requestParams.add("to_uid", this.otherUid);
        requestParams.add("msg", msgs[0]);
        // The callback's item is created in onStart, and onError and onParsed read it after that.
        BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, "https://api.example/apiv1/chat/pull", requestParams, new ResponseCallback<String>() {
            private ChatItemData item;

            @Override
            public void onError(HttpResponse response, String content) {
                isSending = false;
                this.item.setState(2);
                chatAdapter.notifyDataSetChanged();
            }

            @Override
            public void onStart() {
                // The placeholder is added and the input cleared as the request starts. The text
                // is already in requestParams, so clearing the field does not change what is sent.
                this.item = createChatItem(msgs[0]);
                this.item.setState(1);
                chatAdapter.addItem(this.item);
                scrollToBottom();
                inputEdit.setText("");
            }

            @Override
            public Object parseResponse(ResponseInfo<String> responseParser) {
                ChatItemData itemData = null;
                Type type = new TypeToken<ChatItemData>() {
                }.getType();
                try {
                    itemData = (ChatItemData) JsonUtils.fromJson(responseParser.result, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return itemData;
            }

            @Override
            public void onParsed(Object data) {
                // Both outcomes clear isSending, which lets the send button accept the next
                // message.
                isSending = false;
                if (data != null) {
                    this.item.setState(0);
                    // The placeholder in the adapter was just set to state 0. The field now points
                    // to the parsed server item, which is not added to the adapter.
                    this.item = (ChatItemData) data;
                    chatAdapter.notifyDataSetChanged();
                    if (isImage) {
                        // The chained send passes false, so the chain stops after the second
                        // message.
                        sendTextMessage(new String[]{msgs[1]}, false);
                        return;
                    }
                    return;
                }
                this.item.setState(2);
                chatAdapter.notifyDataSetChanged();
                new MessageToast((Activity) ChatMessageActivity.this, getResources().getString(R.string.pars_data_error), Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Shows a placeholder holding the local file path, then uploads the file with the signed-in
     * uid and role id. A valid url in the response is handed to sendPictureMessage, which updates
     * the same placeholder.
     */
    private void uploadImage(final String imagePath) {
        ImageUploader.upload(this, App.settings.getUid(), App.settings.getRoleId(), imagePath, new ImageUploader.UploadCallback() {
            private ChatItemData item;

            @Override
            public void onFailure() {
                // Upload failure marks the placeholder failed (2) and shows the service error
                // toast.
                this.item.setState(2);
                chatAdapter.notifyDataSetChanged();
                new MessageToast((Activity) ChatMessageActivity.this, getString(R.string.failed_service_error), Toast.LENGTH_LONG);
            }

            @Override
            public void onProgress(long curStep, long totalStep, boolean isDone) {

            }

            @Override
            public void onStart() {
                this.item = createChatItem(imagePath);
                this.item.setState(1);
                chatAdapter.addItem(this.item);
                scrollToBottom();
            }

            @Override
            public void onSuccess() {

            }

            @Override
            public boolean onResponse(String response) {
                try {
                    // The path is removed before parsing, so it leaves pendingImages even when the
                    // JSON is bad or the url is rejected.
                    ChatMessageActivity.this.pendingImages.remove(imagePath);
                    JSONObject obj = new JSONObject(response);
                    String imgUrl = obj.getString("url");
                    // For a url that is not a network url, nothing is sent and true is still
                    // returned. The placeholder is then marked failed with state 2.
                    if (URLUtil.isNetworkUrl(imgUrl)) {
                        sendPictureMessage(this.item, imgUrl);
                    } else {
                        this.item.setState(2);
                        chatAdapter.notifyDataSetChanged();
                    }
                    return true;
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    this.item.setState(2);
                    chatAdapter.notifyDataSetChanged();
                    new MessageToast((Activity) ChatMessageActivity.this, getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
                    return false;
                }
            }
        });
    }

    @Override
    public void finish() {
        // The chat list is marked for refresh and the keyboard hidden before the activity finishes.
        // The exit animation is set after super.finish.
        App.settings.markChatRefresh();
        hideKeyboard();
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 9 returns the chosen photos. Each path is added to pendingImages before its
            // upload starts, and the uploads start one after another, each with its own
            // placeholder.
            case 9:
                if (data != null) {
                    ArrayList<PhotoChooseData> tmpList = (ArrayList) data.getSerializableExtra("imgList");
                    int length = tmpList.size();
                    for (int i = 0; i < length; i++) {
                        String item = tmpList.get(i).getFilePath();
                        this.pendingImages.add(item);
                        uploadImage(item);
                    }
                    return;
                }
                return;
            // Request 48 returns the location string from MapActivity, which is sent as an
            // ordinary text message.
            case 48:
                if (data != null) {
                    sendTextMessage(new String[]{data.getStringExtra("amap_location")}, false);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The add button toggles the bottom panel. Opening it also posts what 3, so the list
            // scrolls to its end after the panel is laid out.
            case R.id.add:
                hideKeyboard();
                if (this.bottomScrollView.isShown()) {
                    this.bottomScrollView.setVisibility(View.GONE);
                    return;
                }
                this.bottomScrollView.setVisibility(View.VISIBLE);
                Message message = new Message();
                message.what = 3;
                this.resizeHandler.sendMessage(message);
                return;
            case R.id.back:
                finish();
                return;
            case R.id.btn_location:
                Intent intent = new Intent(this, MapActivity.class);
                startActivityForResult(intent, 48);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                return;
            case R.id.btn_photo:
                choosePhoto(this.maxImageCount, 9);
                return;
            // The title-bar button labelled in initViews and the panel's report button both open
            // ReportActivity.
            case R.id.btn_report:
            case R.id.save:
                startActivity(new Intent(this, ReportActivity.class));
                return;
            case R.id.btn_send:
                // Empty input is ignored. isSending blocks a second tap until the first send's
                // onParsed or onError clears it.
                if (!TextUtils.isEmpty(this.inputEdit.getText().toString())) {
                    if (this.isSending) {
                        return;
                    }
                    hideKeyboard();
                    this.isSending = true;
                    sendTextMessage(new String[]{this.inputEdit.getText().toString()}, false);
                    return;
                }
                return;
            case R.id.btn_share:
                View contentView = LayoutInflater.from(this).inflate(R.layout.chat_shape_bottom_popwindow, null);
                // -2 is wrap-content width, the height is 130 dp, and the popup takes focus. It is
                // placed centred over the tapped view, with its bottom edge 6 dp above the view.
                // For example, if the view's top is at 1000 px and the two dp values come to 260
                // and 12 px, the y offset is 1000 - 260 - 12 = 728.
                PopupWindow popupWindow = new PopupWindow(contentView, -2, AppUtil.dpToPx(this, 130f), true);
                if (!popupWindow.isShowing()) {
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    popupWindow.showAtLocation(v, 0, (location[0] + (v.getWidth() / 2)) - (popupWindow.getWidth() / 2), (location[1] - popupWindow.getHeight()) - AppUtil.dpToPx(this, 6f));
                    return;
                }
                popupWindow.dismiss();
                return;
            case R.id.error_reload:
                retryLoad();
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views must exist before initViews looks them up, and initViews must run before
        // loadMessages, because the load callbacks use the list, adapter and status views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_contentlist);
        initViews();
        loadMessages(true);
        PushHelper.cancelNotifications40To44(this);
        // The first poll tick comes 5 seconds after creation, and later ticks every 2 seconds.
        this.pollHandler.sendEmptyMessageDelayed(0, 5000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every queued message stops the poll loop, so it does not keep reloading after
        // the activity is gone.
        this.pollHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The current-chat values are cleared while paused, so this conversation does not count as
        // the one on screen.
        isForeground = false;
        HomeActivity.setInBackground(true);
        currentChatUid = "";
        currentChatRoleId = "";
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // onResume runs after onCreate and after each return to the activity, so the current-chat
        // values are set again every time the chat comes back to the foreground.
        super.onResume();
        HomeActivity.setInBackground(false);
        currentChatUid = this.otherUid;
        currentChatRoleId = this.otherRoleId;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDataChanged(boolean notify) {
        // Saves only when the adapter reports a change with notify set and
        // BaseApplication.visibleCount is not -1. The save is posted to a new Handler, so it runs
        // after the current call returns.
        if (notify && BaseApplication.visibleCount != -1) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // Only a list of at most 30 items is written. At 31 or more, nothing is saved,
                    // and any entry already under the key is left as it was.
                    if (chatAdapter.getItems().size() <= 30) {
                        ChatMessageData messageData = new ChatMessageData();
                        ArrayList<ChatUserInfoData> mUserInfos = new ArrayList();
                        // myInfo is stored first, but loadCachedMessages still matches entries by
                        // uid rather than by position.
                        mUserInfos.add(myInfo);
                        mUserInfos.add(otherInfo);
                        messageData.setUinfo(mUserInfos);
                        messageData.setData(chatAdapter.getItems());
                        // elapsedRealtime is stored as the timeTag, and loadCachedMessages
                        // compares it against 2 hours to decide whether the cache is recent.
                        messageData.setTimeTag(SystemClock.elapsedRealtime());
                        App.settings.saveUserObject("https://api.example/apiv1/chat/msglist_" + otherRoleId + "_" + otherUid, messageData, chatMessageType);
                    }
                }
            });
        }
    }
}
