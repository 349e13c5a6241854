/*
 * Hosts a four-tab home screen and runs the background work behind it: a connectivity receiver
 * classifies the network, a push agent is started and bound to a device token, and signed POST
 * requests load dashboard data. onCreate fetches announcements, then loadConstruction,
 * fetchProgress and fetchBalance run one after another, each caching its parsed object in
 * App.settings and passing it to every registered DataListener. On each resume one NoticePollTask
 * runs on refreshTimer and, when online and in the foreground, walks the notice URLs through
 * fetchNotice and saveNoticeAndNext. Those two share currentPosition as the cursor and requesting
 * as the busy flag. Static fields such as paused, inBackground, instance and networkState expose
 * this activity's state to other classes.
 */
package com.mivara.homemerchant.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import lib.net.http.request.callback.ResponseCallback;
import lib.net.http.exception.HttpResponse;
import lib.net.http.request.RequestParams;
import lib.net.http.request.ResponseInfo;
import lib.net.http.request.client.RequestTypes.HttpMethod;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.BaseApplication;
import com.mivara.homemerchant.base.BaseNormalFragmentActivity;
import com.mivara.homemerchant.data.AnnouceData;
import com.mivara.homemerchant.data.ConstructionData;
import com.mivara.homemerchant.data.DefData;
import com.mivara.homemerchant.data.ErrorData;
import com.mivara.homemerchant.data.IncomeData;
import com.mivara.homemerchant.data.Notice;
import com.mivara.homemerchant.data.PhotoChooseData;
import com.mivara.homemerchant.data.ProgressData;
import com.mivara.homemerchant.data.SelectContactData;
import com.mivara.homemerchant.fragment.ChatFragment;
import com.mivara.homemerchant.fragment.OrderListFragment;
import com.mivara.homemerchant.fragment.ProfileTabsFragment;
import com.mivara.homemerchant.fragment.TrendListFragment;
import com.mivara.homemerchant.manager.NoticeManager;
import com.mivara.homemerchant.manager.UpdateChecker;
import com.mivara.homemerchant.push.PushHelper;
import com.mivara.homemerchant.service.NetWorkHelp;
import com.mivara.homemerchant.util.DisplayUtils;
import com.mivara.homemerchant.util.JsonUtils;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.widget.FragmentTabHost;
import com.mivara.homemerchant.widget.MessageToast;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页activity
 */
public class HomeActivity extends BaseNormalFragmentActivity {
    /**
     * Static so other classes can read it through isPaused; it is false only from onResume until
     * the next onPause, and onDestroy sets it true again.
     */
    private static boolean paused = true;
    /**
     * Set in onCreate and read through getInstance; onDestroy does not reset it.
     */
    private static HomeActivity instance;
    /**
     * Cleared by startNoticeTimer on each resume and set by onPause or setInBackground;
     * NoticePollTask starts no polling round while it is true.
     */
    private static boolean inBackground = false;
    public View tabView;
    private FragmentTabHost tabHost;
    private LayoutInflater inflater;
    /**
     * tabClasses, tabIcons and tabTitles are parallel arrays: index i gives the fragment, icon and
     * title of tab i, so all three must keep the same length and order. setupTabs and the select
     * methods assume exactly four tabs, with chat at index 3.
     */
    private Class<?>[] tabClasses = {ProfileTabsFragment.class, OrderListFragment.class, TrendListFragment.class, ChatFragment.class};
    private int[] tabIcons = {R.drawable.tab_home_btn, R.drawable.tab_detail_btn, R.drawable.tab_decorate_btn, R.drawable.tab_chat_btn};
    private int[] tabTitles = {R.string.home, R.string.detail, R.string.decorate, R.string.chat};
    /**
     * Badge views taken from the indicators of tab 0 and tab 3 by createTabView and toggled by
     * showNoticeDots; both stay null until setupTabs has run.
     */
    private ImageView homeDot, chatDot;
    /**
     * Pending reset of the back-press flag, replaced on each first back press so only the latest
     * 3-second window counts.
     */
    private TimerTask exitTask = null;
    private Timer exitTimer = new Timer();
    /**
     * Receivers of every dashboard object the requests below produce; addListener and
     * removeListener keep it free of null and duplicate entries.
     */
    private ArrayList<DataListener> listeners = new ArrayList<>();
    /**
     * Latest parsed responses, exposed through the getters below; each is replaced when its
     * request completes.
     */
    private ConstructionData constructionData;
    private AnnouceData announceData;
    private ArrayList<DefData> defData;
    private IncomeData incomeData;
    /**
     * True from a showNoticeDots call until the home fragment refresh it posted has run.
     */
    private boolean notifying = false;
    private BroadcastReceiver connectivityReceiver = null;
    /**
     * Created lazily by startNoticeTimer and reused across resumes. onDestroy cancels it and sets
     * it to null, because a cancelled java.util.Timer rejects new tasks and the next resume must
     * build a fresh one.
     */
    private Timer refreshTimer;
    /**
     * Runs on its own thread when no device token is stored. It asks the push agent for a
     * registration id once a second until one appears or activityRef is cleared in onDestroy, then
     * binds the device and lowers tokenFetching so a later resumePush may start another thread.
     */
    private Runnable tokenFetcher = new Runnable() {

        @Override
        public void run() {
            String device_token = null;
            while (TextUtils.isEmpty(device_token) && activityRef.get() != null) {
                device_token = App.pushAgent.getRegistrationId();
                System.out.println("umPush while,device_token=" + device_token);
                SystemClock.sleep(1000);
            }
            PushHelper.bindDevice(getApplicationContext(), device_token);
            tokenFetching = false;
        }
    };
    /**
     * Keeps resumePush from starting a second token thread while one is still polling.
     */
    private boolean tokenFetching = false;
    /**
     * Non-null exactly while registered, so registerPushReceiver and unregisterPushReceiver use it
     * as the registered flag.
     */
    private PushCallbackReceiver pushCallbackReceiver;
    private ConnectivityManager connectivityManager;
    private NetworkInfo activeNetwork;
    /**
     * Updated only while a network is present; when the network goes off it keeps the last name.
     */
    public static String networkName = "MOBILE";
    public static NetWorkHelp.NetworkType networkState;
    private ChatRefreshHandler chatHandler = new ChatRefreshHandler(this);
    /**
     * Rebuilt by startNoticeTimer on each resume; onDestroy reaches refreshTimer through it.
     */
    private WeakReference<HomeActivity> selfRef = null;
    /**
     * Cursor over the notice URLs for the current round: 0 to 3 select a request, and 4 ends the
     * round and resets the cursor to 0. NoticePollTask starts a round only when it reads 0.
     */
    private int currentPosition = 0;
    /**
     * Raised when a round starts at position 0 and lowered by that position's response or by an
     * error, so two rounds cannot both start from 0.
     */
    private boolean requesting = false;
    /**
     * Created on the first resume that has no stored token; once its referent is cleared, the
     * tokenFetcher loop ends.
     */
    private WeakReference<Activity> activityRef;
    private View mainView;
    /**
     * Shown by onResume when the intent carries a positive refresh extra, and hidden by
     * finishLoading when a notice round ends.
     */
    private View loadView;

