/*
 * Shows the invoices of one order in a swipe-refreshable list and lets the user switch orders
 * through a popup filter. On start it reads company, order type and order number from the intent
 * and requests the company's order list. It then picks the entry whose order number matches and
 * passes it to onFilterSelected, which stores that order's fields and loads its invoices; choosing
 * in the popup takes the same path. The invoice response picks a current invoice and builds
 * projectData from it plus the stored order fields, and getProjectData returns it. The order list
 * is cached in settings so a failed request can still fill the popup, and finishOrder posts
 * completion and shows a dialog whose dismissal reloads the invoices.
 */
package com.mivara.homemerchant.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import lib.net.http.exception.HttpResponse;
import lib.net.http.request.RequestParams;
import lib.net.http.request.ResponseInfo;
import lib.net.http.request.callback.ResponseCallback;
import lib.net.http.request.client.RequestTypes.HttpMethod;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.adapter.DecorateOrderAdapter;
import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.base.BaseApplication;
import com.mivara.homemerchant.data.DefData;
import com.mivara.homemerchant.data.ErrorData;
import com.mivara.homemerchant.data.ProjectData;
import com.mivara.homemerchant.util.AppUtil;
import com.mivara.homemerchant.util.DateTimeUtils;
import com.mivara.homemerchant.util.JsonUtil;
import com.mivara.homemerchant.util.JsonUtils;
import com.mivara.homemerchant.util.PayDialogs;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.widget.DividerItemDecoration;
import com.mivara.homemerchant.widget.FilterPopupWindow;
import com.mivara.homemerchant.widget.MessageToast;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own listener for swipe refresh, clicks, popup dismissal and filter selection, so
 * every callback reads and writes the shared fields below.
 */
