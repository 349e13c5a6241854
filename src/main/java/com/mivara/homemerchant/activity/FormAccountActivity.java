/*
 * Runs the screen where a merchant asks a customer to pay for a project order. When the intent
 * carries a ProjectData under "data", that project is shown as fixed. Otherwise loadOrderList
 * fetches the payable orders and fills projectNames and projectMap, and the user picks one from a
 * drop-down, which sets selectedProject and the fee and hint texts. Tapping send runs sendBill,
 * which takes one of two branches depending on whether projectData is null. The pay/create
 * response yields a pay id that loadPayInfo reads back, and showSuccessDialog then opens
 * AccountDetailActivity and closes this screen.
 */
package com.mivara.homemerchant.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import lib.net.http.request.RequestParams;
import lib.net.http.request.callback.ResponseCallback;
import lib.net.http.exception.HttpResponse;
import lib.net.http.request.ResponseInfo;
import lib.net.http.request.client.RequestTypes.HttpMethod;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.base.BaseApplication;
import com.mivara.homemerchant.data.ErrorData;
import com.mivara.homemerchant.data.FundData;
import com.mivara.homemerchant.data.ProjectData;
import com.mivara.homemerchant.util.AppUtil;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.util.JsonUtils;
import com.mivara.homemerchant.widget.MessageToast;
import com.mivara.homemerchant.widget.DropDownPopupWindow;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述: 结款请求
 */
public class FormAccountActivity extends BaseActivity implements View.OnClickListener {
    public String tag = getClass().getSimpleName();

    private ImageButton backButton;

    private TextView titleView;
    private TextView sendView;
    private View loadView;
    private View errorView;
    private View hintArea;
    private TextView hintText;

    /**
     * form1Box shows the chosen project's label and opens the picker, form2Box shows the fee text
     * that also gates sending, and form21Box shows the progress name.
     */
    private CheckBox form1Box;
    private CheckBox form2Box;
    private CheckBox form21Box;
    private EditText messageEdit;

    /**
     * Set only from the "data" intent extra. When it is non-null, sendBill uses its fixed-project
     * branch and selectedProject is not read.
     */
    private ProjectData projectData;
    /**
     * Set only by the picker's item-selected callback and read by sendBill's picker branch, so in
     * picker mode a project must be chosen before sending.
     */
    private ProjectData selectedProject;
    /**
     * Created on the first entry received and appended to on each order-list response. It stays
     * null when the server returns no entries, and onError uses that null to decide whether to
     * reset the form.
     */
    private ArrayList<ProjectData> projectList;

    private DropDownPopupWindow projectPicker;

    /**
     * Each label has the form "<username>的家-<order_uniqid>" and is also the key into projectMap.
     * If two projects share a label, both appear in this list but the map keeps only the later
     * one.
     */
    private ArrayList<String> projectNames = new ArrayList<>();
    private Map<String,ProjectData> projectMap = new HashMap<>();


    /**
     * Splits the amount 75/25 as floats, so "1000" gives "750.0元+250.0元". A value that is not
     * numeric throws NumberFormatException out of Float.valueOf.
     */
    private String splitFee(String money){
        float freeNum = Float.valueOf(money);
        return String.valueOf(0.75f*freeNum)+"元+"+String.valueOf(0.25f*freeNum)+"元";
    }