    /**
     * Lets outside code mark the app as backgrounded so that NoticePollTask starts no new round.
     */
    public static void setInBackground(boolean inBackground) {
        HomeActivity.inBackground = inBackground;
    }

    /**
     * Creates the shared push agent only when none exists; resumePush repeats the same check, so
     * either may run first.
     */
    private void initPushAgent() {
        if (App.pushAgent == null) {
            App.pushAgent = PushAgent.getInstance(getApplicationContext());
        }
    }

    /**
     * A second call while the receiver is registered does nothing, so registerReceiver never gets
     * the same receiver twice.
     */
    private void registerPushReceiver() {
        if (pushCallbackReceiver == null) {
            pushCallbackReceiver = new PushCallbackReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("callback_register_action");
            intentFilter.addAction("callback_unregister_action");
            registerReceiver(pushCallbackReceiver, intentFilter);
        }
    }

    /**
     * Called from onPause; resetting the field to null lets the next resumePush register the
     * receiver again.
     */
    private void unregisterPushReceiver() {
        if (pushCallbackReceiver != null) {
            unregisterReceiver(pushCallbackReceiver);
            pushCallbackReceiver = null;
        }
    }

    /**
     * Starts the push agent and binds this device: a stored token is bound at once, otherwise one
     * tokenFetcher thread polls for a registration id. PushCallbackReceiver saves the id from a
     * register broadcast, so later resumes take the direct path.
     */
    private void resumePush() {
        registerPushReceiver();
        if (App.pushAgent == null) {
            App.pushAgent = PushAgent.getInstance(getApplicationContext());
        }
        if (App.pushAgent != null) App.pushAgent.onAppStart();
        String device_token = App.settings.getDeviceToken();
        System.out.println("resume,device_token=" + device_token);
        if (!TextUtils.isEmpty(device_token)) {
            PushHelper.bindDevice(getApplicationContext(), device_token);
        } else {
            // activityRef is created once and then reused; tokenFetcher reads it to decide whether
            // to keep polling.
            if (activityRef == null) {
                activityRef = new WeakReference<>(this);
            }
            if (!tokenFetching) {
                tokenFetching = true;
                new Thread(tokenFetcher).start();
            }
        }
    }

