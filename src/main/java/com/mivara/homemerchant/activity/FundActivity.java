/*
 * Shows the signed-in user's fund transactions for one status filter in a pull-to-refresh list,
 * with income and balance figures above it, and opens a detail screen or the withdrawal screen
 * from taps. onCreate wires the views, then initData selects the default status, which starts the
 * first list load, and paints any cached balance. onResume reloads page 1 and fetches the balance
 * when the user is logged in. Every list load first calls markNotificationsAsRead, then posts a
 * signed query whose callback replaces or appends rows depending on the list's current pull mode,
 * with pageIndex tracking the next page. Adapter changes flagged for saving write a snapshot of
 * the rows and displayed totals to a per-user cache, which the list error path reads back.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import lib.net.http.exception.HttpResponse;
import lib.net.http.request.ResponseInfo;
import lib.net.http.request.RequestParams;
import lib.net.http.request.callback.ResponseCallback;
import lib.net.http.request.client.RequestTypes.HttpMethod;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.adapter.FundAdapter;
import com.mivara.homemerchant.base.ArrayListAdapter;
import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.base.BaseApplication;
import com.mivara.homemerchant.data.DefData;
import com.mivara.homemerchant.data.ErrorData;
import com.mivara.homemerchant.data.FundData;
import com.mivara.homemerchant.data.IncomeData;
import com.mivara.homemerchant.data.Notice;
import com.mivara.homemerchant.manager.ActivityStack;
import com.mivara.homemerchant.manager.NoticeManager;
import com.mivara.homemerchant.push.PushHelper;
import com.mivara.homemerchant.util.AppUtil;
import com.mivara.homemerchant.util.DateTimeUtils;
import com.mivara.homemerchant.util.JsonUtils;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.widget.FilterPopupWindow;
import com.mivara.homemerchant.widget.MessageToast;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * Implements the click, list-item, popup-dismiss, filter and adapter data-change listeners itself,
 * so every callback below runs on this one instance and shares its paging and filter fields.
 */
public class FundActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener, FilterPopupWindow.FilterPopupListener, ArrayListAdapter.OnDataChangedListener {
    private ImageView backView;
    private TextView titleView;
    private TextView bindView;
    private TextView extraView;
    private PullToRefreshListView listView;
    private FundAdapter adapter;
    private View loadingView;
    private View errorView;
    private TextView noDataView;
    private Button reloadButton;
    private TextView incomeView;
    private TextView balanceTagView;
    private TextView balanceView;
    private CheckBox typeCheckBox;
    private View footerView;
    private boolean isRefreshing;// 刷新标志
    /**
     * Rows requested per page, sent as rpp. refreshSilently multiplies it by pageIndex so that one
     * page-1 request can cover every page already loaded.
     */
    private int pageSize = App.threadCount;// 每页记录数
    /**
     * Next page to fetch when paging from the end. A successful replace sets it to 2 and each
     * appended page adds one, so after the first load and two scrolls to the bottom it is 4.
     */
    private int pageIndex = 1;// 当前页码

    /**
     * Last successfully parsed list response, overwritten by each onParsed that gets a non-null
     * result.
     */
    private FundData fundData;
    /**
     * Figures shown at the top. updateBalance(true) fills them from the cache, and requestBalance
     * fills them from the network.
     */
    private IncomeData incomeData;
    /**
     * Filter choices whose ids loadFundList sends as statusv2. Their order matters because
     * DEFAULT_MODE indexes into this list.
     */
    private ArrayList<DefData> statusList = new ArrayList<>();
    private FilterPopupWindow typePopup;
    private View typeLayout;

    /**
     * Null only until the first onFilterSelected call, which is why that first call always starts
     * a load.
     */
    private String statusId = null;// 查询的状态ID