    /**
     * Fills the fee and hint texts for the fixed project. progress_id must parse as an int, or
     * Integer.valueOf throws.
     */
    private void showProjectInfo(){

        if (projectData!=null  ){

            String projectName = projectData.getProgress_name();
            int projectPro = Integer.valueOf(projectData.getProgress_id());

            form21Box.setText(projectName);

            // Progress 1 shows the initial fee plus the deposit, and 2 to 5 show progress_fee1 to
            // progress_fee4. Any other id leaves form2Box's text unchanged.
            switch (projectPro){
                case 1:
                    form2Box.setText(projectData.getInit_fee()+"元"+"+"+projectData.getDeposit_fee()+"元");
                    break;
                case 2:
                    form2Box.setText(AppUtil.formatString(projectData.getProgress_fee1())+"元"  );
                    break;
                case 3:
                    form2Box.setText(AppUtil.formatString(projectData.getProgress_fee2())+"元"  );
                    break;
                case 4:
                    form2Box.setText(AppUtil.formatString(projectData.getProgress_fee3())+"元"  );
                    break;
                case 5:
                    form2Box.setText(AppUtil.formatString(projectData.getProgress_fee4())+"元"  );
                    break;
            }

            // The hint shows payment_availible to two decimals, so "1234.5" becomes "1234.50".
            DecimalFormat df = new DecimalFormat("######0.00");
            String billhint  = String.format(getString(R.string.hint_send_bill ),df.format(Double.valueOf(projectData.getPayment_availible())));
            hintText.setText(billhint);

        }
    }


    /**
     * Only the index i is read. The other arguments don't affect the entry, which is the same
     * label added to projectNames and used as the projectMap key.
     */
    private void addProjectEntry(String p_stream, String p_invoice_status, String fund, int i) {

        projectNames.add(projectList.get(i).getUsername()+"的家-"+projectList.get(i).getOrder_uniqid());
        projectMap.put(projectList.get(i).getUsername()+"的家-"+projectList.get(i).getOrder_uniqid(),projectList.get(i));

    }

