/*
 * Shows one withdrawal record passed in under the "data" extra as a FundData and submits it as a
 * cash withdrawal. showFundInfo displays the amount and current time, shows the bind-card button
 * only when is_binding is "0", then loadFundInfo re-reads the record by id and replaces fundData.
 * Confirm needs a bank on fundData and no submission in flight before submitCash posts the card
 * and amount; a reply of exactly "[1]" clears the settings cache and closes AccountDetailActivity
 * and this screen. A card bound through BindCardActivity is copied into fundData in
 * onActivityResult.
 */
package com.mivara.homemerchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import lib.net.http.request.callback.ResponseCallback;
import lib.net.http.exception.HttpResponse;
import lib.net.http.request.RequestParams;
import lib.net.http.request.ResponseInfo;
import lib.net.http.request.client.RequestTypes.HttpMethod;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.base.BaseApplication;
import com.mivara.homemerchant.data.ErrorData;
import com.mivara.homemerchant.data.FundData;
import com.mivara.homemerchant.manager.ActivityStack;
import com.mivara.homemerchant.util.DateTimeUtils;
import com.mivara.homemerchant.util.JsonUtils;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.widget.MessageToast;

import java.lang.reflect.Type;

public class CashActivity extends BaseActivity implements View.OnClickListener {
    public String tag = this.getClass().getSimpleName();
    /**
     * First the intent's copy, then replaced by the server reply in loadFundInfo and patched with
     * a newly bound card in onActivityResult; submitCash reads every field it sends from here.
     */
    private FundData fundData;
    private TextView titleView, cancelView, confirmView, timeView,
            moneyTagView, moneyView, unitView, info1View, info2View, info3View;
    private Button bindCardButton;
    private View loadView, errorView;
    /**
     * Set on confirm and cleared by both submitCash callbacks, so a second tap sends nothing until
     * the first request finishes.
     */
    private boolean submitting = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
            case R.id.cancel:
                finish();
                break;
            case R.id.confirm:
                // A null or blank bank blocks submission. If the record already claims a binding
                // ("1"), the network error toast is shown; otherwise the user is asked to bind a
                // card first.
                if (fundData.getBank() == null || fundData.getBank().trim().equals("")) {
                    if ("1".equals(fundData.getIs_binding())) {
                        new MessageToast(this, getResources().getString(R.string.network_error), Toast.LENGTH_LONG);
                    } else {
                        new MessageToast(this, getResources().getString(R.string.bind_first), Toast.LENGTH_LONG);
                    }
                    return;
                }
                if (submitting) {
                    return;
                }
                this.submitting = true;
                submitCash();
                break;
            case R.id.cash_bind_card:
                // Request code 25 is the one onActivityResult checks before copying the returned
                // card.
                startActivityForResult(new Intent(this, BindCardActivity.class), 25);
                this.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                break;
        }
    }

    /**
     * Sends the user's role and uid, the record id, the bound card's fields and withdraw_amount as
     * the charge amount, all taken from fundData at the moment of the call.
     */
    private void submitCash() {
        loadView.setVisibility(View.VISIBLE);
        String url = "https://api.example/apiv1/finance/create";
        RequestParams params = new RequestParams();
        params.add("incoming_role", App.settings.getRoleId());
        params.add("incoming_uid", App.settings.getUid());
        params.add("invoice_id", fundData.getId());
        params.add("bank", fundData.getBank_id());
        params.add("account_number", fundData.getAccount_number());
        params.add("realname", fundData.getRealname());
        params.add("subbranch", fundData.getSubbranch());
        params.add("charge_amount", fundData.getWithdraw_amount());
        BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, url, params, new ResponseCallback<String>() {
            @Override
            public void onResponse(ResponseInfo<String> result) {
                loadView.setVisibility(View.GONE);
                submitting = false;
                // Only the exact body "[1]" counts as success. Any other reply shows the failure
                // toast and keeps the screen open, and submitting is already cleared so the user
                // can retry.
                if (result.result.equals("[1]")) {
                    new MessageToast(CashActivity.this, getResources().getString(R.string.drawings_success), Toast.LENGTH_LONG);
                    // Clears the cache and closes the account detail screen held in ActivityStack
                    // before this one finishes.
                    App.settings.clearCache();
                    ActivityStack.getInstance().finishActivity(AccountDetailActivity.class);
                    CashActivity.this.finish();
                } else {
                    new MessageToast(CashActivity.this, getResources().getString(R.string.drawings_failed), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onError(HttpResponse error, String message) {
                loadView.setVisibility(View.GONE);
                submitting = false;
                if (message == null || message.contains("java.net.UnknownHostException") || message.contains("timed out")) {
                    new MessageToast(CashActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                } else {
                    Gson parser = new Gson();
                    Type datathrowableType = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData errordata = parser.fromJson(
                                error.getErrorBody(), datathrowableType);
                        new MessageToast(CashActivity.this, errordata.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(CashActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                }
            }
        });
    }

    private void showFundInfo() {
        // Expects the caller to have put a FundData under "data"; the next lines read it straight
        // away.
        fundData = (FundData) this.getIntent().getSerializableExtra("data");
        moneyView.setText(fundData.getReview_amount());
        timeView.setText(DateTimeUtils.nowDateTime());
        // A null is_binding, or any value other than "0", hides the bind-card button.
        if (fundData.getIs_binding() != null && fundData.getIs_binding().equals("0")) {
            bindCardButton.setVisibility(View.VISIBLE);
        } else {
            bindCardButton.setVisibility(View.GONE);
        }
        // Must run after the intent read, because the request uses fundData's id.
        loadFundInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cash_activity);
        initViews();
        showFundInfo();
    }

    private void initViews() {
        cancelView = (TextView) findViewById(R.id.cancel);
        titleView = (TextView) findViewById(R.id.title);
        confirmView = (TextView) findViewById(R.id.confirm);

        loadView = findViewById(R.id.load);
        errorView = findViewById(R.id.error);

        timeView = (TextView) findViewById(R.id.cash_time);
        moneyTagView = (TextView) findViewById(R.id.cash_money_tag);
        moneyView = (TextView) findViewById(R.id.cash_money);
        unitView = (TextView) findViewById(R.id.cash_unit);
        info1View = (TextView) findViewById(R.id.cash_info1);
        info2View = (TextView) findViewById(R.id.cash_info2);
        info3View = (TextView) findViewById(R.id.cash_info3);

        bindCardButton = (Button) findViewById(R.id.cash_bind_card);

        TextStyleUtils.applyAltFont(cancelView, titleView, confirmView,
                moneyTagView, moneyView, timeView,
                info1View, info2View, info3View, unitView, bindCardButton);

        titleView.setText(R.string.title_cash);
        titleView.setVisibility(View.VISIBLE);
        cancelView.setVisibility(View.VISIBLE);
        confirmView.setVisibility(View.VISIBLE);

        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        bindCardButton.setOnClickListener(this);
    }

    /**
     * Re-reads the record by id; the overlay is hidden by both callbacks.
     */
    private void loadFundInfo() {
        loadView.setVisibility(View.VISIBLE);

        RequestParams params = new RequestParams();
        String url = "https://api.example/apiv1/pay/read";
        params.add("id", fundData.getId());
        BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, url, params, new ResponseCallback<String>() {
            @Override
            public void onResponse(ResponseInfo<String> result) {
                loadView.setVisibility(View.GONE);
                Type listType = new TypeToken<FundData>() {
                }.getType();
                try {
                    // Replaces fundData wholesale but does not rewrite the amount or time views
                    // set from the intent copy. If parsing throws, the assignment does not happen
                    // and the intent copy stays in use.
                    fundData = JsonUtils.fromJson(result.result, listType);
                } catch (Exception e) {
                    e.printStackTrace();
                    new MessageToast(CashActivity.this, getResources().getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onError(HttpResponse error, String message) {
                loadView.setVisibility(View.GONE);
                if (message == null || message.contains("java.net.UnknownHostException") || message.contains("timed out")) {
                    new MessageToast(CashActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                } else {
                    Gson parser = new Gson();
                    Type datathrowableType = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData errordata = parser.fromJson(
                                error.getErrorBody(), datathrowableType);
                        new MessageToast(CashActivity.this, errordata.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(CashActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // BindCardActivity attaches data only on a successful bind; a back-out returns no intent,
        // so this branch is skipped and the button stays.
        if (requestCode == 25 && data != null) {
            bindCardButton.setVisibility(View.GONE);
            // Indexes follow the order in which BindCardActivity.bindCard builds the array: bank
            // id, subbranch, account number, real name, bank title.
            String[] data2 = data.getStringArrayExtra("data");
            fundData.setBank_id(data2[0]);
            fundData.setSubbranch(data2[1]);
            fundData.setAccount_number(data2[2]);
            fundData.setRealname(data2[3]);
            fundData.setBank(data2[4]);
            // Marks the record bound, and the bank set above lets the next confirm pass the bank
            // check.
            fundData.setIs_binding("1");
        }
    }
}