    /**
     * Classifies the active network and encodes it in BaseApplication.visibleCount as -1 for none,
     * 1 for Wi-Fi and 2 for any other type. NoticePollTask reads -1 as offline. Called from
     * onCreate and on each connectivity broadcast.
     */
    private void updateNetworkState() {
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isAvailable()) {
            networkState = NetWorkHelp.NetworkType.OFF;
            BaseApplication.visibleCount = -1;
        } else {
            if (activeNetwork.getTypeName().equals("WIFI")) {// 判断是否为wifi网络
                networkName = "WIFI";
                networkState = NetWorkHelp.NetworkType.WIFI;
                BaseApplication.visibleCount = 1;
            } else {
                networkName = "MOBILE";
                networkState = NetWorkHelp.NetworkType.MOBLE;
                BaseApplication.visibleCount = 2;
            }
        }
    }

    /**
     * Requests one notice count and, through saveNoticeAndNext, chains to the next position until
     * the cursor passes 3. The URL comes from the parameter, while the range check and the
     * requesting flag use the field; the chained calls and NoticePollTask pass the field itself,
     * so both hold the same value. Example: after position 3 is saved the field becomes 4, and
     * this method resets it to 0, calls finishLoading and sends no request.
     */
    private void fetchNotice(final int currentPosition) {
        if (!App.settings.isLoggedIn()) {
            return;
        }
        String url = "";
        // Checked before Notice.urls is indexed, so the value 4 left by the last step never
        // reaches the array.
        if (this.currentPosition > 3) {
            this.currentPosition = 0;
            finishLoading();
            return;
        }
        url = Notice.urls[currentPosition];
        // Only the first position of a round raises requesting; for later positions the non-zero
        // cursor alone keeps NoticePollTask from starting another round.
        if (this.currentPosition == 0) {
            requesting = true;
        }
        final RequestParams params = new RequestParams();
        params.add("roleid", App.settings.getRoleId());
        params.add("uid", App.settings.getUid());
        BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, url, params, new ResponseCallback<String>() {
            // A failed request saves nothing and ends the round, so the next NoticePollTask
            // starts again from position 0.
            @Override
            public void onError(HttpResponse response, String s) {
                System.out.println(response.getErrorBody() + ",s=" + s);
                saveNotice(HomeActivity.this.currentPosition, null);
                HomeActivity.this.currentPosition = 0; requesting = false;
            }

            @Override
            public void onParsed(Object o) {
                // Any result, including null, advances the round; only a non-null result is saved.
                saveNoticeAndNext(HomeActivity.this.currentPosition, o);
            }

            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                com.google.gson.Gson jsonParser = new com.google.gson.Gson();
                System.out.println("currentPosition=" + HomeActivity.this.currentPosition + "," + response.result);
                try {
                    if (response.result.contains("total_num")) {
                        Type type = new com.google.gson.reflect.TypeToken<Notice>() {
                        }.getType();
                        Notice notice = (Notice) jsonParser.fromJson(response.result, type);
                        int total = notice.getTotal_num();
                        return notice;
                    } else {
                        Type type = new com.google.gson.reflect.TypeToken<String[]>() {
                        }.getType();
                        Notice notice = new Notice();
                        String[] nums = (String[]) jsonParser.fromJson(response.result, type);
                        if (nums != null && nums.length >= 0 && Integer.valueOf(nums[0]) > 0)
                            notice.setTotal_num(parseTotal(nums));
                        else notice.setTotal_num(0);
                        return notice;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        });
    }

    /**
     * Static single-position variant for callers that have only a Context. It fetches and saves
     * one notice, parses exactly as fetchNotice does, and never touches currentPosition or
     * requesting or moves on to another URL.
     */
    public static void fetchNoticeInBackground(Context context, final int currentPosition) {
        if (!App.settings.isLoggedIn()) {
            return;
        }
        String url = "";
        url = Notice.urls[currentPosition];
        final RequestParams params = new RequestParams();
        params.add("roleid", App.settings.getRoleId());
        params.add("uid", App.settings.getUid());
        BaseApplication.httpUtils.requestSigned(context, HttpMethod.POST, url, params, new ResponseCallback<String>() {
            @Override
            public void onError(HttpResponse response, String s) {
                System.out.println(response.getErrorBody() + ",s=" + s);
                saveNotice(currentPosition, null);
            }

            @Override
            public void onParsed(Object o) {
                saveNotice(currentPosition, o);
            }

            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                com.google.gson.Gson jsonParser = new com.google.gson.Gson();
                System.out.println("currentPosition=" + currentPosition + "," + response.result);
                try {
                    if (response.result.contains("total_num")) {
                        Type type = new com.google.gson.reflect.TypeToken<Notice>() {
                        }.getType();
                        Notice notice = (Notice) jsonParser.fromJson(response.result, type);
                        int total = notice.getTotal_num();
                        return notice;
                    } else {
                        Type type = new com.google.gson.reflect.TypeToken<String[]>() {
                        }.getType();
                        Notice notice = new Notice();
                        String[] nums = (String[]) jsonParser.fromJson(response.result, type);
                        if (nums != null && nums.length >= 0 && Integer.valueOf(nums[0]) > 0)
                            notice.setTotal_num(parseTotal(nums));
                        else notice.setTotal_num(0);
                        return notice;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        });
    }

    /**
     * Tags a parsed Notice with the Notice constant that matches its position and stores it
     * through NoticeManager. Null input is ignored, a position matching no constant is stored
     * untagged, and a save exception is printed rather than thrown, so a failed save never stops
     * polling.
     */
    public static void saveNotice(int currentPosition, Object o) {
        if (o != null) {
            Notice notice = (Notice) o;
            switch (currentPosition) {
                case Notice.NOTICE_ANNOUCE_VALUE:
                    notice.setBelongTo(Notice.NOTICE_ANNOUCE_VALUE);
                    break;
                case Notice.NOTICE_BILL_VALUE:
                    notice.setBelongTo(Notice.NOTICE_BILL_VALUE);
                    break;
                case Notice.NOTICE_CHAT_VALUE:
                    notice.setBelongTo(Notice.NOTICE_CHAT_VALUE);
                    break;
                case Notice.NOTICE_NOTIFY_VALUE:
                    notice.setBelongTo(Notice.NOTICE_NOTIFY_VALUE);
                    break;
            }
            try {
                NoticeManager.getInstance().saveNotice(notice);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tags and saves the notice as saveNotice does, plus two steps that keep the round going. It
     * lowers requesting, which was raised at position 0, and it pre-increments the field before
     * calling fetchNotice so the next call reads the next URL; a post-increment would request the
     * same position again.
     */
    private void saveNoticeAndNext(int currentPosition, Object o) {
        if (requesting) {
            requesting = false;
        }
        if (o != null) {
            Notice notice = (Notice) o;
            switch (currentPosition) {
                case Notice.NOTICE_ANNOUCE_VALUE:
                    notice.setBelongTo(Notice.NOTICE_ANNOUCE_VALUE);
                    break;
                case Notice.NOTICE_BILL_VALUE:
                    notice.setBelongTo(Notice.NOTICE_BILL_VALUE);
                    break;
                case Notice.NOTICE_CHAT_VALUE:
                    notice.setBelongTo(Notice.NOTICE_CHAT_VALUE);
                    break;
                case Notice.NOTICE_NOTIFY_VALUE:
                    notice.setBelongTo(Notice.NOTICE_NOTIFY_VALUE);
                    break;
            }
            try {
                NoticeManager.getInstance().saveNotice(notice);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        fetchNotice(++this.currentPosition);
    }

    /**
     * Returns the activity last stored by onCreate, or null before any has been created.
     */
    public static HomeActivity getInstance() {
        return instance;
    }

    public AnnouceData getAnnouceData() {
        return announceData;
    }

    public ConstructionData getConstructionData() {
        return constructionData;
    }

    public ArrayList<DefData> getDefData() {
        return defData;
    }

    public ArrayList<DataListener> getListeners() {
        return listeners;
    }

    public IncomeData getIncomeData() {
        return incomeData;
    }

    /**
     * Returns the first element as an int, or 0 for a null array. Example: {"12","3"} gives 12. A
     * non-numeric first element throws NumberFormatException and an empty array throws on index 0;
     * both are left to the caller.
     */
    public static int parseTotal(String[] nums) {
        if (nums == null) return 0;
        else return Integer.valueOf(nums[0]);
    }

    /**
     * Listeners receive ConstructionData, AnnouceData, the DefData list or IncomeData through this
     * one method, so they must check the object's type.
     */
    public interface DataListener {
        void onDataChanged(Object obj);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so the network state stays current
     * while the activity exists, paused or not.
     */
    class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                updateNetworkState();
            }
        }
    }

    /**
     * Inflates one indicator with the title and top icon at the given index. It keeps the dot view
     * only for tabs 0 and 3, the ones showNoticeDots updates.
     */
    private View createTabView(int index) {
        View tabView = inflater.inflate(R.layout.tab_item, null);

        TextView btn = (TextView) tabView.findViewById(R.id.tab_item_btn);
        TextStyleUtils.applyAltFont(btn);
        btn.setText(tabTitles[index]);
        btn.setCompoundDrawablesWithIntrinsicBounds(0, tabIcons[index], 0, 0);
        if (index == 0)
            homeDot = (ImageView) tabView.findViewById(R.id.dot);
        if (index == 3)
            chatDot = (ImageView) tabView.findViewById(R.id.dot);
        return tabView;
    }

    /**
     * Builds the tabs in array order and names each tab spec by its title string, the same string
     * this class later passes to findFragmentByTag.
     */
    private void setupTabs() {
        inflater = LayoutInflater.from(this);
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        int length = tabClasses.length;
        for (int i = 0; i < length; i++) {
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(getString(tabTitles[i])).setIndicator(createTabView(i));
            tabHost.addTab(tabSpec, tabClasses[i], null);
        }

        // Each indicator's click is replaced so that selecting a tab also updates App.selectedTab
        // and ChatFragment.isForeground.
        tabHost.getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectHomeTab();
            }
        });
        tabHost.getTabWidget().getChildAt(1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectDetailTab();
            }
        });
        tabHost.getTabWidget().getChildAt(2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectDecorateTab();
            }
        });
        tabHost.getTabWidget().getChildAt(3).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectChatTab();
            }
        });
    }

    public static boolean isPaused() {
        return paused;
    }

    public static boolean isInBackground() {
        return inBackground;
    }

    /**
     * Hides the loading view, first opening the screen that the "refresh" extra asks for.
     */
    private void finishLoading() {
        if (loadView.isShown()) {
            int refresh = getIntent().getIntExtra("refresh", -1);
            // The extra is removed once it has been read, so a later resume neither shows the load
            // view again nor reopens the screen. Example: refresh 1 opens FundActivity, 2 or 3
            // opens MessageActivity, and any other positive value only hides the load view.
            getIntent().removeExtra("refresh");
            if (refresh > 0) {
                if (refresh == 1) {
                    startActivity(new Intent(this, FundActivity.class));
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                } else if (refresh == 2 || refresh == 3) {
                    startActivity(new Intent(this, MessageActivity.class));
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                }
            }
            loadView.setVisibility(View.GONE);
        }
    }

    /**
     * App.selectedTab mirrors the tab index. ChatFragment.isForeground is false only while the
     * chat tab is selected; selectDecorateTab leaves it unchanged.
     */
    public void selectHomeTab() {
        App.selectedTab = 0;
        ChatFragment.isForeground = true;
        tabHost.setCurrentTab(0);
    }

    public void selectDetailTab() {
        App.selectedTab = 1;
        ChatFragment.isForeground = true;
        tabHost.setCurrentTab(1);
    }

    public void selectChatTab() {
        App.selectedTab = 3;
        ChatFragment.isForeground = false;
        tabHost.setCurrentTab(3);
    }

    public void showTabHost() {
        tabHost.setVisibility(View.VISIBLE);
    }

    public void hideTabHost() {
        tabHost.setVisibility(View.GONE);
    }

    /**
     * True only when tab 0 is current and the home fragment is on page 0; when that fragment is
     * not found, the page counts as 0.
     */
    public boolean isHomeFirstPage() {
        ProfileTabsFragment ptf = (ProfileTabsFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.home));
        int page = 0;
        if (ptf != null) {
            page = ptf.currentPage();
        }
        return tabHost.getCurrentTab() == 0 && page == 0;
    }

    /**
     * Needs tab 1 to be current and the home fragment to report page 1; a missing fragment yields
     * page 0 and therefore false.
     */
    public boolean isDetailFirstPage() {
        ProfileTabsFragment ptf = (ProfileTabsFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.home));
        int page = 0;
        if (ptf != null) {
            page = ptf.currentPage();
        }
        return tabHost.getCurrentTab() == 1 && page == 1;
    }

    public boolean isChatTabSelected() {
        return tabHost.getCurrentTab() == 3;
    }

    public boolean isDetailTabSelected() {
        return tabHost.getCurrentTab() == 1;
    }

    public boolean isDecorateTabSelected() {
        return tabHost.getCurrentTab() == 2;
    }

    public void selectDecorateTab() {
        App.selectedTab = 2;
        tabHost.setCurrentTab(2);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0: {
                if (data != null) {
                    Intent recIntent = new Intent(this, UpdateRecActivity.class);
                    recIntent.putExtra("imgList", data.getSerializableExtra("imgList"));
                    // putExtras then copies every extra of the result, imgList included, onto the
                    // same intent.
                    recIntent.putExtras(data.getExtras());
                    startActivityForResult(recIntent, 8);
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                }
                break;
            }
            case 11: {
                if (resultCode == RESULT_OK) {
                    choosePhotoNeedFresh(1, 13, true);
                }
                break;
            }
            case 13: {
                if (data != null) {
                    Intent clipIntent = new Intent(this, ClipImageActivity.class);
                    ArrayList<PhotoChooseData> imgList = (ArrayList<PhotoChooseData>) data.getSerializableExtra("imgList");
                    // Only the first chosen photo is clipped; an empty or missing list does
                    // nothing.
                    if (imgList != null && imgList.size() > 0) {
                        clipIntent.putExtra("path", imgList.get(0).getFilePath());
                        startActivityForResult(clipIntent, 14);
                        overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                }
                break;
            }
            case 14: {
                if (data != null) {
                    ProfileTabsFragment ptf = (ProfileTabsFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.home));
                    String path = data.getStringExtra("image");
                    if (ptf != null && path != null) {
                        ptf.setLogoUrl(path);
                    }
                    // The toast shows whenever result data is present, even if the fragment or the
                    // path is missing.
                    new MessageToast(this, getResources().getString(R.string.update_user_info), Toast.LENGTH_SHORT);
                }
                break;
            }
            case 8: {
                if (resultCode != RESULT_CANCELED) {
                    if (data != null) {
                        Intent detailIntent = new Intent(this, CaseLiveDetailActivity.class);
                        // The order id and progress id from the update screen's result select
                        // which case detail to show.
                        String uniqueId = data.getExtras().getString("order_uniqid");
                        detailIntent.putExtra("CompanyLiveCase_order_id", uniqueId);
                        detailIntent.putExtra("CompanyLiveCase_progress_id",
                                data.getExtras().getInt("CompanyLiveCase_progress_id"));
                        startActivity(detailIntent);
                        overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                }
                break;
            }
            case 10: {
                if (data != null) {
                    Intent intent = new Intent(this, ChatMessageActivity.class);
                    ArrayList<SelectContactData> contactList = (ArrayList<SelectContactData>) data
                            .getSerializableExtra("contactList");
                    // Only the first selected contact is used for the chat.
                    intent.putExtra("roleid", contactList.get(0).getRole_id());
                    intent.putExtra("uid", contactList.get(0).getUid());
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        mainView = findViewById(R.id.home_main);
        loadView = findViewById(R.id.load);
        loadView.setVisibility(View.GONE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (connectivityReceiver == null) {
            connectivityReceiver = new ConnectivityReceiver();
        }
        registerReceiver(connectivityReceiver, intentFilter);
        PushHelper.saveUserTags();
        placeholder();
        updateNetworkState();
        setupTabs();
        instance = HomeActivity.this;
        initPushAgent();
        loadConstruction();
    }

    /**
     * Holds the activity only weakly, so a queued message does not keep a destroyed activity
     * alive. Each message refreshes the chat fragment if the chat tab is selected, then reposts
     * itself 5000 ms later; the loop stops once the activity has been collected.
     */
    private static class ChatRefreshHandler extends Handler {
        private WeakReference<HomeActivity> activityRef;

        public ChatRefreshHandler(HomeActivity activity) {
            activityRef = new WeakReference<HomeActivity>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            HomeActivity activity = activityRef.get();
            if (activity != null) {
                if (activity.isChatTabSelected()) {
                    ChatFragment chatFragment = (ChatFragment) activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.chat));
                    if (chatFragment != null) {
                        chatFragment.refreshSilently();
                    }
                }
                sendEmptyMessageDelayed(0, 5000);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        paused = true;
        if (selfRef != null && selfRef.get() != null && selfRef.get().refreshTimer != null) {
            selfRef.get().refreshTimer.cancel();
            selfRef.get().refreshTimer = null;
        }
        if (connectivityReceiver != null)
            unregisterReceiver(connectivityReceiver);
        if (exitTimer != null) {
            exitTimer.cancel();
            exitTimer = null;
        }
        if (activityRef != null) activityRef.clear();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!App.getEnabled()) {
                App.setEnabled(true);
                new MessageToast(this, "再按一次返回桌面", Toast.LENGTH_SHORT);
                // Once onDestroy has set exitTimer to null, the first press sets the flag but
                // falls through to the default back handling.
                if (exitTimer != null) {
                    if (exitTask != null) {
                        exitTask.cancel();
                    }
                    exitTask = new TimerTask() {

                        @Override
                        public void run() {
                            App.setEnabled(false);
                        }
                    };
                    exitTimer.schedule(exitTask, 3000);
                    return true;
                }
            } else {
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                startActivity(i);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterPushReceiver();
        paused = true;
        ChatFragment.isForeground = true;
        inBackground = true;

        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        resumePush();
        startNoticeTimer();
        MobclickAgent.onResume(this);
        String jpush = getIntent().getStringExtra("push_data");
        if (jpush != null) {
            selectDetailTab();
        }
        int refresh = getIntent().getIntExtra("refresh", -1);
        if (refresh > 0) {
            loadView.setVisibility(View.VISIBLE);
        }
        UpdateChecker.checkUpdate(this);
    }

    /**
     * Clears inBackground before scheduling, because NoticePollTask checks it. The task runs once
     * with no delay rather than repeating, and the round then continues through response
     * callbacks. A NoticeManager is constructed when getInstance returns null, before any notice
     * is saved.
     */
    private void startNoticeTimer() {
        inBackground = false;
        selfRef = new WeakReference<>(this);
        if (selfRef.get().refreshTimer == null)
            selfRef.get().refreshTimer = new Timer();
        if (NoticeManager.getInstance() == null)
            new NoticeManager(this);
        selfRef.get().refreshTimer.schedule(new NoticePollTask(), 0);
    }

    /**
     * First link of the dashboard chain. It picks the worker or designer endpoint from the role,
     * caches the parsed ConstructionData under the trimmed URL and notifies the listeners, then
     * calls fetchProgress whether or not parsing succeeded. An error response ends the chain, and
     * Integer.valueOf throws if the stored role id is not numeric.
     */
    public void loadConstruction() {
        if (!App.settings.isLoggedIn()) {
            return;
        }
        final int roleid = Integer.valueOf(App.settings.getRoleId());
        final String url;
        if (roleid == DisplayUtils.ROLE_WORKER) {//servicer
            url = "https://api.example/apiv1/roledeployer/readfore";
        } else {//designer
            url = "https://api.example/apiv1/roledesigner/readfore";
        }
        RequestParams params = new RequestParams();
        params.add("uid", App.settings.getUid());
        params.add("roleId", String.valueOf(roleid));

        BaseApplication.httpUtils.requestSigned(HomeActivity.this, HttpMethod.POST, url, params,
                new ResponseCallback<String>() {

                    @Override
                    public void onError(HttpResponse response, String msg) {
                        // A null message or a host or timeout failure gets the generic connection
                        // toast. Other failures show the server's message, or a parse-error toast
                        // if the body is not an ErrorData. The other request methods repeat this,
                        // except that fetchProgress sends a null message on to the error-body
                        // branch.
                        if (msg == null || msg.contains("java.net.UnknownHostException") || msg.contains("timed out")) {
                            new MessageToast(HomeActivity.this,
                                    getResources().getString(R.string.failed_service_connect),
                                    Toast.LENGTH_SHORT);
                            return;
                        }
                        com.google.gson.Gson jsonParser = new com.google.gson.Gson();
                        Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
                        }.getType();
                        try {
                            ErrorData error = (ErrorData) jsonParser.fromJson(response.getErrorBody(), type);
                            new MessageToast(HomeActivity.this, error.error.getMessage(),
                                    Toast.LENGTH_SHORT);
                        } catch (Exception e) {
                            e.printStackTrace();
                            new MessageToast(HomeActivity.this,
                                    getResources().getString(R.string.failed_service_json_error),
                                    Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public Object parseResponse(ResponseInfo<String> response) {
                        Type type = new com.google.gson.reflect.TypeToken<ConstructionData>() {
                        }.getType();
                        ConstructionData constructionData = null;
                        try {
                            constructionData = (ConstructionData) JsonUtils.fromJson(
                                    response.result, type);
                            if (constructionData != null) {
                                App.settings.saveUserObject(url.trim(),
                                        constructionData, type);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return constructionData;
                    }

                    @Override
                    public void onParsed(Object obj) {
                        int i = 0;
                        if (obj == null) {
                            new MessageToast(HomeActivity.this,
                                    getResources().getString(R.string.success_service_json_error),
                                    Toast.LENGTH_SHORT);
                        } else {
                            constructionData = (ConstructionData) obj;
                            for (i = 0; i < getListeners().size(); i++) {
                                getListeners().get(i).onDataChanged(constructionData);
                            }
                        }
                        fetchProgress();
                    }
                });

    }

    /**
     * Overrides onResponse instead of parseResponse, so parsing, caching and listener notification
     * all happen in one callback. A parse failure caches null under the list URL, replacing any
     * earlier list, and shows a toast.
     */
    private void fetchDefPriceRange() {
        final RequestParams params = new RequestParams();
        BaseApplication.httpUtils.requestSigned(HomeActivity.this, HttpMethod.POST, "https://api.example/apiv1/def-price-range/list", params,
                new ResponseCallback<String>() {

                    @Override
                    public void onResponse(ResponseInfo<String> response) {
                        Type type = new com.google.gson.reflect.TypeToken<ArrayList<DefData>>() {
                        }.getType();
                        try {
                            defData = JsonUtils.parseDefDataList(response.result);
                            App.settings.saveUserObject("https://api.example/apiv1/def-price-range/list",
                                    defData, type);
                            for (int i = 0; i < getListeners().size(); i++) {
                                getListeners().get(i).onDataChanged(defData);
                            }
                        } catch (Exception e) {
                            App.settings.saveUserObject("https://api.example/apiv1/def-price-range/list",
                                    null, type);
                            e.printStackTrace();
                            new MessageToast(HomeActivity.this,
                                    getResources().getString(R.string.success_service_json_error),
                                    Toast.LENGTH_SHORT);
                        }

                    }

                    @Override
                    public void onError(HttpResponse response, String msg) {
                        if (msg == null || msg.contains("java.net.UnknownHostException") || msg.contains("timed out")) {
                            new MessageToast(HomeActivity.this,
                                    getResources().getString(R.string.failed_service_connect),
                                    Toast.LENGTH_SHORT);
                            return;
                        }
                        com.google.gson.Gson jsonParser = new com.google.gson.Gson();
                        Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
                        }.getType();
                        try {
                            ErrorData error = (ErrorData) jsonParser.fromJson(response.getErrorBody(), type);
                            new MessageToast(HomeActivity.this, error.error.getMessage(),
                                    Toast.LENGTH_SHORT);
                        } catch (Exception e) {
                            e.printStackTrace();
                            new MessageToast(HomeActivity.this,
                                    getResources().getString(R.string.failed_service_json_error),
                                    Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * Second link of the chain. It fetches the progress list only when none is cached, keyed by
     * the deploy URL for role 3 and the design URL otherwise; on a cache hit it goes straight to
     * fetchBalance. It notifies no listeners, and an error response stops the chain before the
     * balance.
     */
    private void fetchProgress() {
        final Type type = new com.google.gson.reflect.TypeToken<ProgressData>() {
        }.getType();
        String role = App.settings.getRoleId();
        final String reqUrl;
        if (role.equals(String.valueOf(3))) {
            reqUrl = "https://api.example/apiv1/def-deploy-order-progress/list";
        } else {
            reqUrl = "https://api.example/apiv1/def-design-order-progress/list";
        }
        final ProgressData progressData = (ProgressData) App.settings.getUserObject(reqUrl, type);
        if (progressData != null) {
            fetchBalance();
            return;
        }
        final RequestParams params = new RequestParams();
        BaseApplication.httpUtils.requestSigned(HomeActivity.this, HttpMethod.POST, reqUrl, params,
                new ResponseCallback<String>() {

                    @Override
                    public Object parseResponse(ResponseInfo<String> response) {
                        try {
                            ProgressData progressData = (ProgressData) JsonUtils.fromJson(
                                    response.result, type);
                            // Caches whatever fromJson returned, null included.
                            App.settings.saveUserObject(reqUrl, progressData, type);
                        } catch (Exception e) {
                            e.printStackTrace();
                            new MessageToast(HomeActivity.this,
                                    getResources().getString(R.string.pars_data_error),
                                    Toast.LENGTH_SHORT);
                        }
                        // The value from super is what onParsed receives; onParsed ignores it and
                        // only continues the chain.
                        return super.parseResponse(response);
                    }

                    @Override
                    public void onError(HttpResponse response, String msg) {
                        if (msg != null) {
                            if (msg.contains("java.net.UnknownHostException") || msg.contains("timed out")) {
                                new MessageToast(HomeActivity.this,
                                        getResources().getString(R.string.failed_service_connect),
                                        Toast.LENGTH_SHORT);
                                return;
                            }
                        }
                        com.google.gson.Gson jsonParser = new com.google.gson.Gson();
                        Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
                        }.getType();
                        try {
                            ErrorData error = (ErrorData) jsonParser.fromJson(response.getErrorBody(), type);
                            new MessageToast(HomeActivity.this, error.error.getMessage(),
                                    Toast.LENGTH_SHORT);
                        } catch (Exception e) {
                            e.printStackTrace();
                            new MessageToast(HomeActivity.this,
                                    getResources().getString(R.string.failed_service_json_error),
                                    Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onParsed(Object obj) {
                        fetchBalance();
                    }
                });

    }

    /**
     * Merges the recent-contacts response into the cached list: cached entries keep their order,
     * and each new entry is appended when contains finds no equal one. Example: cache [A, B] and
     * response [B, C] save [A, B, C]. With no cache the response list is saved as it is, and any
     * failure saves null, dropping the cache.
     */
    private void fetchRecentContacts() {
        RequestParams params = new RequestParams();
        params.add("uid", App.settings.getUid());
        params.add("roleid", App.settings.getRoleId());
        String url = "https://api.example/apiv1/contact/listRecent";
        BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, url, params, new ResponseCallback<String>() {
            @Override
            public void onError(HttpResponse response, String msg) {
                if (msg == null || msg.contains("java.net.UnknownHostException") || msg.contains("timed out")) {
                    new MessageToast(HomeActivity.this,
                            getResources().getString(R.string.failed_service_connect),
                            Toast.LENGTH_SHORT);
                    return;
                }
                com.google.gson.Gson jsonParser = new com.google.gson.Gson();
                Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
                }.getType();
                try {
                    ErrorData error = (ErrorData) jsonParser.fromJson(response.getErrorBody(), type);
                    new MessageToast(HomeActivity.this, error.error.getMessage(),
                            Toast.LENGTH_SHORT);
                } catch (Exception e) {
                    e.printStackTrace();
                    new MessageToast(HomeActivity.this,
                            getResources().getString(R.string.failed_service_json_error),
                            Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onResponse(ResponseInfo<String> response) {
                com.google.gson.Gson jsonParser = new com.google.gson.Gson();
                Type type = new com.google.gson.reflect.TypeToken<SelectContactData[]>() {
                }.getType();
                try {
                    SelectContactData[] selectContactDatas = (SelectContactData[]) jsonParser.fromJson(response.result, type);
                    ArrayList<SelectContactData> contactDataArrayList = new ArrayList<>();
                    for (int i = 0; i < selectContactDatas.length; i++) {
                        contactDataArrayList.add(selectContactDatas[i]);
                    }
                    ArrayList<SelectContactData> cl = (ArrayList<SelectContactData>)
                            App.settings.getUserObject("https://api.example/apiv1/contact/listRecent",
                                    new com.google.gson.reflect.TypeToken<ArrayList<SelectContactData>>() {
                                    }.getType()
                            );
                    if (cl != null && cl.size() > 0) {
                        for (SelectContactData sc : contactDataArrayList) {
                            if (!cl.contains(sc)) {
                                cl.add(sc);
                            }
                        }
                        contactDataArrayList = cl;
                    }
                    App.settings.saveUserObject("https://api.example/apiv1/contact/listRecent",
                            contactDataArrayList, new com.google.gson.reflect.TypeToken<ArrayList<SelectContactData>>() {
                            }.getType()
                    );
                } catch (Exception e) {
                    App.settings.saveUserObject("https://api.example/apiv1/contact/listRecent",
                            null, new com.google.gson.reflect.TypeToken<ArrayList<SelectContactData>>() {
                            }.getType()
                    );
                    e.printStackTrace();
                    new MessageToast(HomeActivity.this,
                            getResources().getString(R.string.success_service_json_error),
                            Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Final link of the chain. parseResponse caches the IncomeData; onParsed assigns the field
     * even when it is null, but only a non-null value is sent to the listeners.
     */
    private void fetchBalance() {
        final RequestParams params = new RequestParams();
        params.add("roleid", App.settings.getRoleId());
        params.add("user_id", App.settings.getUid());
        String url = "https://api.example/apiv1/finance/get-my-balance";
        BaseApplication.httpUtils.requestSigned(HomeActivity.this, HttpMethod.POST, url, params,
                new ResponseCallback<String>() {

                    @Override
                    public void onError(HttpResponse response, String msg) {
                        if (msg == null || msg.contains("java.net.UnknownHostException") || msg.contains("timed out")) {
                            new MessageToast(HomeActivity.this,
                                    getResources().getString(R.string.failed_service_connect),
                                    Toast.LENGTH_SHORT);
                            return;
                        }
                        com.google.gson.Gson jsonParser = new com.google.gson.Gson();
                        Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
                        }.getType();
                        try {
                            ErrorData error = (ErrorData) jsonParser.fromJson(response.getErrorBody(), type);
                            new MessageToast(HomeActivity.this, error.error.getMessage(),
                                    Toast.LENGTH_SHORT);
                        } catch (Exception e) {
                            e.printStackTrace();
                            new MessageToast(HomeActivity.this,
                                    getResources().getString(R.string.failed_service_json_error),
                                    Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public Object parseResponse(ResponseInfo<String> response) {
                        Type type = new com.google.gson.reflect.TypeToken<IncomeData>() {
                        }.getType();
                        IncomeData incomeData = null;
                        try {
                            incomeData = (IncomeData) JsonUtils.fromJson(
                                    response.result, type);
                            App.settings.saveUserObject("https://api.example/apiv1/finance/get-my-balance",
                                    incomeData, type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return incomeData;
                    }

                    @Override
                    public void onParsed(Object o) {
                        incomeData = (IncomeData) o;
                        if (incomeData != null) {
                            for (int i = 0; i < getListeners().size(); i++) {
                                getListeners().get(i).onDataChanged(incomeData);
                            }
                        }
                    }
                });

    }

    /**
     * Posts the home fragment's first-page refresh through new Handler(), which binds to the
     * calling thread's looper, so callers need a thread that has one. notifying stays true until
     * that post runs. The dot updates sit in a try because homeDot and chatDot are null until
     * setupTabs has built the tabs.
     */
    public void showNoticeDots(boolean home, final Notice chatNotice) {
        System.out.println("notifyData");
        notifying = true;
        final ProfileTabsFragment ptf = (ProfileTabsFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.home));
        if (ptf != null) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ptf.refreshFirstPage();
                    notifying = false;
                }
            });
        }
        try {
            if (home) homeDot.setVisibility(View.VISIBLE);
            else homeDot.setVisibility(View.GONE);
            if (chatNotice != null) {
                chatDot.setVisibility(View.VISIBLE);
            } else {
                chatDot.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the announcement list for the dashboard and keeps it under the list URL, the key
     * BasicInfoFragment reads and ArticleActivity writes.
     */
    private void placeholder() {
        final RequestParams params = new RequestParams();
        params.add("roleid", App.settings.getRoleId());
        params.add("uid", App.settings.getUid());
        BaseApplication.httpUtils.requestSigned(HomeActivity.this, HttpMethod.POST, "https://api.example/apiv1/announce/list", params,
                new ResponseCallback<String>() {

                    @Override
                    public Object parseResponse(ResponseInfo<String> response) {
                        Type type = new com.google.gson.reflect.TypeToken<AnnouceData>() {
                        }.getType();
                        AnnouceData announceData = null;
                        try {
                            announceData = (AnnouceData) JsonUtils.fromJson(response.result, type);
                            App.settings.saveUserObject("https://api.example/apiv1/announce/list",
                                    announceData, type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return announceData;
                    }

                    @Override
                    public void onParsed(Object o) {
                        // The field is overwritten even when parsing failed, but listeners hear
                        // only of non-null data.
                        announceData = (AnnouceData) o;
                        if (announceData != null) {
                            for (int i = 0; i < getListeners().size(); i++) {
                                getListeners().get(i).onDataChanged(announceData);
                            }
                        }
                    }
                });
    }

    /**
     * Synchronized on this activity, as addListener is; a null or unregistered listener is
     * ignored.
     */
    public synchronized void removeListener(DataListener l) {
        if (l == null) {
            return;
        }
        if (getListeners().contains(l)) {
            getListeners().remove(l);
        }
    }

    /**
     * Keeps each listener at most once and ignores null.
     */
    public synchronized void addListener(DataListener l) {
        if (l == null) {
            return;
        }
        if (getListeners().contains(l)) {
            return;
        }
        getListeners().add(l);
    }

    /**
     * Replaces the list outright, bypassing the null and duplicate checks of addListener.
     */
    public void setListeners(ArrayList<DataListener> listeners) {
        this.listeners = listeners;
    }

    /**
     * Receives broadcasts only while the activity is resumed, since resumePush registers it and
     * onPause unregisters it. On a register broadcast it stores the agent's registration id as the
     * device token, ignoring an empty one, so the next resumePush binds without starting the
     * polling thread.
     */
    class PushCallbackReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // 注册成功的广播
            if (action.equals("callback_register_action")) {

                final String local = App.pushAgent.getRegistrationId();
                if (TextUtils.isEmpty(local)) {
                    return;
                }
                App.settings.setDeviceToken(local);
            }
            // 注销成功的广播
            else if (action.equals("callback_unregister_action")) {
                System.out.println("CALLBACK_UNREGISTER_ACTION");
            }
        }

    }

    /**
     * Runs on refreshTimer's thread. It starts a round only when the user is logged in,
     * visibleCount is not -1, the app is not in the background and the cursor is at 0 with no
     * first request pending. Otherwise it prints a message and does nothing until a later resume
     * schedules another task.
     */
    class NoticePollTask extends TimerTask {
        @Override
        public void run() {
            if (!App.settings.isLoggedIn()) {
                return;
            }
            if (BaseApplication.visibleCount == -1) return;
            try {
                if (currentPosition == 0 && !requesting && !inBackground)
                    fetchNotice(currentPosition);
                else System.out.println("waiting for next!");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
