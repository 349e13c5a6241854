/*
 * Shows a paged, pull-to-refresh list of orders for the signed-in role and company, fetched by a
 * signed POST and narrowed either by two popup filters (contract state and progress) or by a
 * search on one order id. A filter choice, a pull, a refresh or a search all end in loadOrders,
 * which builds the request from the two checkbox labels, or from the search text in search mode.
 * parseResponse turns the reply into a list, and onParsed either replaces the adapter rows or
 * appends a page, depending on the list's current pull mode. Search mode sets the shown rows aside
 * in cachedProjects and restores them on cancel. Keyboard show and hide are inferred from layout
 * resizes and passed through a Handler to switch the search button and prefill the field. Asking
 * to finish an order ends in a positioned dialog showing the automatic completion time.
 */
package com.mivara.homemerchant.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.activity.CreateProject;
import com.mivara.homemerchant.activity.HomeActivity;
import com.mivara.homemerchant.activity.MerchantHelp;
import com.mivara.homemerchant.adapter.ProjectDetailAdapter;
import com.mivara.homemerchant.base.BaseApplication;
import com.mivara.homemerchant.base.BaseFragment;
import com.mivara.homemerchant.data.DefData;
import com.mivara.homemerchant.data.ErrorData;
import com.mivara.homemerchant.data.ProgressData;
import com.mivara.homemerchant.data.ProjectData;
import com.mivara.homemerchant.manager.ActivityStack;
import com.mivara.homemerchant.push.PushHelper;
import com.mivara.homemerchant.util.AppUtil;
import com.mivara.homemerchant.util.DateTimeUtils;
import com.mivara.homemerchant.util.JsonUtil;
import com.mivara.homemerchant.util.JsonUtils;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.util.TrendActions;
import com.mivara.homemerchant.widget.FilterPopupWindow;
import com.mivara.homemerchant.widget.MessageToast;
import com.mivara.homemerchant.widget.ResizeLinearLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import lib.net.http.exception.HttpResponse;
import lib.net.http.request.RequestParams;
import lib.net.http.request.ResponseInfo;
import lib.net.http.request.callback.ResponseCallback;
import lib.net.http.request.client.RequestTypes.HttpMethod;