public class DecorateOrderActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, PopupWindow.OnDismissListener, FilterPopupWindow.FilterPopupListener {
    private ImageButton backButton;
    private TextView titleView;
    private LinearLayout topSelector;
    private CheckBox numberCheckBox;
    private LinearLayout loadView;
    private LinearLayout errorView;
    private Button reloadButton;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private DecorateOrderAdapter adapter;
    /**
     * True only from a pull-to-refresh until its invoice request ends; while true, loadInvoices
     * does not raise the full loading overlay, so the swipe spinner is the only indicator.
     */
    private boolean loading;
    private FilterPopupWindow titlePopup;
    /**
     * Order entries for the popup; replaced by each order-list response or by the cached copy, and
     * it can become null if a response parses to null.
     */
    private ArrayList<DefData> defList = new ArrayList<>();
    /**
     * Decimal text of the matched entry's getPosition(); onParsed parses it back as an index into
     * defList and the popup gets it as its first selection. It stays null until an entry matches.
     */
    private String position;
    private String uid;
    private String orderId;
    private String username;
    private String orderUniqid;
    /**
     * Index of the invoice that fillProjectData reads; reset to 0 on every invoice response before
     * the "-1" search.
     */
    private int selectedIndex;
    private int progressId;
    private ProjectData projectData;
    /**
     * Filter values from the intent; loadOrders sends them only when both are non-null.
     */
    private String companyUid;
    private String orderType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decorate_order);
        // initViews must run first, because readIntentExtras writes into numberCheckBox and starts
        // a request that shows loadView.
        initViews();
        readIntentExtras();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Requests the order list again only when both extras are empty or absent; when either one
        // has a value nothing reloads here.
        if (TextUtils.isEmpty(companyUid) && TextUtils.isEmpty(orderType)) {
            loadOrders(companyUid, orderType);
        }
    }

    /**
     * Builds projectData from the invoice at selectedIndex plus the order fields set by
     * onFilterSelected, so those fields must be set before invoices load. An empty list leaves
     * projectData as it was. This runs inside parseResponse's try block, so a non-numeric
     * progress_id or charge_amount is caught there and the list is still returned.
     */
    private void fillProjectData(ArrayList<ProjectData> invoices) {
        if (0 != invoices.size()) {
            ProjectData pd = invoices.get(selectedIndex);
            progressId = Integer.parseInt(pd.getProgress_id());
            projectData = new ProjectData();
            projectData.setUsername(username);
            projectData.setId(orderId);
            projectData.setUid(uid);
            projectData.setOrder_uniqid(orderUniqid);
            projectData.setProgress_id(pd.getProgress_id());
            projectData.setStatus(pd.getStatus());
            projectData.setAuto_complete_time(pd.getAuto_complete_time());
            if (progressId == 1) { // 首期款,计算初期款和定金
                // Splits the first-stage charge into two thirds and one third: a charge_amount of
                // "300" gives formatDouble(200.0) as init_fee and formatDouble(100.0) as
                // deposit_fee.
                projectData.setInit_fee(AppUtil.formatDouble(Double.parseDouble(pd.getCharge_amount()) * 2.0 / 3));
                projectData.setDeposit_fee(AppUtil.formatDouble(Double.parseDouble(pd.getCharge_amount()) * 1.0 / 3));
            }
            projectData.setProgress_name(pd.getTitle());
            // Stores 99% of the charge unformatted through String.valueOf: "300" becomes "297.0",
            // "100" becomes "99.0".
            projectData.setPayment_availible(String.valueOf(Double.parseDouble(pd.getCharge_amount()) * 0.99));
            // All four stage fee fields get the same raw charge_amount text.
            projectData.setProgress_fee1(pd.getCharge_amount());
            projectData.setProgress_fee2(pd.getCharge_amount());
            projectData.setProgress_fee3(pd.getCharge_amount());
            projectData.setProgress_fee4(pd.getCharge_amount());
        }
    }

    private void readIntentExtras() {
        // loadOrders matches the orderUniqid field rather than a parameter, so it must be read
        // before the call at the end of this method.
        companyUid = getIntent().getStringExtra("company_uid");
        orderType = getIntent().getStringExtra("order_type");
        orderUniqid = getIntent().getStringExtra("order_uniqid");
        numberCheckBox.setText(orderUniqid);
        loadOrders(companyUid, orderType);
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title);
        topSelector = (LinearLayout) findViewById(R.id.top_selector);
        numberCheckBox = (CheckBox) findViewById(R.id.decorate_order_number_cb);
        loadView = (LinearLayout) findViewById(R.id.load);
        errorView = (LinearLayout) findViewById(R.id.error);
        reloadButton = (Button) findViewById(R.id.error_reload);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.order_recycler_view);
        refreshLayout.setColorSchemeResources(R.color.orange1, R.color.orange2, R.color.orange1, R.color.orange2);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // add divider
        recyclerView.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation()));
        recyclerView.setHasFixedSize(false);
        adapter = new DecorateOrderAdapter(this);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        // Both overrides only forward to super and add no behaviour.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        // Role id "2" gets one title and any other role the other; getRoleId() must not return
        // null here.
        if (App.settings.getRoleId().equals("2")) {
            titleView.setText("设计账单");
        } else {
            titleView.setText("装修账单");
        }

        backButton.setOnClickListener(this);
        topSelector.setOnClickListener(this);
        numberCheckBox.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        TextStyleUtils.applyAltFont(new TextView[]{titleView, numberCheckBox});
    }

    private void loadInvoices(String orderUniqid) {
        // A pull-to-refresh already shows the swipe spinner, so the overlay is only raised for
        // other loads.
        if (!loading && !loadView.isShown()) {
            loadView.setVisibility(View.VISIBLE);
        }
        errorView.setVisibility(View.GONE);
        RequestParams params = new RequestParams();
        params.add("order_id", orderUniqid);
        BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST,
                "https://merchant.example/apiv1/order/order-invoices", params, new ResponseCallback<String>() {
                    @Override
                    public void onError(HttpResponse responseInfo, String msg) {
                        // Every error path clears both indicators and the loading flag, so the
                        // next load shows its overlay again.
                        errorView.setVisibility(View.VISIBLE);
                        loadView.setVisibility(View.GONE);
                        loading = false;
                        refreshLayout.setRefreshing(false);
                        // A null message, an unknown host or a timeout counts as a connection
                        // failure; any other error has its body parsed as ErrorData and its
                        // message shown.
                        if (null == msg || msg.contains("java.net.UnknownHostException") || msg.contains("timed out")) {
                            new MessageToast(DecorateOrderActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                            refreshLayout.setRefreshing(false);
                        }
                        else {
                            Gson jsonParser = new Gson();
                            Type type = new TypeToken<ErrorData>() {
                            }.getType();
                            try {
                                ErrorData errorData = jsonParser.fromJson(responseInfo.getErrorBody(), type);
                                new MessageToast(DecorateOrderActivity.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(DecorateOrderActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                            }
                        }
                    }

                    @Override
                    public Object parseResponse(ResponseInfo<String> responseInfo) {
                        Type type = new TypeToken<ArrayList<ProjectData>>() {
                        }.getType();
                        ArrayList<ProjectData> decorateInfos = null;
                        try {
                            decorateInfos = (ArrayList<ProjectData>) JsonUtils.fromJson(responseInfo.result, type);
                            if (null != decorateInfos) {
                                // Reset before the search so a selection from an earlier response
                                // never carries over.
                                selectedIndex = 0;
                                for (int i = 0; i < decorateInfos.size(); i++) {
                                    // The first invoice with status "-1" becomes selectedIndex. If
                                    // none matches, selectedIndex is 0.
                                    if (decorateInfos.get(i).getStatus().equals("-1")) {
                                        selectedIndex = i;
                                        break;
                                    }
                                }
                                // Called only after selectedIndex is fixed, since fillProjectData
                                // reads that invoice.
                                fillProjectData(decorateInfos);
                                return decorateInfos;
                            }
                        } catch (Exception e) {
                            // A null status in any entry or a bad payload ends up here; the list
                            // is still returned if it was already parsed.
                            e.printStackTrace();
                        }
                        return decorateInfos;
                    }

                    @Override
                    public void onParsed(Object decorateInfos) {
                        loadView.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        loading = false;
                        // A null result leaves the current rows in place; a list fully replaces
                        // them, so repeated loads never duplicate rows.
                        if (null != decorateInfos) {
                            adapter.getItems().clear();
                            adapter.addAllItems((ArrayList<ProjectData>) decorateInfos);
                        }
                    }

                });
    }

    /**
     * Restores the cached order list written by loadOrders. With no cache or an empty one it
     * returns 2 and leaves loadView visible; otherwise it copies the list into defList, hides the
     * error and loading views and returns 0.
     */
    private int loadOrderTitles() {
        loadView.setVisibility(View.VISIBLE);
        boolean noRequest = true;
        Type defType = new TypeToken<ArrayList<DefData>>() {
        }.getType();
        ArrayList<DefData> defData = (ArrayList<DefData>) App.settings.getUserObject("https://jia.mivara.com/apiv1/order/company-orders_list_title", defType);
        if (null != defData && defData.size() > 0) {
            noRequest = false;
        }
        if (noRequest) {
            return 2;
        } else {
            defList = defData;
            errorView.setVisibility(View.GONE);
            loadView.setVisibility(View.GONE);
            return 0;
        }
    }

    private void showTitlePopup() {
        // Built on the first open and reused after that; with no matched position it opens with -1
        // as its selection.
        if (titlePopup == null) {
            titlePopup = new FilterPopupWindow(this, numberCheckBox, this, this, defList, null == position ? -1 : Integer.parseInt(position), true);
        }
        titlePopup.showAtAnchor(numberCheckBox);
    }

    /**
     * Posts the role, user id and order number. A non-empty answer shows the finish dialog with
     * the auto_complete_time it carries, and an empty answer shows a failure toast.
     */
    public void finishOrder(final String orderUniqid) {
        loadView.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.add("roleid", App.settings.getRoleId());
        params.add("uid", App.settings.getUid());
        params.add("order_id", orderUniqid);
        BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST,
                "https://merchant.example/apiv1/order/finishorder", params, new ResponseCallback<String>() {
                    @Override
                    public void onError(HttpResponse responseInfo, String msg) {
                        loadView.setVisibility(View.GONE);
                        if (null == msg || msg.contains("java.net.UnknownHostException") || msg.contains("timed out")) {
                            new MessageToast(DecorateOrderActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                        }
                        else {
                            Gson jsonParser = new Gson();
                            Type type = new TypeToken<ErrorData>() {
                            }.getType();
                            try {
                                ErrorData errorData = jsonParser.fromJson(responseInfo.getErrorBody(), type);
                                new MessageToast(DecorateOrderActivity.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(DecorateOrderActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                            }
                        }
                    }

                    @Override
                    public void onResponse(ResponseInfo<String> responseInfo) {
                        loadView.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(responseInfo.result)) {
                            String time = null;
                            try {
                                JSONObject jsonObject = new JSONObject(responseInfo.result);
                                time = JsonUtil.getString(jsonObject, "auto_complete_time");
                            } catch (JSONException e) {
                                // Bad JSON leaves time null, and the dialog is still shown.
                                e.printStackTrace();
                            }
                            // reload is true, so closing the dialog reloads the invoices of the
                            // order shown in numberCheckBox.
                            showFinishDialog(time, true);
                        }
                        else {
                            new MessageToast(DecorateOrderActivity.this, getResources().getString(R.string.drawings_failed), Toast.LENGTH_LONG);
                        }
                    }
                });
    }

    /**
     * Null until an invoice response with at least one entry builds it; later non-empty responses
     * replace it and empty ones keep the previous value.
     */
    public ProjectData getProjectData() {
        return projectData;
    }

    @SuppressWarnings("unchecked")
    public void loadOrders(String companyUid, String orderType) {
        loadView.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        if (null != companyUid && null != orderType) {
            params.add("company_uid", companyUid);
            params.add("order_type", orderType);
        }

        BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST,
                "https://merchant.example/apiv1/order/company-orders", params, new ResponseCallback<String>() {
                    @Override
                    public void onError(HttpResponse responseInfo, String msg) {
                        // Restores the cached list so the popup still has entries after a failure;
                        // the next line hides loadView whatever loadOrderTitles left.
                        loadOrderTitles();
                        errorView.setVisibility(View.VISIBLE);
                        loadView.setVisibility(View.GONE);
                        if (null == msg || msg.contains("java.net.UnknownHostException") || msg.contains("timed out")) {
                            new MessageToast(DecorateOrderActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                        }
                        else {
                            Gson jsonParser = new Gson();
                            Type type = new TypeToken<ErrorData>() {
                            }.getType();
                            try {
                                ErrorData errorData = jsonParser.fromJson(responseInfo.getErrorBody(), type);
                                new MessageToast(DecorateOrderActivity.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(DecorateOrderActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                            }
                        }
                    }

                    @Override
                    public Object parseResponse(ResponseInfo<String> responseInfo) {
                        Type type = new TypeToken<ArrayList<DefData>>() {
                        }.getType();
                        try {
                            defList = (ArrayList<DefData>) JsonUtils.fromJson(responseInfo.result, type);
                            // The first entry whose order number equals orderUniqid wins. If none
                            // matches, position keeps its earlier value. A null list or a null
                            // order number in an entry throws, is caught below, and skips the
                            // cache save.
                            for (int i = 0; i < defList.size(); i++) {
                                if (defList.get(i).getOrder_uniqid().equals(orderUniqid)) {
                                    position = String.valueOf(defList.get(i).getPosition());
                                    break;
                                }
                            }
                            // list cache
                            Type defType = new TypeToken<ArrayList<DefData>>() {
                            }.getType();
                            // Saved under the same key that loadOrderTitles reads back.
                            App.settings.saveUserObject("https://jia.mivara.com/apiv1/order/company-orders_list_title", defList, defType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return defList;
                    }

                    @Override
                    public void onParsed(Object result1) {
                        // Selecting the entry at position sets the order fields and loads its
                        // invoices. An answer that gave no list selects nothing.
                        if (null == position || null == defList) {
                            loadView.setVisibility(View.GONE);
                            return;
                        }
                        // Example: if the matched entry's getPosition() is 3, position is "3" and
                        // defList.get(3) is selected. loadView stays up until that order's invoice
                        // request ends.
                        onFilterSelected(defList.get(Integer.parseInt(position)));
                    }
                });
    }

    /**
     * Shows a one-button dialog announcing the order's auto-completion date. Confirming marks
     * detail screens for refresh; when reload is true, dismissal reloads the invoices.
     */
    public void showFinishDialog(String autoCompleteTime, final boolean reload) {
        final PayDialogs.PositionedDialog alertDialog = new PayDialogs.PositionedDialog(this, R.layout.alert_one_button_html);
        View dialogContent = alertDialog.findViewById(R.id.dialog_content);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dialogContent.getLayoutParams();
        // The dialog content is the screen width minus 56dp.
        params.width = App.screenWidth - AppUtil.dpToPx(this, 56.0F);
        dialogContent.setLayoutParams(params);
        Button alertConfirm = (Button) alertDialog.findViewById(R.id.alert_confirm);
        TextView text = (TextView) alertDialog.findViewById(R.id.alert_title);
        TextStyleUtils.applyAltFont(new TextView[]{alertConfirm, text});
        String date = "";
        // An invalid time leaves the date blank, so the message is shown without a date.
        if (!DateTimeUtils.isInvalidDateTime(autoCompleteTime)) {
            date = DateTimeUtils.toChineseDate(autoCompleteTime);
        }
        // The date is wrapped in an orange font tag and passed with a double line break into the
        // finish_order string, which Html.fromHtml then renders.
        String btime = "<font color=\"" + "#ff6300" + "\">" + date + "</font>";
        text.setText(Html.fromHtml(getResources().getString(R.string.finish_order, btime, "<br><br>")));
        alertConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the refresh before dismissing, so it is recorded before the dismissal
                // reload starts.
                App.settings.markDetailRefresh();
                alertDialog.dismiss();
            }
        });

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (reload) {
                    loadInvoices(numberCheckBox.getText().toString());
                }
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.showAtPosition(0, 0);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override // implement onRefresh
    public void onRefresh() {
        // Set before the request so loadInvoices skips the overlay; the order number comes from
        // the checkbox text, which readIntentExtras and onFilterSelected keep current.
        loading = true;
        loadInvoices(numberCheckBox.getText().toString());
    }

    // popup filter
    @Override
    public void onFilterSelected(DefData defData) {
        // These fields are what fillProjectData copies into projectData, so they must be set
        // before the invoice response arrives, as they are here.
        uid = defData.getUid();
        orderId = defData.getId();
        username = defData.getUsername();
        orderUniqid = defData.getOrder_uniqid();
        // The checkbox text is also the order number that refresh, reload and the finish dialog
        // use.
        numberCheckBox.setText(orderUniqid);
        loadInvoices(orderUniqid);

    }

    @Override // PopupWindow dismiss
    public void onDismiss() {
        // Unchecks the selector whenever the popup closes, however it was closed.
        numberCheckBox.setChecked(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.top_selector:
                // Tapping the row toggles the checkbox and then falls through to open the popup;
                // tapping the checkbox itself only opens it.
                numberCheckBox.setChecked(!numberCheckBox.isChecked());
            case R.id.decorate_order_number_cb:
                showTitlePopup();
                break;
            case R.id.error_reload:
                // Retries the invoice request for the order shown in the checkbox.
                loadInvoices(numberCheckBox.getText().toString());
                break;
        }
    }
}