    /**
     * Chooses the mode. Without the extra, the list is loaded from the server. With it, the loader
     * is hidden, the drawables on all three boxes are cleared, and the fixed project's texts are
     * filled in at once.
     */
    private void initData() {
        if (getIntent().getSerializableExtra("data") == null) {
            this.loadOrderList();
        } else {
            loadView.setVisibility(View.GONE);
            this.projectData = (ProjectData) getIntent().getSerializableExtra("data");


            form1Box.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            form2Box.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            form21Box.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);


            form1Box.setText(projectData.getUsername()+"的家-"+projectData.getOrder_uniqid());
            showProjectInfo();
        }
    }

    /**
     * Must run after setContentView, since every field here comes from findViewById, and before
     * initData, which writes into these views. Only back, send and form1Box get this activity as
     * their click listener.
     */
    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title);
        sendView = (TextView) findViewById(R.id.send);
        loadView = findViewById(R.id.load);
        errorView = findViewById(R.id.error);
        hintArea = findViewById(R.id.hint_area_rl);
        hintText = (TextView) findViewById(R.id.hint_text);
        form1Box = (CheckBox) findViewById(R.id.form_1_box);
        form2Box = (CheckBox) findViewById(R.id.form_2_box);
        form21Box = (CheckBox) findViewById(R.id.form_21_box);
        messageEdit = (EditText) findViewById(R.id.form_3_ed);

        TextStyleUtils.applyAltFont(new TextView[]{titleView, sendView, hintText});

        titleView.setText(R.string.title_account);
        titleView.setVisibility(View.VISIBLE);
        sendView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(this);
        sendView.setOnClickListener(this);
        form1Box.setOnClickListener(this);
    }

    /**
     * Requests the orders that can still be billed for the current role and uid. The response is
     * parsed into a ProjectData wrapper whose total_nums and data array hold the orders.
     */
    private void loadOrderList() {


        RequestParams params = new RequestParams();

        params.add("can_request_pay", "1");
        params.add("roleid", App.settings.getRoleId());
        params.add("company_uid", App.settings.getUid());

        BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST,  "https://api.merchant.example/apiv1/order/list", params, new ResponseCallback<String>() {
            @Override
            public void onResponse(ResponseInfo<String> response) {

                TypeToken<ProjectData> jsonType = new TypeToken<ProjectData>() {
                };
                java.lang.reflect.Type type = jsonType.getType();

                // Clears the fee, progress and hint areas before parsing, so a reload never shows
                // details of an earlier selection.
                loadView.setVisibility(View.GONE);
                form2Box.setText("");
                form21Box.setText("");
                hintArea.setVisibility(View.GONE);

                try {

                    ProjectData  data = (ProjectData) JsonUtils.fromJson(response.result,  type);
                    // When total_nums is positive but the data array is null or empty, no entries
                    // are added and only the load_all toast is shown.
                    if (data.getTotal_nums()>0){
                        if (data.data!=null && data.data.length>0){
                            for (int i = 0;i < data.data.length;i++){
                                if (projectList == null){
                                    projectList = new ArrayList<>();
                                }
                                projectList.add(data.data[i]);
                            }
                        }else {
                            new MessageToast(FormAccountActivity.this, getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
                        }
                    }

                    // The labels are rebuilt from the whole accumulated projectList, not just this
                    // response, which is why both collections are cleared first.
                    if (projectList != null && (Integer.valueOf(projectList.size()) > 0)) {
                        projectNames.clear();
                        projectMap.clear();
                        for (int i = 0; i < projectList.size(); ++i) {
                            String p_stream = projectList.get(i).getP_stream();
                            String p_invoice_status = projectList.get(i).getP_invoice_status();
                            String fund = projectList.get(i).getPayment_price();
                            addProjectEntry(p_stream, p_invoice_status, fund, i);
                        }
                    }

                    // The arrow drawable on form1Box is added only in picker mode; fixed mode
                    // clears it in initData.
                    form1Box.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.quotation_time_right_bg, 0);
                    form2Box.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    form21Box.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                    // With no labels, form1Box is made unclickable, so the picker can never open
                    // on an empty list.
                    if (projectNames.size()>0){
                        form1Box.setText("请选择");
                    }else {
                        form1Box.setText("当前无项目需要结算");
                        form1Box.setClickable(false);
                    }


                } catch (Exception e) {
                    // Any exception lands here, including a null parse result or an unreadable
                    // body, and leaves the form in its no-project state.
                    form1Box.setText("当前无项目需要结算");
                    form1Box.setClickable(false);


                    e.printStackTrace();
                    new MessageToast(FormAccountActivity.this, getResources().getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onError(HttpResponse error, String msg) {
                loadView.setVisibility(View.GONE);
                // The form is reset only when no list has loaded yet, so a failed reload keeps the
                // earlier entries selectable.
                if (projectList == null) {
                    form1Box.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.quotation_time_right_bg, 0);
                    form2Box.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    form21Box.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    if (projectNames.size()>0){
                        form1Box.setText("请选择");
                    }else {
                        form1Box.setText("当前无项目需要结算");
                        form1Box.setClickable(false);
                    }
                    form2Box.setText("");
                    form21Box.setText("");
                    hintArea.setVisibility(View.GONE);
                }
                // A null message, an unknown host or a timeout counts as a connection failure. Any
                // other message gets the generic service-error toast.
                if (msg == null || msg.contains("java.net.UnknownHostException") || msg.contains("timed out"))
                    new MessageToast(FormAccountActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                else new MessageToast(FormAccountActivity.this, getResources().getString(R.string.failed_service_error), Toast.LENGTH_LONG);
            }
        });
    }


    /**
     * Puts the form into its no-project state: the fixed label, form1Box not clickable, empty fee
     * and progress texts, and the hint hidden.
     */
    private void showNoProject() {
        form1Box.setText("当前无项目需要结算");
        form1Box.setClickable(false);
        form2Box.setText("");
        form21Box.setText("");
        hintArea.setVisibility(View.GONE);
    }


    /**
     * Reads one pay record by id. On success the parsed FundData goes to showSuccessDialog, so the
     * success dialog appears only after this second request returns.
     */
    private void loadPayInfo(String payId){
        // App.settings is notified before the request is sent, whether or not the read succeeds.
        App.settings.markReadFlag();
        loadView.setVisibility(View.VISIBLE);

        RequestParams params = new RequestParams();

        params.add("id", payId);

        BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST,  "https://api.merchant.example/apiv1/pay/read", params, new ResponseCallback<String>() {
            @Override
            public void onResponse(ResponseInfo<String> response) {
                loadView.setVisibility(View.GONE);
                TypeToken<FundData> jsonType = new TypeToken<FundData>() {
                };
                java.lang.reflect.Type type = jsonType.getType();

                try {
                    FundData data = (FundData) JsonUtils.fromJson(response.result,  type);

                    showSuccessDialog(data);

                } catch (Exception e) {
                    e.printStackTrace();
                    new MessageToast(FormAccountActivity.this, getResources().getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onError(HttpResponse error, String msg) {
                loadView.setVisibility(View.GONE);
                if (msg == null || msg.contains("java.net.UnknownHostException") || msg.contains("timed out"))
                    new MessageToast(FormAccountActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                else {

                    // For non-connection errors, the error body is parsed as ErrorData and its
                    // message is shown. If the body can't be parsed or has no error object, the
                    // exception is caught and a generic JSON-error toast is shown instead.
                    Gson gson = new Gson();
                    TypeToken<ErrorData> jsonType = new TypeToken<ErrorData>(){};
                    java.lang.reflect.Type type = jsonType.getType();
                    try {
                        ErrorData data = (ErrorData) gson.fromJson(error.getErrorBody(), type);
                        new MessageToast(FormAccountActivity.this, data.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(FormAccountActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }

                }
            }
        });
    }


    /**
     * Both branches POST to pay/create with the message text. The fixed-project branch sends no
     * amounts or progress id and reads the reply as a JSON string array. The picker branch sends
     * payment_price as both charge and paid amount, plus progress_id.
     */
    private void sendBill() {


        if (projectData!=null) {

            loadView.setVisibility(View.VISIBLE);

            RequestParams params = new RequestParams();

            params.add("order_id", projectData.getOrder_uniqid());
            params.add("incoming_role", App.settings.getRoleId());
            params.add("incoming_uid", App.settings.getUid());
            params.add("roleid", "1");
            params.add("uid", projectData.getUid());
            params.add("pay_log", "");
            params.add("addition_msg", messageEdit.getText().toString());

            BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST,  "https://api.merchant.example/apiv1/pay/create", params, new ResponseCallback<String>() {
                @Override
                public void onResponse(ResponseInfo<String> response) {
                    Gson gson = new Gson();
                    TypeToken<String[]> jsonType = new TypeToken<String[]>(){};
                    java.lang.reflect.Type type = jsonType.getType();
                    try {
                        String[] data = (String[]) gson.fromJson(response.result, type);
                        // The first element of the array is taken as the pay id, and an empty
                        // array counts as failure.
                        if (data.length>0) {
                            loadPayInfo(data[0]);

                        } else {
                            new MessageToast(FormAccountActivity.this, getResources().getString(R.string.send_bill_failed), Toast.LENGTH_LONG);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(FormAccountActivity.this, getResources().getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
                    }
                    // loadPayInfo has already made loadView visible by the time this line runs, so
                    // this hides the loader while pay/read is still in flight.
                    loadView.setVisibility(View.GONE);
                }

                @Override
                public void onError(HttpResponse error, String msg) {
                    loadView.setVisibility(View.GONE);
                    if (msg == null || msg.contains("java.net.UnknownHostException") || msg.contains("timed out"))
                        new MessageToast(FormAccountActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                    else {

                        Gson gson = new Gson();
                        TypeToken<ErrorData> jsonType = new TypeToken<ErrorData>(){};
                        java.lang.reflect.Type type = jsonType.getType();
                        try {
                            ErrorData data = (ErrorData) gson.fromJson(error.getErrorBody(), type);
                            new MessageToast(FormAccountActivity.this, data.error.getMessage(), Toast.LENGTH_LONG);
                        } catch (Exception e) {
                            e.printStackTrace();
                            new MessageToast(FormAccountActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                        }

                    }
                }
            });
        } else{
            loadView.setVisibility(View.VISIBLE);
            RequestParams params = new RequestParams();
            // Reads selectedProject, which in picker mode is assigned in onItemSelected, the only
            // shown code that also puts fee text in form2Box and lets the send check in onClick
            // pass.
            params.add("order_id", selectedProject.getOrder_uniqid());
            params.add("incoming_role", App.settings.getRoleId());
            params.add("incoming_uid", App.settings.getUid());
            params.add("roleid", "1");
            params.add("uid", selectedProject.getUid());
            params.add("charge_amount",selectedProject.getPayment_price());
            params.add("paid_amount",selectedProject.getPayment_price());
            params.add("pay_log", "");
            params.add("addition_msg", messageEdit.getText().toString());
            params.add("progress_id", selectedProject.getProgress_id());
            BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST,  "https://api.merchant.example/apiv1/pay/create", params, new ResponseCallback<String>() {
                @Override
                public void onResponse(ResponseInfo<String> response) {
                    // This branch does not parse JSON. It takes the text between the first "[" and
                    // the first "]", without quotes, as the pay id. If either bracket is missing, the request is
                    // treated as failed.
                    String tempBillId = response.result;
                    if (tempBillId.contains("[")&&tempBillId.contains("]")){
                        // For a reply of ["42"], the text between the brackets is "42" with
                        // quotes, and removing the quotes leaves 42 as the pay id.
                        String bill = tempBillId.substring(tempBillId.indexOf("[") + 1,tempBillId.indexOf("]")).replace("\"", "");
                        // App.settings is told a bill was created before its details are loaded.
                        App.settings.markFundRefresh();
                        loadPayInfo(bill);

                    } else {
                        new MessageToast(FormAccountActivity.this, getResources().getString(R.string.send_bill_failed), Toast.LENGTH_LONG);
                    }
                    loadView.setVisibility(View.GONE);
                }

                @Override
                public void onError(HttpResponse error, String msg) {
                    // Unlike the other error handlers, this one does not check for connection
                    // failures. A missing or unparseable error body falls through to the generic
                    // JSON-error toast.
                    loadView.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    TypeToken<ErrorData> jsonType = new TypeToken<ErrorData>(){};
                    java.lang.reflect.Type type = jsonType.getType();
                    try {
                        ErrorData data = (ErrorData) gson.fromJson(error.getErrorBody(), type);
                        new MessageToast(FormAccountActivity.this, data.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(FormAccountActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                }
            });
        }
    }


    /**
     * Shows a modal with one button. The back key can't cancel it, and touches outside are ignored
     * because showAt turns those off.
     */
    private void showSuccessDialog(final FundData fundData) {
        final LayoutDialog dialog = new LayoutDialog(FormAccountActivity.this, R.layout.alert_one_button);
        View container = dialog.findViewById(R.id.dialog_content);
        // The cast requires dialog_content's parent in alert_one_button to be a FrameLayout;
        // otherwise it throws ClassCastException.
        FrameLayout.LayoutParams rlParams = (FrameLayout.LayoutParams) container.getLayoutParams();
        // The dialog is made narrower than the screen by AppUtil.dpToPx(this, 56) pixels.
        rlParams.width = App.screenWidth - AppUtil.dpToPx(FormAccountActivity.this, 56);
        container.setLayoutParams(rlParams);

        Button confirm = (Button) dialog.findViewById(R.id.alert_confirm);
        TextView title = (TextView) dialog.findViewById(R.id.alert_title);

        TextStyleUtils.applyAltFont(new TextView[]{confirm, title});

        title.setText("结款请求成功，等待用户支付");

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The Handler is built in a click callback on the main thread, so it uses that
                // looper. After 400 ms it opens AccountDetailActivity with the FundData and
                // finishes this activity, which also plays the slide-out transition from finish().
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {

                        Intent intent = new Intent(FormAccountActivity.this, AccountDetailActivity.class);
                        intent.putExtra("data", fundData);
                        startActivity(intent);
                        finish();
                        return true;
                    }
                }).sendEmptyMessageDelayed(0, 400);
            }
        });

        dialog.setCancelable(false);
        dialog.showAt(0, 0);
    }

    /**
     * A new popup is built on each call from onClick, because the projectPicker field passed in is
     * never assigned, and only the local parameter receives the new instance. The list it shows is
     * projectNames itself, as it stands at that call.
     */
    private void showProjectPicker (DropDownPopupWindow mpicker, final CheckBox checkBox, List<String> items ){

        if (mpicker == null) {
            mpicker = new DropDownPopupWindow(this, checkBox, items);
            mpicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Unchecks the anchor box when the popup closes, so its checked state only
                    // lasts while the list is open.
                    checkBox.setChecked(false);
                }
            });
            mpicker.setOnItemSelectedListener(new DropDownPopupWindow.OnItemSelectedListener() {
                @Override
                public void onItemSelected(Object obj) {
                    checkBox.setText((String) obj);
                    // The label is looked up in projectMap, so the selected project is whichever
                    // entry was last stored under that label.
                    selectedProject = projectMap.get((String)obj);
                    hintArea.setVisibility(View.VISIBLE);
                    // The hint shows 99% of payment_price as a raw double string, not formatted to
                    // two decimals as in showProjectInfo. Non-numeric prices make Double.valueOf
                    // throw.
                    String num = String.valueOf(Double.valueOf(selectedProject.getPayment_price())*0.99);
                    String billhint  = String.format(getString(R.string.hint_send_bill ),num);
                    hintText.setText(billhint);
                    form21Box.setText(selectedProject.getProgress_name());
                    // Progress "1" shows the price split 75/25 by splitFee, and every other
                    // progress shows the whole price with "元".
                    if (selectedProject.getProgress_id().equals("1")){
                        String splitPrice = splitFee(selectedProject.getPayment_price());
                        form2Box.setText(splitPrice);
                    }else {
                        form2Box.setText(selectedProject.getPayment_price() + "元");
                    }

                }
            });

        }
        mpicker.setMaxVisibleItems(3.5f);
        mpicker.showAtAnchor(checkBox);

    }
    /**
     * Views are bound before initData, because initData either fills them at once or starts the
     * request whose callbacks write to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_account);

        initViews();
        initData();
    }

    /**
     * Every exit goes through here, including the back button and the success dialog, so all of
     * them slide out to the right.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any click is handled, so it doesn't cover the picker or
        // the dialog that follows.
        hideKeyboard();
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.bind:
                Intent intent = new Intent(FormAccountActivity.this, BindCardActivity.class);
                this.startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                break;
            case R.id.form_1_box:
                showProjectPicker(projectPicker,form1Box,projectNames);
                break;
            case R.id.send:
                // Sending is allowed only when the fee box holds something other than empty text
                // or a bare "元", the text a missing fee would leave behind.
                if (!form2Box.getText().toString().trim().equals("元")&&!form2Box.getText().toString().trim().equals("")){
                    sendBill();
                }
                break;

        }
    }

    /**
     * The layout is set in the constructor, so callers can call findViewById right after
     * construction, as showSuccessDialog does.
     */
    class LayoutDialog extends Dialog {
        private int layoutRes;  //布局文件

        public LayoutDialog(Context context, int layoutRes) {
            super(context, R.style.Dialog);
            this.layoutRes = layoutRes;
            setContentView(layoutRes);
        }


        /**
         * The window position and animation are set before show() so they apply when the dialog
         * first appears.
         */
        public void showAt(final int x, final int y) {
            applyWindowPosition(x, y);
            setCanceledOnTouchOutside(false);
            show();
        }

        private Window window = null;

        /**
         * 设置窗口显示
         *
         * @param x 原点x坐标
         * @param y 原点y坐标
         */

        public void applyWindowPosition(int x, int y) {
            window = getWindow();
            window.setWindowAnimations(R.style.dialogWindowAnim); //添加动画
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.x = x; // 新位置X坐标
            lp.y = y; // 新位置Y坐标
            // With TOP gravity, x and y act as offsets from the top edge. showSuccessDialog passes
            // 0, 0, so the dialog sits at the very top.
            lp.gravity = Gravity.TOP;
            window.setAttributes(lp);
        }

    }

    @Override
    public void hideKeyboard() {
        if (this.getCurrentFocus() != null)
            ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