    /**
     * 默认查询【已到帐】状态的数据
     */
    private static final int DEFAULT_MODE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fund);

        // initViews must run before initData, because selecting the filter writes to typeCheckBox
        // and the adapter and starts a load that touches the list and status views.
        initViews();
        initData();
        PushHelper.cancelNotification11(this);
    }

    /**
     * Paints income and balance from incomeData. With includeRemoteRequest true it first replaces
     * incomeData with the copy cached under the balance URL key, which requestBalance's
     * parseResponse writes. With false it uses what requestBalance just stored. With no data it
     * returns without touching the views.
     */
    private void updateBalance(boolean includeRemoteRequest) {
        if (includeRemoteRequest) {
            TypeToken<IncomeData> typeToken = new TypeToken<IncomeData>() {
            };
            incomeData = (IncomeData) App.settings.getUserObject("https://api.example/apiv1/finance/get-my-balance", typeToken.getType());
        }
        if (incomeData == null) {
            return;
        }
        incomeView.setText(AppUtil.formatString(incomeData.getIn_amount()));
        // A balance of exactly "0" is shown as "0.00" rather than going through
        // AppUtil.formatString.
        if (!incomeData.getBalance().equals("0"))
            balanceView.setText(AppUtil.formatString(incomeData.getBalance()));
        else
            balanceView.setText("0.00");
    }

    private void initData() {
        statusList.add(new DefData("待支付", "1"));
        statusList.add(new DefData("待确认", "2"));
        statusList.add(new DefData("已到帐", "3"));
        statusList.add(new DefData("已提现", "4"));
        statusList.add(new DefData("提现中", "5"));
        statusList.add(new DefData("冻结中", "6"));
        // statusId is still null here, so onFilterSelected always accepts this choice, sets the
        // check box text and starts the first list load with the loading view shown.
        onFilterSelected(statusList.get(DEFAULT_MODE));

        // Shows the cached balance straight away; live figures arrive later from requestBalance in
        // onResume.
        updateBalance(true);
    }

    private void initViews() {
        backView = findViewById(R.id.back);
        titleView = findViewById(R.id.title);
        bindView = findViewById(R.id.bind);
        listView = findViewById(R.id.listview);
        loadingView = findViewById(R.id.load);
        errorView = findViewById(R.id.error);

        noDataView = findViewById(R.id.no_data_fund);
        reloadButton = findViewById(R.id.error_reload);
        typeCheckBox = findViewById(R.id.type_cb);
        incomeView = findViewById(R.id.fund_income);
        balanceTagView = findViewById(R.id.fund_balance_tag);
        balanceView = findViewById(R.id.fund_balance);
        typeLayout = findViewById(R.id.type_cb_layout);

        // Created with no items. setOnDataChangedListener routes forceSave notifications to
        // onDataChanged, which keeps the per-user list cache.
        adapter = new FundAdapter(this, null);
        adapter.setOnDataChangedListener(this);

        TextStyleUtils.applyAltFont(new TextView[]{titleView, bindView, extraView, incomeView, balanceTagView, balanceView, noDataView, reloadButton, typeCheckBox});

        titleView.setText(R.string.account);
        titleView.setVisibility(View.VISIBLE);
        backView.setVisibility(View.VISIBLE);
        bindView.setVisibility(View.VISIBLE);
        bindView.setText("提现");
        bindView.setTextColor(getResources().getColor(R.color.orange2));
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_fund, null);
        // The footer is added as not selectable, so tapping it does not reach onItemClick.
        listView.getListView().addFooterView(footerView, null, false);
        // BOTH lets the user pull from the top to reload page 1 and pull from the bottom to fetch
        // the next page. loadFundList and onParsed tell these apart by reading the current mode.
        listView.setMode(Mode.BOTH);
        listView.getLoadingLayoutProxy().setTextTypeface(App.fontFallback);
        listView.setAdapter(adapter);
        listView.getLoadingLayoutProxy().setLastUpdatedLabel(DateTimeUtils.nowShortDateTime());
        // 交易详情，滚动刷新
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The current mode chooses the page sent: PULL_FROM_START requests page 1, and any
                // other mode requests pageIndex.
                loadFundList(statusId, true);
            }
        });
        // 滚动到底部时自动加载下一页
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Forcing PULL_FROM_END before setRefreshing makes the resulting onRefresh fetch
                // pageIndex and makes onParsed append rather than replace. The auto-refresh-bottom
                // flag is switched on only around the setRefreshing call.
                listView.setCurrentMode(Mode.PULL_FROM_END);
                listView.setAutoRefreshBottom(true);
                listView.setRefreshing(true);
                listView.setAutoRefreshBottom(false);
            }
        });
        listView.setOnItemClickListener(this); //ListView 单击事件

        // All five clickable views share onClick, which dispatches on the view id.
        backView.setOnClickListener(this);
        bindView.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        typeCheckBox.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
    }

    /**
     * 加载缓存数据
     */
    private int loadCachedFunds() {

        // Fills the adapter and totals from the per-user snapshot that onDataChanged writes. It
        // returns 1 if the snapshot passes the two-hour freshness check, 0 if it is stale (the
        // loading view stays visible), or 2 if no rows are cached. The only caller, the list error
        // path, hides the loading view itself afterwards.
        loadingView.setVisibility(View.VISIBLE);
        TypeToken<FundData> typeToken = new TypeToken<FundData>() {
        };
        FundData data = (FundData) App.settings.getUserObject("https://api.example/apiv1/pay/listfund_" + App.settings.getUid(), typeToken.getType());
        // A snapshot with a null or empty row list counts as no cache, so nothing on screen
        // changes apart from the loading view.
        boolean hasData = data != null && data.getData() != null && data.getData().size() > 0;
        if (hasData) {
            adapter.setNotifyEnabled(false);
            adapter.getItems().clear();
            adapter.setNotifyEnabled(false);
            adapter.addAllItems(data.getData());
            incomeView.setText(data.getIn_sum());
            balanceView.setText(data.getBalance_after());

            // timeTag holds SystemClock.elapsedRealtime() from save time;
            // DateTimeUtils.isTimeoutHours decides whether two hours have passed since then.
            if (!DateTimeUtils.isTimeoutHours(data.getTimeTag(), 2)) {
                errorView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);

                return 1;


            } else {
                return 0;
            }
        } else {
            return 2;
        }
    }

    /**
     * 加载服务器列表
     */
    private void loadFundList(String statusId, boolean needClear) {
        // Runs on every list load, paging included. It is a separate asynchronous request whose
        // result does not affect the list.
        markNotificationsAsRead();

        errorView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);

        // needClear only controls the full-screen loading view. Whether rows are replaced or
        // appended is decided later in onParsed from the pull mode.
        if (needClear)
            loadingView.setVisibility(View.VISIBLE);

        RequestParams requestParams = new RequestParams();
        requestParams.add("rpp", pageSize + "");
        // A pull from the start always asks for page 1 regardless of pageIndex, so a top refresh
        // after scrolling to page 3 still reloads from the beginning.
        if (listView.getCurrentMode() == Mode.PULL_FROM_START)
            requestParams.add("page", "1");
        else
            requestParams.add("page", pageIndex + "");

        // A null status sends no statusv2 field at all.
        if (statusId != null) {
            requestParams.add("statusv2", statusId);
        }
        requestParams.add("incoming_role", App.settings.getRoleId());
        requestParams.add("incoming_uid", App.settings.getUid());
        requestParams.add("is_deleted", "0");
        requestParams.add("invoice_type", "2");
        ResponseCallback<String> httpHandler = new ResponseCallback<String>() {
            @Override
            public void onError(HttpResponse request, String msg) {
                loadingView.setVisibility(View.GONE);


                // Falls back to the cached snapshot, which may refill the list with older rows.
                // The error view is shown only if the list is still empty afterwards.
                loadCachedFunds();
                loadingView.setVisibility(View.GONE);
                if (adapter.getItems().size() == 0) {
                    errorView.setVisibility(View.VISIBLE);
                } else {
                    errorView.setVisibility(View.GONE);
                }
                // Ends the pull indicator on failure too; otherwise the list would stay in its
                // refreshing state.
                listView.onRefreshComplete();

                // A null message, an unknown-host message or a timeout message counts as a
                // connectivity failure. Any other message is assumed to come with a JSON error
                // body, whose error message is shown, or a generic parse-error toast if that body
                // cannot be read.
                if (msg != null && !msg.contains("java.net.UnknownHostException") && !msg.contains("timed out")) {
                    String json = request.getErrorBody();
                    Gson jsonParser = new Gson();
                    TypeToken<ErrorData> resultListTypeToken = new TypeToken<ErrorData>() {
                    };
                    try {
                        ErrorData errorData = (ErrorData) jsonParser.fromJson(json, resultListTypeToken.getType());
                        new MessageToast(FundActivity.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(FundActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }

                } else {
                    new MessageToast(FundActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                }
            }

            @Override
            public Object parseResponse(ResponseInfo<String> responseInfo) {
                TypeToken<FundData> resultListTypeToken = new TypeToken<FundData>() {
                };
                FundData fundData = null;
                try {
                    // An exception while parsing is caught and leaves fundData null, which
                    // onParsed treats as a parse failure.
                    fundData = (FundData) JsonUtils.fromJson(responseInfo.result, resultListTypeToken.getType());
                    boolean isListEmpty = fundData == null || fundData.getData() == null || fundData.getData().size() == 0;

                    // Only non-empty responses are saved here; an empty one is returned unsaved,
                    // and onParsed reports that everything is loaded.
                    if (!isListEmpty) {
                        App.settings.saveUserObject("https://api.example/apiv1/pay/listfund", fundData, resultListTypeToken.getType());
                    } else {

                        return fundData;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                return fundData;
            }

            @Override
            public void onParsed(Object object) {
                if (object != null) {//加载成功
                    fundData = (FundData) object;
                    ArrayList<FundData> txItems = fundData.getData();
                    // An empty but parsed page leaves the current rows in place and only shows the
                    // load-all toast.
                    if (txItems != null && txItems.size() > 0) {
                        // In PULL_FROM_END mode the page is appended and pageIndex advances. In
                        // any other mode the list is replaced and pageIndex becomes 2, because
                        // page 1 is now on screen.
                        if (listView.getCurrentMode() == Mode.PULL_FROM_END) {
                            if (txItems.size() != 0) {
                                adapter.appendItems(txItems);
                                pageIndex++;
                            }
                        } else if (adapter.getItems().size() == 0) {
                            adapter.addAllItems(txItems);
                            pageIndex = 2;

                        } else {
                            adapter.getItems().clear();
                            adapter.addAllItems(txItems);
                            // Restores BOTH after a replace, so pulling from either end works
                            // again.
                            listView.setMode(Mode.BOTH);

                            pageIndex = 2;
                        }
                    } else {
                        //没有更多数据
                        new MessageToast(FundActivity.this, FundActivity.this.getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
                    }
                } else {

                    //服务器返回数据解析出错
                    adapter.getItems().clear();
                    // A null result empties the list before the error toast, so the no-data view
                    // is shown below.
                    new MessageToast(FundActivity.this, FundActivity.this.getResources().getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
                }
                loadingView.setVisibility(View.GONE);
                listView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间：" + DateTimeUtils.nowShortDateTime());
                listView.onRefreshComplete();

                // The no-data view reflects the adapter after this response, so an empty page
                // arriving on top of existing rows keeps it hidden.
                if (adapter != null && adapter.getItems().size() > 0) {
                    noDataView.setVisibility(View.GONE);
                } else {
                    noDataView.setVisibility(View.VISIBLE);
                }


            }

        };

        BaseApplication.httpUtils.requestSigned(FundActivity.this, HttpMethod.POST, "https://api.example/apiv1/pay/list", requestParams, httpHandler);

    }

    /**
     * 获取入账和余额数据
     */
    private void requestBalance() {

        // parseResponse caches the result under the same key that updateBalance(true) reads, and
        // onParsed repaints from it through updateBalance(false).
        RequestParams requestParams = new RequestParams();
        requestParams.add("roleid", App.settings.getRoleId());
        requestParams.add("user_id", App.settings.getUid());

        ResponseCallback<String> httpHandler = new ResponseCallback<String>() {

            @Override
            public void onError(HttpResponse request, String msg) {
                // Same error-message handling as the list request, but there is no list state to
                // restore.
                if (msg != null && !msg.contains("java.net.UnknownHostException") && !msg.contains("timed out")) {
                    String json = request.getErrorBody();
                    Gson jsonParser = new Gson();
                    TypeToken<ErrorData> resultListTypeToken = new TypeToken<ErrorData>() {
                    };
                    try {
                        ErrorData errorData = (ErrorData) jsonParser.fromJson(json, resultListTypeToken.getType());
                        new MessageToast(FundActivity.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(FundActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }

                } else {
                    new MessageToast(FundActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                }
            }

            @Override
            public Object parseResponse(ResponseInfo<String> responseInfo) {
                TypeToken<IncomeData> resultListTypeToken = new TypeToken<IncomeData>() {
                };
                IncomeData incomeData = null;
                try {
                    incomeData = (IncomeData) JsonUtils.fromJson(responseInfo.result, resultListTypeToken.getType());
                    App.settings.saveUserObject("https://api.example/apiv1/finance/get-my-balance", incomeData, resultListTypeToken.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Returns null after a parse exception, so onParsed leaves the displayed
                    // figures unchanged.
                    new MessageToast(FundActivity.this, getResources().getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
                }

                return incomeData;
            }

            @Override
            public void onParsed(Object object) {
                if (object == null)
                    return;

                incomeData = (IncomeData) object;
                updateBalance(false);
            }

        };

        BaseApplication.httpUtils.requestSigned(FundActivity.this, HttpMethod.POST, "https://api.example/apiv1/finance/get-my-balance", requestParams, httpHandler);

    }

    /**
     * 将通知标记为已读
     */
    private void markNotificationsAsRead() {
        // Skipped only when a NoticeManager instance exists and reports -1 for NOTICE_BILL_VALUE. With no
        // instance the request is still sent.
        if (NoticeManager.getInstance() != null && NoticeManager.getInstance().getCount(Notice.NOTICE_BILL_VALUE) == -1)
            return;

        RequestParams requestParams = new RequestParams();

        requestParams.add("uid", App.settings.getUid());
        requestParams.add("roleid", App.settings.getRoleId());

        // Errors here raise the same toasts as the list request, so a failed mark-as-read can show
        // a second message during a list load.
        ResponseCallback<String> httpHandler = new ResponseCallback<String>() {

            @Override
            public void onError(HttpResponse request, String msg) {
                if (msg != null && !msg.contains("java.net.UnknownHostException") && !msg.contains("timed out")) {
                    String json = request.getErrorBody();
                    Gson jsonParser = new Gson();
                    TypeToken<ErrorData> resultListTypeToken = new TypeToken<ErrorData>() {
                    };
                    try {
                        ErrorData errorData = (ErrorData) jsonParser.fromJson(json, resultListTypeToken.getType());
                        new MessageToast(FundActivity.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(FundActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }

                } else {
                    new MessageToast(FundActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                }
            }

            @Override
            public Object parseResponse(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                json.equals("[1]");
                // Returns the base class's parsing result; with no onParsed override here, nothing
                // in this class reads it.
                return super.parseResponse(responseInfo);
            }

        };

        BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, "https://api.example/apiv1/notify/companyasread", requestParams, httpHandler);
    }

    /**
     * 重新加载
     */
    private void resetAndReload() {
        pageIndex = 1;
        pageSize *= 1;
        // PULL_FROM_START makes the request ask for page 1 and makes onParsed replace the rows;
        // needClear true shows the loading view.
        listView.setCurrentMode(Mode.PULL_FROM_START);
        loadFundList(statusId, true);
    }

    /**
     * 不弹加载框，静默刷新
     */
    public void refreshSilently() {
        // Example: with pageSize 10 and pageIndex 3, the next request asks for page 1 with rpp 30,
        // which replaces the list with as many rows as were already loaded; onParsed then sets
        // pageIndex to 2.
        pageSize *= pageIndex;
        pageIndex = 1;
        listView.setCurrentMode(Mode.PULL_FROM_START);
        // needClear false keeps the loading view hidden, so the list updates without a full-screen
        // spinner.
        loadFundList(statusId, false);
    }

    private void showTypePopup() {
        // Built once on first use and reused afterwards. Picks made in it come back through
        // onFilterSelected via the listener passed here.
        if (typePopup == null)
            typePopup = new FilterPopupWindow(this, typeCheckBox, this, this, statusList, 2);

        typePopup.showAtAnchor(typeCheckBox);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.bind: {
                // Withdrawal is blocked while the list is loading or showing its error view.
                if (loadingView.isShown() || errorView.isShown()) {
                    return;
                }
                // Avoids opening a second withdrawal screen when one is already on ActivityStack.
                if (ActivityStack.getInstance().containsActivity(ApplyWithdrawDepositActivity.class))
                    return;
                startActivity(new Intent(this, ApplyWithdrawDepositActivity.class));
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                break;
            }
            case R.id.error_reload:
                resetAndReload();
                break;
            case R.id.type_cb_layout:
                // No break here: tapping the surrounding layout toggles the check box and then
                // falls through to show the popup, the same as tapping the box itself.
                typeCheckBox.setChecked(!typeCheckBox.isChecked());
            case R.id.type_cb:
                showTypePopup();
                break;
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Applies the slide-out animation on every finish, including the back button case above.
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate, so on a logged-in start this reload follows the one begun by
        // initData. Each return to the screen reloads page 1 and the balance.
        if (App.settings.isLoggedIn()) {
            resetAndReload();
            requestBalance();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing the popup triggers onDismiss, which unchecks the box.
        if (typePopup != null && typePopup.isShowing()) {
            typePopup.dismiss();
        }
    }

    @Override
    public void onFilterSelected(DefData defData) {
        // Re-selecting the current status is ignored. A new status clears the rows, resets
        // pageIndex to 1 and loads with the loading view shown.
        if (statusId == null || !statusId.equals(defData.getId())) {
            typeCheckBox.setText(defData.getTitle());
            statusId = defData.getId();
            adapter.clearItems();
            pageIndex = 1;
            loadFundList(statusId, true);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only for request code 25, and only when a result intent comes back.
        if (requestCode == 25) {
            if (data != null) {
                loadFundList(statusId, true);
            }
        }
    }

    @Override
    public void onDismiss() {
        // Clears the check box whenever the filter popup closes, including the dismiss in onPause.
        typeCheckBox.setChecked(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the list position, which counts header views, into an adapter index; taps on
        // headers give a negative value and are ignored.
        position -= listView.getListView().getHeaderViewsCount();
        if (position < 0) return;

        Intent intent = new Intent(this, FundDetailActivity.class);
        // Passes the row object to FundDetailActivity under the "data" extra.
        intent.putExtra("data", adapter.getItem(position));
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
    }

    @Override
    public void onDataChanged(final boolean forceSave) {
        // Only forceSave notifications write the cache; all others are ignored.
        if (forceSave) {
            // Posting defers the snapshot until the current message finishes, so it sees the
            // adapter and totals as they stand after the change.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    TypeToken<FundData> typeToken = new TypeToken<FundData>() {
                    };

                    ArrayList<FundData> list = adapter.getItems();
                    FundData data = new FundData();
                    data.setData(list);
                    // Totals are taken from the displayed text, not from incomeData, so the
                    // snapshot holds what the user saw; loadCachedFunds writes them straight back
                    // into the same views.
                    data.setBalance_after(balanceView.getText().toString());
                    data.setIn_sum(incomeView.getText().toString());
                    // elapsedRealtime is the tag that loadCachedFunds later checks against the
                    // two-hour limit.
                    data.setTimeTag(SystemClock.elapsedRealtime());
                    App.settings.saveUserObject("https://api.example/apiv1/pay/listfund_" + App.settings.getUid(), data, typeToken.getType());
                }
            });
        }
    }
}