public class OrderListFragment extends BaseFragment implements View.OnClickListener, PopupWindow.OnDismissListener, FilterPopupWindow.FilterPopupListener {
    /**
     * Rows requested per call.
     */
    private int pageSize = App.threadCount;
    /**
     * Next page to request when pulling from the end. Refreshes set it to 1, a first-page load
     * sets it to 2, and each appended page adds one, so after a refresh and two load-mores it is
     * 4.
     */
    private int pageNumber = 1;
    private int unusedCounter;
    /**
     * skipResume is consumed by the next onResume on the details tab, which skips one refresh and
     * clears it. isDesignOrder is set by loadProgressItems for role id "2" and picks the
     * progress_id sent for the "可竣工" filter.
     */
    private boolean skipResume, isDesignOrder;
    /**
     * When true, loadOrders sends only order_uniqid and paging, and ignores both filter labels.
     */
    private boolean searchMode = false;
    private EditText searchContent;
    /**
     * searchHint is "roleId-uid-", built in initData. It serves as the field hint and as prefilled
     * text when the keyboard opens on an empty field. orderUniqid is the trimmed field text,
     * captured on each search button click.
     */
    private String searchHint = "", orderUniqid;
    private ProjectDetailAdapter adapter;
    private Button searchButton, reloadButton, createButton, unusedButton;
    private CheckBox locateCheck, typeCheck;
    private LinearLayout topSelector, loadLayout, errorLayout;
    private PullToRefreshListView listView;
    private FilterPopupWindow locatePopup, typePopup;
    private View rootView, editContentLayout, noDataContainer;
    private TextView noDataText;
    private ResizeLinearLayout resizeLayout;
    private static final int FILTER_LOCATE = 0, FILTER_TYPE = 1, FILTER_NONE = 2;
    /**
     * Index 0 is "全部进度" with id "0", followed by one entry per cached progress definition. The
     * create button relies on this layout and skips index 0.
     */
    private ArrayList<DefData> typeItems = new ArrayList<>();
    /**
     * Six fixed titles. loadOrders maps them to request fields by exact string comparison, so they
     * must match the literals there.
     */
    private ArrayList<DefData> locateItems = new ArrayList<>();
    /**
     * Id of the chosen progress entry. It is sent as progress_id whenever the type label is not
     * "全部进度", and starts at "0" to match the first entry.
     */
    private String progressId = "0";
    /**
     * Rows set aside while a search replaces the list, put back and emptied on cancel.
     */
    private ArrayList<ProjectData> cachedProjects = new ArrayList<>();
    /** 过滤按钮状态：FILTER_LOCATE (定位)、FILTER_TYPE (类型)、FILTER_NONE (都没点) */
    private int selectedFilter = FILTER_NONE;
    /**
     * True while the layout last shrank, taken as the keyboard being shown. Scroll and touch on
     * the list hide the keyboard only then; onResume resets it.
     */
    private boolean searchActive = false;
    /**
     * Receives what == 1 messages from the resize listener, where arg1 2 means the layout shrank
     * and 1 means it grew. The view changes run from the handler's queue rather than inside the
     * resize callback.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                // Keyboard hidden: in search mode the button offers cancel, otherwise the field is
                // emptied, which also drops any prefilled hint text.
                if (msg.arg1 == 1) {
                    searchActive = false;
                    if (searchMode)
                        searchButton.setText("取消");
                    else
                        searchContent.setText("");
                } else {
                    // Keyboard shown: an empty field gets the role-uid prefix, and the cursor
                    // moves to its end so typing continues after it.
                    searchActive = true;
                    searchButton.setText("搜索");
                    if (TextUtils.isEmpty(searchContent.getText()))
                        searchContent.setText(searchHint);
                    searchContent.setSelection(searchContent.getText().length());
                }
            }
            return true;
        }
    });
    /**
     * Pull mode saved before a search disables pulling, so leaving the search or starting a new
     * one can put it back.
     */
    private PullToRefreshBase.Mode listMode = PullToRefreshBase.Mode.BOTH;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view tree is inflated and filled here, so the first order load starts before
        // onCreateView, and the same tree is reused whenever the view is recreated.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.detail_fragment, null);
        initViews();
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is a fallback for when onCreate did not build the tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.detail_fragment, null);
            initViews();
            initData();
        } else {
            // The retained tree may still sit in the previous container. Android allows a view
            // only one parent, so it is detached before being returned.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        return rootView;
    }

    public void restoreState(Bundle savedInstanceState) {
    }

    /**
     * Besides emptying the text, this removes focusability so the field cannot take focus again
     * until showSoftKeyboard restores it.
     */
    public void clearSearch() {
        searchContent.setText("");
        searchContent.setFocusable(false);
        searchContent.setFocusableInTouchMode(false);
        searchContent.clearFocus();
        hideKeyboardFrom(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any open filter popup is closed when the fragment pauses, so it is not left showing over
        // other screens.
        if (locatePopup != null && locatePopup.isShowing())
            locatePopup.dismiss();
        if (typePopup != null && typePopup.isShowing())
            typePopup.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast assumes HomeActivity is the host. The refresh happens only when the details tab
        // is selected, a pending skipResume was not set, and the user is logged in.
        if (((HomeActivity) getActivity()).isDetailTabSelected()) {
            if (skipResume) {
                skipResume = false;
            } else if (App.settings.isLoggedIn()) {
                refreshOrders();
            }
        }
        // This runs on every resume, whichever tab is selected.
        PushHelper.cancelNotification55(getActivity());
        searchActive = false;
    }

    public boolean getSkipResume() {
        return skipResume;
    }

    public boolean getSearchActive() {
        return searchActive;
    }

    /**
     * Focusability removed by clearSearch is restored first, otherwise requestFocus would fail.
     * Flag 1 is InputMethodManager.SHOW_IMPLICIT.
     */
    public void showSoftKeyboard() {
        searchContent.setFocusable(true);
        searchContent.setFocusableInTouchMode(true);
        searchContent.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) searchContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(searchContent, 1);
    }

    /**
     * Unlike refreshOrders, this passes the "all" labels instead of the checkbox text. loadOrders
     * then sends no status or progress filter and does not clear rows first, while the checkbox
     * labels stay as they were for later pulls.
     */
    public void refreshAllOrders() {
        if (listView == null)
            return;
        loadLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        pageNumber = 1;
        listView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
        loadOrders("全部合同", "全部进度");
    }

    public void finishOrder(String orderUniqid) {
        requestFinishOrder(orderUniqid);
    }

    public void setSkipResume(boolean skipResume) {
        this.skipResume = skipResume;
    }

    /**
     * Passes refresh = false, so confirming the dialog only dismisses it.
     */
    public void showFinishDialogOnly(String completeTime) {
        showFinishDialog(completeTime, false);
    }

    /**
     * 申请完工，减单
     */
    private void requestFinishOrder(String orderUniqid) {
        loadLayout.setVisibility(View.VISIBLE);
        RequestParams uriRequest = new RequestParams();
        uriRequest.add("roleid", App.settings.getRoleId());//角色ID
        uriRequest.add("uid", App.settings.getUid());//公司uid
        uriRequest.add("order_id", orderUniqid);//订单ID
        BaseApplication.httpUtils.requestSigned(getActivity(), HttpMethod.POST, "https://shop.example/apiv1/order/finishorder", uriRequest, new ResponseCallback<String>() {
            @Override
            public void onError(HttpResponse error, String msg) {
                loadLayout.setVisibility(View.GONE);
                // A null message, an unknown host or a timeout is treated as a connection failure.
                // A generic toast is shown and the error body is not read.
                if (msg == null || msg.contains("java.net.UnknownHostException") || msg.contains("timed out")) {
                    new MessageToast(getActivity(), getActivity().getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                    return;
                }
                // Otherwise the body is parsed as ErrorData and its message shown. A parse failure
                // or a missing error object is caught, and the JSON-error toast is shown instead.
                com.google.gson.Gson gson = new com.google.gson.Gson();
                Type type = (new com.google.gson.reflect.TypeToken<ErrorData>() {
                }).getType();
                ErrorData errorData = null;
                try {
                    errorData = (ErrorData) gson.fromJson(error.getErrorBody(), type);
                    new MessageToast(getActivity(), errorData.error.getMessage(), Toast.LENGTH_LONG);
                } catch (Exception e) {
                    e.printStackTrace();
                    new MessageToast(getActivity(), getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onResponse(ResponseInfo<String> success) {
                loadLayout.setVisibility(View.GONE);
                // Any non-empty body counts as success. A missing field or bad JSON leaves the
                // time null, which showFinishDialog renders as an empty date. refresh = true makes
                // confirming reload the list.
                if (!TextUtils.isEmpty(success.result)) {
                    String auto_complete_time = null;
                    try {
                        JSONObject obj = new JSONObject(success.result);
                        auto_complete_time = JsonUtil.getString(obj, "auto_complete_time");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    showFinishDialog(auto_complete_time, true);
                } else {
                    new MessageToast(getActivity(), getResources().getString(R.string.drawings_failed), Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * No request is made here: the progress list is read from settings stored under its URL as the
     * key. Each title gets its position as id, so the third title gets "3". Nothing is added when
     * no cached object exists or its total is 0.
     */
    private void loadProgressItems() {
        Type type1 = (new com.google.gson.reflect.TypeToken<ProgressData>() {
        }).getType();
        String progressUrl;
        // Role id "2" selects the design progress list and marks the fragment as handling design
        // orders.
        if (App.settings.getRoleId().equals(String.valueOf(2))) {
            progressUrl = "https://api.example/apiv1/def-design-order-progress/list";
            isDesignOrder = true;
        } else
            progressUrl = "https://api.example/apiv1/def-deploy-order-progress/list";
        ProgressData progressData = (ProgressData) App.settings.getUserObject(progressUrl, type1);
        if (progressData != null) {
            if (progressData.getTotal_nums() > 0) {
                ProgressData[] datas = progressData.getData();
                for (int i = 0; i < datas.length; i++) {
                    typeItems.add(new DefData(datas[i].getTitle(), String.valueOf(i + 1)));
                }
            }
        }
    }

    private void initData() {
        // Must run after initViews, because it writes to searchContent. The "all" entries are
        // added before loadProgressItems so they sit at index 0, and the first order load is
        // started at the end.
        searchHint = App.settings.getRoleId() + "-" + App.settings.getUid() + "-";
        searchContent.setHint(searchHint);
        locateItems.add(new DefData("全部合同"));
        locateItems.add(new DefData("正常合同"));
        locateItems.add(new DefData("关闭合同"));
        locateItems.add(new DefData("可结算"));
        locateItems.add(new DefData("可竣工"));
        locateItems.add(new DefData("已竣工"));
        typeItems.add(new DefData("全部进度", "0"));
        loadProgressItems();
        refreshOrders();
    }

    private void initViews() {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.listview);
        loadLayout = (LinearLayout) rootView.findViewById(R.id.load);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.error);
        topSelector = (LinearLayout) rootView.findViewById(R.id.top_selector);
        editContentLayout = rootView.findViewById(R.id.edit_content_rl);
        noDataContainer = rootView.findViewById(R.id.no_data_container);
        resizeLayout = (ResizeLinearLayout) rootView.findViewById(R.id.create_parent);
        locateCheck = (CheckBox) rootView.findViewById(R.id.locate);
        typeCheck = (CheckBox) rootView.findViewById(R.id.type);
        createButton = (Button) rootView.findViewById(R.id.create);
        reloadButton = (Button) rootView.findViewById(R.id.error_reload);
        searchButton = (Button) rootView.findViewById(R.id.search_btn);
        searchContent = (EditText) rootView.findViewById(R.id.search_content);
        noDataText = (TextView) rootView.findViewById(R.id.no_data);
        // The alternate font is applied to the filter labels, the empty-state text, the search
        // field and both buttons.
        TextStyleUtils.applyAltFont(new TextView[]{locateCheck, typeCheck, noDataText, searchContent, searchButton, createButton});
        createButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        adapter = new ProjectDetailAdapter(getActivity(), this);
        // Pulling from the start reloads page 1, and pulling from the end loads the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.getLoadingLayoutProxy().setTextTypeface(App.fontFallback);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Scrolling hides the keyboard only while it is judged to be shown.
                if (searchActive)
                    hideKeyboardFrom(getActivity());
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the list still handle the touch for scrolling and pulling.
                if (searchActive)
                    hideKeyboardFrom(getActivity());
                return false;
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // In search mode null labels are passed safely, because loadOrders' search branch
                // never reads them.
                if (!searchMode)
                    loadOrders(locateCheck.getText().toString(), typeCheck.getText().toString());
                else
                    loadOrders(null, null);
            }
        });
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The end mode is set before triggering the refresh, because loadOrders and
                // onParsed read it to choose the page and to append rather than replace.
                listView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_END);
                listView.setAutoRefreshBottom(true);
                listView.setRefreshing(true);
                listView.setAutoRefreshBottom(false);
            }
        });
        locateCheck.setOnClickListener(this);
        typeCheck.setOnClickListener(this);
        editContentLayout.setOnClickListener(this);
        searchContent.setOnClickListener(this);
        resizeLayout.setOnResizeListener(new ResizeLinearLayout.OnResizeListener() {

            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                // A smaller height is read as the keyboard opening. An equal or larger height is
                // read as it closing.
                Message message = new Message();
                message.what = 1;
                if (h < oldh) {
                    // layout shrank: keyboard shown
                    message.arg1 = 2;
                } else {
                    // keyboard hidden
                    message.arg1 = 1;
                }
                messageHandler.sendMessage(message);
            }
        });
        noDataContainer.setOnClickListener(this);
    }

    /**
     * Page 1 is always sent for a pull from the start, whatever pageNumber holds. Any other mode
     * sends pageNumber.
     */
    private void loadOrders(final String locateType, final String sortType) {
        RequestParams request = new RequestParams();
        request.add("rpp", "" + pageSize);
        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            request.add("page", "1");
        } else {
            request.add("page", "" + pageNumber);
        }
        request.add("order_type", App.settings.getRoleId());
        request.add("company_uid", App.settings.getUid());
        if (!searchMode) {
            // On a non-end load with any filter other than all/all, rows are cleared before the
            // request, so stale rows are not shown under the new filter. With all/all they stay
            // until onParsed replaces them.
            if (listView.getCurrentMode() != PullToRefreshBase.Mode.PULL_FROM_END) {
                if (!(locateType.equals("全部合同") && sortType.equals("全部进度")))
                    adapter.clearItems();
            }
            if (!sortType.equals("全部进度"))
                request.add("progress_id", progressId);
            // The locate label picks the extra fields by exact text. "可竣工" adds a fixed
            // progress_id that depends on isDesignOrder, together with a not-completed status.
            if (locateType.equals("正常合同"))
                request.add("status", "1");
            else if (locateType.equals("关闭合同"))
                request.add("status", "0");
            else if (locateType.equals("可结算"))//可申请预结算/结算
                request.add("can_request_pay", "1");
            else if (locateType.equals("可竣工")) {//可申请竣工
                if (isDesignOrder) {
                    request.add("progress_id", "4");
                    request.add("order_complete_status", "-1");//未竣工
                } else {
                    request.add("progress_id", "5");
                    request.add("order_complete_status", "-1");//未竣工
                    request.add("can_finish_order", "1");//可申请竣工
                }
            } else if (locateType.equals("已竣工"))
                request.add("order_complete_status", "1");
        } else {
            // Searching sends the order id in place of every filter field.
            request.add("order_uniqid", orderUniqid);
        }
        BaseApplication.httpUtils.requestSigned(getActivity(), HttpMethod.POST, "https://shop.example/apiv1/order/list", request, new ResponseCallback<String>() {
            @Override
            public void onError(HttpResponse error, String msg) {
                loadLayout.setVisibility(View.GONE);
                // On failure the error panel replaces the list only when it has no rows, otherwise
                // existing rows stay visible.
                if (adapter.getItems().size() == 0) {
                    errorLayout.setVisibility(View.VISIBLE);
                } else {
                    errorLayout.setVisibility(View.GONE);
                }
                // The pull indicator is stopped before any toast, so the list does not stay in the
                // refreshing state.
                listView.onRefreshComplete();
                if (msg == null || msg.contains("java.net.UnknownHostException") || msg.contains("timed out")) {
                    new MessageToast(getActivity(), getActivity().getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                    return;
                }
                com.google.gson.Gson gson = new com.google.gson.Gson();
                Type type = (new com.google.gson.reflect.TypeToken<ErrorData>() {
                }).getType();
                ErrorData errorData = null;
                try {
                    errorData = (ErrorData) gson.fromJson(error.getErrorBody(), type);
                    new MessageToast(getActivity(), errorData.error.getMessage(), Toast.LENGTH_LONG);
                } catch (Exception e) {
                    e.printStackTrace();
                    new MessageToast(getActivity(), getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                }
            }

            @Override
            public Object parseResponse(ResponseInfo<String> success) {
                Type type = (new com.google.gson.reflect.TypeToken<ProjectData>() {
                }).getType();
                ArrayList<ProjectData> projectDatas = null;
                try {
                    ProjectData projectData = (ProjectData) JsonUtils.fromJson(success.result, type);
                    if (projectData != null) {
                        projectDatas = new ArrayList<ProjectData>();
                        if (projectData.data != null && projectData.data.length > 0) {
                            for (int i = 0; i < projectData.data.length; i++) {
                                projectDatas.add(projectData.data[i]);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return projectDatas;
            }

            @Override
            public void onParsed(Object result) {
                // Null gives the JSON-error toast. An empty list gives the "load all" toast and
                // leaves the adapter as it is, so rows already shown stay.
                if (result != null) {
                    ArrayList<ProjectData> projectDatas = (ArrayList<ProjectData>) result;
                    if (projectDatas.size() > 0) {
                        // A page pulled from the end is appended and advances pageNumber.
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                            if (projectDatas.size() != 0) {
                                adapter.appendItems(projectDatas);
                                pageNumber++;
                            }
                        } else {
                            // A start-mode load replaces all rows and sets pageNumber to 2, so the
                            // next end pull asks for page 2. When rows existed before, the list is
                            // also switched back to BOTH, which re-enables pulling if a search had
                            // disabled it.
                            if (adapter.getItems().size() == 0) {
                                adapter.addAllItems(projectDatas);
                                pageNumber = 2;
                            } else {
                                adapter.getItems().clear();
                                adapter.addAllItems(projectDatas);
                                listView.setMode(PullToRefreshBase.Mode.BOTH);
                                pageNumber = 2;
                            }
                        }
                    } else {
                        new MessageToast(getActivity(), getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
                    }
                } else {
                    new MessageToast(getActivity(), getResources().getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
                }
                loadLayout.setVisibility(View.GONE);
                listView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间：" + DateTimeUtils.nowShortDateTime());
                listView.onRefreshComplete();
                // An empty list shows the empty-state text. In search mode pulling is disabled and
                // the previous mode is saved to listMode so cancelling can restore it.
                if (adapter == null || adapter.getItems().size() <= 0) {
                    noDataText.setVisibility(View.VISIBLE);
                    if (searchMode) {
                        listMode = listView.getMode();
                        listView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                } else {
                    noDataText.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Does nothing before initViews has run. Otherwise it reloads page 1 with the current filter
     * labels.
     */
    private void refreshOrders() {
        if (listView == null)
            return;
        loadLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        pageNumber = 1;
        listView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
        loadOrders(locateCheck.getText().toString(), typeCheck.getText().toString());
    }

    @Override
    public void onFilterSelected(DefData data) {
        loadLayout.setVisibility(View.VISIBLE);
        searchMode = false;
        switch (selectedFilter) {
            case FILTER_TYPE:
                typeCheck.setText(data.getTitle());
                progressId = data.getId();
                break;
            case FILTER_LOCATE:
                locateCheck.setText(data.getTitle());
                break;
        }
        loadLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        pageNumber = 1;
        listView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
        loadOrders(locateCheck.getText().toString(), typeCheck.getText().toString());
    }

    @Override
    public void onDismiss() {
        switch (selectedFilter) {
            case FILTER_TYPE:
                typeCheck.setChecked(false);
                break;
            case FILTER_LOCATE:
                locateCheck.setChecked(false);
                break;
        }
    }

    /**
     * A dialog whose content is the layout id passed as style. It shows pinned to the top at a
     * given offset, with a window animation, and cannot be closed by touching outside it.
     */
    class PositionDialog extends Dialog {

        private Window dialogWindow = null;
        private int style;

        public PositionDialog(Context context, int style) {
            super(context, R.style.Dialog);
            this.style = style;
            setContentView(style);
        }

        public void showAtPosition(int x, int y) {
            applyWindowPosition(x, y);
            setCanceledOnTouchOutside(false);
            show();
        }

        public void applyWindowPosition(int x, int y) {
            // getWindow is read on each call, and the gravity is set to TOP so lp.y counts from
            // the top edge.
            this.dialogWindow = getWindow();
            this.dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
            WindowManager.LayoutParams lp = this.dialogWindow.getAttributes();
            lp.x = x;
            lp.y = y;
            lp.gravity = Gravity.TOP;
            this.dialogWindow.setAttributes(lp);
        }
    }

    private void showFinishDialog(String auto_complete_time, final boolean refresh) {
        // The content width is the screen width minus 56dp, giving a 28dp margin on each side.
        PositionDialog popDialog = new PositionDialog(getActivity(), R.layout.alert_one_button_html);
        View dialogContent = popDialog.findViewById(R.id.dialog_content);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dialogContent.getLayoutParams();
        params.width = App.screenWidth - AppUtil.dpToPx(getActivity(), 56.0F);
        dialogContent.setLayoutParams(params);
        final PositionDialog dialog = popDialog;
        Button alert_confirm = (Button) dialog.findViewById(R.id.alert_confirm);
        TextView alert_title = (TextView) dialog.findViewById(R.id.alert_title);
        TextStyleUtils.applyAltFont(new TextView[]{alert_confirm, alert_title});
        String datetime;
        // An invalid or null time shows as an empty date inside the message.
        if (!DateTimeUtils.isInvalidDateTime(auto_complete_time))
            datetime = DateTimeUtils.toChineseDate(auto_complete_time);
        else
            datetime = "";
        // The date is coloured inside the HTML string resource, and line breaks are passed as the
        // second format argument.
        CharSequence finish_orders_content = Html.fromHtml(getActivity().getResources().getString(R.string.finish_order, "<font color=\"#ff6300\">" + datetime + "</font>", "<br><br>"));
        alert_title.setText(finish_orders_content);
        alert_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (refresh) {
                    // The Handler is created on the click thread, and refreshOrders runs 400 ms
                    // after the dialog is dismissed.
                    Handler h = new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message message) {
                            refreshOrders();
                            return true;
                        }
                    });
                    h.sendEmptyMessageDelayed(0, 400);
                }
            }
        });
        // Back cannot close the dialog, so the confirm button is the only way out.
        dialog.setCancelable(false);
        dialog.showAtPosition(0, 0);
    }

    private void showFilterPopup() {
        // Each popup is created on first use and then reused, so its item list is fixed at that
        // point.
        switch (selectedFilter) {
            case FILTER_LOCATE:
                if (locatePopup == null)
                    locatePopup = new FilterPopupWindow(getActivity(), locateCheck, this, this, locateItems, 0);
                locatePopup.showAtAnchor(locateCheck);
                break;
            case FILTER_TYPE:
                if (typePopup == null)
                    typePopup = new FilterPopupWindow(getActivity(), typeCheck, this, this, typeItems, 0);
                typePopup.showAtAnchor(typeCheck);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_content_rl:
            case R.id.search_content:
                showSoftKeyboard();
                break;
            case R.id.locate:
                typeCheck.setChecked(false);
                selectedFilter = FILTER_LOCATE;
                showFilterPopup();
                break;
            case R.id.type:
                locateCheck.setChecked(false);
                selectedFilter = FILTER_TYPE;
                showFilterPopup();
                break;
            case R.id.search_btn:
                // The field text is captured on every click, including cancel.
                orderUniqid = searchContent.getText().toString().trim();
                // The button label decides between search and cancel. The keyboard handler also
                // changes this label.
                if (searchButton.getText().toString().equals("搜索")) {
                    searchButton.setText("取消");
                    boolean wasSearching = searchMode;
                    searchMode = true;
                    showNoSearchResult();
                    if (searchActive)
                        hideKeyboardFrom(getActivity());
                    // Moves the current rows into cachedProjects and empties the list, so
                    // cancelling can bring them back. A repeated search only drops the earlier
                    // results.
                    if (wasSearching)
                        adapter.getItems().clear();
                    else
                        cacheCurrentProjects();
                    // An empty id sends no request: it shows the no-result text and disables
                    // pulling after saving the mode. Otherwise the saved mode is restored and page
                    // 1 is loaded in search mode.
                    if (TextUtils.isEmpty(orderUniqid)) {
                        new MessageToast(getActivity(), "请输入合同号", Toast.LENGTH_SHORT);
                        noDataText.setVisibility(View.VISIBLE);
                        listMode = listView.getMode();
                        listView.setMode(PullToRefreshBase.Mode.DISABLED);
                    } else {
                        loadLayout.setVisibility(View.VISIBLE);
                        listView.setMode(listMode);
                        listView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        loadOrders(locateCheck.getText().toString(), typeCheck.getText().toString());
                    }
                    // The filter bar slides away in both cases, since filters do not apply to a
                    // search.
                    hideTopSelector();
                } else {
                    // Cancel restores the pull mode, the no-data text and the filter bar, then
                    // empties the field and puts back any cached rows. restoreCachedProjects acts
                    // only when rows were cached.
                    searchButton.setText("搜索");
                    searchMode = false;
                    listView.setMode(listMode);
                    showNoData();
                    showTopSelector();
                    clearSearch();
                    restoreCachedProjects();
                }
                break;
            case R.id.no_data_container:
                clearSearch();
                break;
            case R.id.error_reload:
                refreshOrders();
                break;
            case R.id.create:
                Intent i = new Intent(getActivity(), CreateProject.class);
                // Passes the progress titles without the "all" entry, so four items give a
                // three-element array. Nothing is passed unless at least one progress exists.
                if (typeItems != null && typeItems.size() > 1) {
                    String[] progresses = new String[typeItems.size() - 1];
                    for (int n = 1; n < typeItems.size(); n++) {
                        progresses[n - 1] = typeItems.get(n).getTitle();
                    }
                    i.putExtra("data", progresses);
                }
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                break;
            case R.id.back:
                ((HomeActivity) getActivity()).selectHomeTab();
                break;
            case R.id.help:
                // Does nothing when a help screen is already in the activity stack, so a second
                // one is not stacked on top.
                if (ActivityStack.getInstance().containsActivity(MerchantHelp.class))
                    return;
                startActivity(new Intent(getActivity(), MerchantHelp.class));
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                break;
            default:
                break;
        }
    }

    /**
     * True while the slide-in runs, so repeated calls do not restart it.
     */
    boolean topSelectorAnimating = false;

    private void showTopSelector() {
        // When the bar is not visible, a leftover flag or animation is reset so it cannot block
        // showing the bar.
        if (!topSelector.isShown()) {
            topSelectorAnimating = false;
            topSelector.clearAnimation();
        }
        if (topSelectorAnimating)
            return;
        TrendActions.slideInFromAbove(topSelector, getResources().getDimensionPixelSize(R.dimen.popwindow_item_height), new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                topSelectorAnimating = true;
                topSelector.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topSelector.clearAnimation();
                topSelectorAnimating = false;
            }
        });
    }

    /**
     * Set while the slide-out runs, so repeated hide calls return early.
     */
    private boolean popupAnimating = false;

    private void hideTopSelector() {
        if (popupAnimating)
            return;
        TrendActions.slideOutToAbove(topSelector, getResources().getDimensionPixelSize(R.dimen.popwindow_item_height), new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                popupAnimating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The bar is set to GONE after sliding out so it stops taking space.
                topSelector.clearAnimation();
                topSelector.setVisibility(View.GONE);
                popupAnimating = false;
            }
        });
    }

    /**
     * Sets only the text and icon of the shared empty-state view. Its visibility is handled
     * elsewhere.
     */
    private void showNoData() {
        noDataText.setText("没有数据");
        noDataText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_no_data, 0, 0);
    }

    /**
     * Puts the rows set aside by cacheCurrentProjects back into the adapter, then empties the
     * cache for the next search.
     */
    private void restoreCachedProjects() {
        if (cachedProjects != null && cachedProjects.size() != 0) {
            noDataText.setVisibility(View.GONE);
            adapter.getItems().clear();
            adapter.addAllItems(cachedProjects);
            cachedProjects.clear();
        }
    }

    /**
     * Switches the shared empty-state view to the search wording and icon.
     */
    private void showNoSearchResult() {
        noDataText.setText("没有搜索到相关合同");
        noDataText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_no_data, 0, 0);
    }

    /**
     * Copies the adapter's rows into the cache, then empties the adapter list directly.
     */
    private void cacheCurrentProjects() {
        cachedProjects.addAll(adapter.getItems());
        adapter.getItems().clear();
    }

}
