/*
 * Collects a bank card for the logged-in user, posts it for binding and returns the card to the
 * calling activity. On create, loadConstruction fetches the user's record, and its paypassword
 * count decides whether PayDialogs asks for the existing pay password or offers to set one. A
 * password reported through onSuccess starts a chain of requests: validatePayPassword, then
 * loadBankList, which fills bankTitles and bankIds, then loadBoundCard, which prefills the form
 * from the first card already bound. The confirm button checks the form against bankIds and a Luhn
 * test before bindCard posts it and hands five values back through setResult. A failed password
 * check, a failed construction request, a cancelled dialog or a cancelled child activity each
 * finish the activity.
 */
package com.mivara.homemerchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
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
import com.mivara.homemerchant.data.BankData;
import com.mivara.homemerchant.data.ConstructionData;
import com.mivara.homemerchant.data.ErrorData;
import com.mivara.homemerchant.util.AppUtil;
import com.mivara.homemerchant.util.DisplayUtils;
import com.mivara.homemerchant.util.JsonUtils;
import com.mivara.homemerchant.util.PayDialogs;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.widget.DropDownPopupWindow;
import com.mivara.homemerchant.widget.MessageToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PayDialogs reports back through PasswordCallback: onSuccess with the entered password, onCancel,
 * and onForgetPassword.
 */
public class BindCardActivity extends BaseActivity implements
        View.OnClickListener, PayDialogs.PasswordCallback {
    /**
     * Reapplied to the dropdown in showBankPopup each time it is shown.
     */
    private static final int POPUP_HEIGHT = 300;
    public String tag = this.getClass().getSimpleName();
    private TextView titleView;
    private ImageButton backButton;
    private Button confirmButton;
    private EditText accountNumberEdit, realnameEdit, subbranchEdit;
    private CheckBox bankCheckBox;
    private View loadView, errorView;
    private DropDownPopupWindow bankPopup;
    /**
     * Last parsed reply of the bank list request, kept only so its entries can be copied into
     * bankTitles and bankIds.
     */
    private BankData bankList;
    /**
     * Last parsed reply of the bound-card request; only its first entry is used, to prefill the
     * form.
     */
    private BankData boundCard;
    /**
     * Bank titles in server order, shown as the dropdown rows; rebuilt by loadBankList only when
     * the reply reports at least one bank.
     */
    private ArrayList<String> bankTitles = new ArrayList<String>();
    /**
     * Maps a displayed bank title to its id. Confirm accepts the checkbox text only if it is a key
     * here, so placeholder texts or a prefilled title the bank list lacks fail validation. With
     * duplicate titles, the later id overwrites the earlier one while bankTitles keeps both rows.
     */
    private Map<String, String> bankIds = new HashMap<String, String>();
    /**
     * Set from the parsed construction reply; its paypassword count picks which password dialog is
     * shown.
     */
    private ConstructionData construction;

    @Override
    public void onClick(View v) {
        // Runs for every click, before the switch, so the keyboard is closed before any popup,
        // toast or screen change.
        hideKeyboard();
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.form_3_box:
                // the bank list can only be opened once it has loaded
                if (!bankCheckBox.getText().equals("无数据") && !bankCheckBox.getText().equals("载入中...")) {
                    showBankPopup(bankPopup, bankCheckBox, bankTitles);
                }
                break;
            case R.id.bind_bank_confirm:
                // The load overlay stays visible through the whole password, bank list and
                // bound-card chain and again during bindCard, so this blocks both submitting over
                // an unfinished load and a second submission while one is in flight.
                if (loadView.isShown() || errorView.isShown()) {
                    return;
                }

                String accountNumber = accountNumberEdit.getText().toString();
                String realname = realnameEdit.getText().toString();
                String subbranch = subbranchEdit.getText().toString();
                String bankTitle = bankCheckBox.getText().toString();

                // Any empty field, a bank text not found in bankIds (for example the loading
                // placeholder set in initViews) or an account number rejected by
                // AppUtil.isValidLuhn shows the fill-in-correctly toast and sends nothing.
                if (accountNumber.equals("") || realname.equals("")
                        || subbranch.equals("") || !bankIds.containsKey(bankTitle) || !AppUtil.isValidLuhn(accountNumber)) {
                    Toast.makeText(this, "请正确填写！", Toast.LENGTH_SHORT).show();
                    return;
                }

                bindCard(bankTitle, subbranch, accountNumber, realname);
                break;
        }
    }

    /**
     * Sends a signed POST with the user's role and uid, the bank id looked up from bankIds by the
     * displayed title, and the three typed fields. The overlay shown here is hidden by either
     * callback.
     */
    private void bindCard(final String bankTitle, final String subbranch, final String accountNumber, final String realname) {
        loadView.setVisibility(View.VISIBLE);

        RequestParams params = new RequestParams();
        String url = "https://api.example/apiv1/company-bank/binding";
        params.add("roleid", App.settings.getRoleId());
        params.add("uid", App.settings.getUid());
        params.add("bank", bankIds.get(bankTitle));
        params.add("subbranch", subbranch);
        params.add("account_number", accountNumber);
        params.add("realname", realname);

        BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, url, params, new ResponseCallback<String>() {
            @Override
            public void onResponse(ResponseInfo<String> result) {
                // Success ends the activity here; nothing in the reply body is read.
                loadView.setVisibility(View.GONE);

                new MessageToast(BindCardActivity.this, getResources().getString(R.string.bind_card_success), Toast.LENGTH_LONG);

                // Order is fixed: bank id, subbranch, account number, real name, title.
                // CashActivity.onActivityResult reads indexes 0 to 4 in this same order, so
                // changing it scrambles the caller's card fields.
                String[] data = new String[5];
                data[0] = bankIds.get(bankTitle); //bank id
                data[1] = subbranch; //subbranch
                data[2] = accountNumber; //account_number
                data[3] = realname; //realname
                data[4] = bankTitle; //title

                Intent intent = new Intent();
                intent.putExtra("data", data);
                // Must come before finish so RESULT_OK and the array reach the caller; without it
                // the caller receives a cancelled result with no data.
                setResult(RESULT_OK, intent);

                finish();
            }

            @Override
            public void onError(HttpResponse error, String message) {
                loadView.setVisibility(View.GONE);
                // Connection failures are recognised by text in the message. Anything else is
                // parsed as ErrorData from error.getErrorBody(), and a parse failure or a missing error field
                // falls back to the generic JSON-error toast.
                if (message == null || message.contains("java.net.UnknownHostException") || message.contains("timed out")) {
                    new MessageToast(BindCardActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                } else {
                    Gson parser = new Gson();
                    Type datathrowableType = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData errordata = parser.fromJson(
                                error.getErrorBody(), datathrowableType);
                        new MessageToast(BindCardActivity.this, errordata.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(BindCardActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                }
            }
        });
    }

    /**
     * Called by PayDialogs with the password the user typed.
     */
    @Override
    public void onSuccess(String psw) {
        // Hidden again only when loadBoundCard's request ends, or when loadBankList's request
        // fails or its reply cannot be parsed. It covers the whole chain of password check, bank
        // list and bound card.
        loadView.setVisibility(View.VISIBLE);
        validatePayPassword(psw);
    }

    /**
     * Posts the password for checking along with role and uid.
     */
    private void validatePayPassword(String psw) {
        RequestParams params = new RequestParams();
        String url = "https://api.example/apiv1/company-bank/payhash-validate";
        params.add("roleid", App.settings.getRoleId());
        params.add("uid", App.settings.getUid());
        params.add("paypassword", psw);

        BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, url, params, new ResponseCallback<String>() {
            @Override
            public void onResponse(ResponseInfo<String> result) {
                // Any reply body containing the character 1 anywhere counts as a match and
                // continues to the bank list, so "[1]" passes; any other body reopens the password
                // input dialog and the chain waits for the next onSuccess.
                if (result.result.contains("1")) {
                    loadBankList();
                } else {
                    PayDialogs.showPayPswInputDialog(BindCardActivity.this, BindCardActivity.this, true);
                }
            }

            @Override
            public void onError(HttpResponse error, String message) {
                if (message == null || message.contains("java.net.UnknownHostException") || message.contains("timed out")) {
                    new MessageToast(BindCardActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                } else {
                    Gson parser = new Gson();
                    Type datathrowableType = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData errordata = parser.fromJson(
                                error.getErrorBody(), datathrowableType);
                        new MessageToast(BindCardActivity.this, errordata.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(BindCardActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                }
                // Runs after either toast branch, so any failure of the password check closes the
                // screen, unlike failures of the later list loads, which leave it open.
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_card);

        // Views must be bound before loadConstruction, because its callbacks and the later chain
        // write to them.
        initViews();
        loadConstruction();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title);
        confirmButton = (Button) findViewById(R.id.bind_bank_confirm);
        loadView = findViewById(R.id.load);
        errorView = findViewById(R.id.error);

        accountNumberEdit = (EditText) findViewById(R.id.form_1_ed);
        realnameEdit = (EditText) findViewById(R.id.form_2_ed);
        bankCheckBox = (CheckBox) findViewById(R.id.form_3_box);
        subbranchEdit = (EditText) findViewById(R.id.form_4_ed);
        // Placeholder while the bank list loads; onClick refuses to open the dropdown while this
        // text or the no-data text is shown, and loadBankList replaces it.
        bankCheckBox.setText("载入中...");

        TextStyleUtils.applyAltFont(titleView, bankCheckBox, accountNumberEdit, realnameEdit, subbranchEdit);

        titleView.setText(R.string.title_bind_card);
        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(this);
        bankCheckBox.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Fetches every bank the user may choose from, with no parameters beyond the signed request's
     * own.
     */
    private void loadBankList() {
        String url = "https://api.example/apiv1/def-bank/list";
        RequestParams params = new RequestParams();

        BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, url, params, new ResponseCallback<String>() {
            @Override
            public void onResponse(ResponseInfo<String> result) {
                Type listType = new TypeToken<BankData>() {
                }.getType();
                try {
                    bankList = JsonUtils.fromJson(result.result, listType);

                    // When the reply reports zero banks, the old lists are kept (empty on first
                    // load), yet the label below still changes to the select prompt, so the
                    // dropdown opens with no rows.
                    if (bankList.getTotal_nums() > 0) {
                        bankTitles.clear();
                        bankIds.clear();
                        // Iterates over the data array's length, not over total_nums.
                        for (int i = 0; i < bankList.data.length; i++) {
                            bankTitles.add(bankList.data[i].getTitle());
                            bankIds.put(bankList.data[i].getTitle(), bankList.data[i].getId());
                        }
                    }
                    bankCheckBox.setText("请选择");
                    // Started only after the list is parsed, so a prefilled bank title can be
                    // matched against bankIds when the user confirms.
                    loadBoundCard();
                } catch (Exception e) {
                    // Any exception, including a null parse result reaching getTotal_nums, ends
                    // the chain here: the label shows the no-data text, which keeps the dropdown
                    // shut, and the overlay is hidden.
                    bankCheckBox.setText("无数据");
                    loadView.setVisibility(View.GONE);
                    e.printStackTrace();
                    new MessageToast(BindCardActivity.this, getResources().getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onError(HttpResponse error, String message) {
                bankCheckBox.setText("无数据");
                loadView.setVisibility(View.GONE);

                if (message == null || message.contains("java.net.UnknownHostException") || message.contains("timed out")) {
                    new MessageToast(BindCardActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                } else {
                    Gson parser = new Gson();
                    Type datathrowableType = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData errordata = parser.fromJson(
                                error.getErrorBody(), datathrowableType);
                        new MessageToast(BindCardActivity.this, errordata.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(BindCardActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                }
            }
        });
    }

    /**
     * Last link of the chain; both callbacks hide the overlay first, which ends the loading state
     * whatever the outcome.
     */
    private void loadBoundCard() {
        String url = "https://api.example/apiv1/company-bank/list";
        RequestParams params = new RequestParams();
        params.add("roleId", App.settings.getRoleId());
        params.add("uid", App.settings.getUid());

        BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, url, params, new ResponseCallback<String>() {
            @Override
            public void onResponse(ResponseInfo<String> result) {
                loadView.setVisibility(View.GONE);
                Type listType = new TypeToken<BankData>() {
                }.getType();
                try {
                    boundCard = JsonUtils.fromJson(result.result, listType);

                    // With no bound card the form stays empty. Only data[0] is used, and its title
                    // goes into the checkbox text, which passes confirm only if the bank list
                    // holds that exact title.
                    if (boundCard.getTotal_nums() > 0) {
                        accountNumberEdit.setText(boundCard.data[0].getAccount_number());
                        realnameEdit.setText(boundCard.data[0].getRealname());
                        subbranchEdit.setText(boundCard.data[0].getSubbranch());
                        bankCheckBox.setText(boundCard.data[0].getTitle());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    new MessageToast(BindCardActivity.this, getResources().getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onError(HttpResponse error, String message) {
                loadView.setVisibility(View.GONE);

                if (message == null || message.contains("java.net.UnknownHostException") || message.contains("timed out")) {
                    new MessageToast(BindCardActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                } else {
                    Gson parser = new Gson();
                    Type datathrowableType = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData errordata = parser.fromJson(
                                error.getErrorBody(), datathrowableType);
                        new MessageToast(BindCardActivity.this, errordata.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(BindCardActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                }
            }
        });
    }

    /**
     * A new popup is built whenever the passed popup is null. Dismissing it unchecks the checkbox,
     * and choosing a row writes that row's title into the checkbox text, which onClick later looks
     * up in bankIds.
     */
    private void showBankPopup(DropDownPopupWindow popup, final CheckBox button, List<String> data) {
        if (popup == null) {
            popup = new DropDownPopupWindow(this, button, data);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    button.setChecked(false);
                }
            });
            popup.setOnItemSelectedListener(new DropDownPopupWindow.OnItemSelectedListener() {
                @Override
                public void onItemSelected(Object data) {
                    button.setText((String) data);
                }
            });
        }
        popup.setHeight(POPUP_HEIGHT);
        popup.showAtAnchor(button);
    }

    public void loadConstruction() {
        // When logged out no request is sent, so no password dialog appears and the form never
        // loads.
        if (!App.settings.isLoggedIn()) {
            return;
        }
        // Integer.valueOf throws NumberFormatException for a role id that is not a number. A role
        // equal to DisplayUtils.ROLE_WORKER reads from the deployer endpoint; every other role
        // reads from the designer endpoint.
        final String url = Integer.valueOf(App.settings.getRoleId()) == DisplayUtils.ROLE_WORKER
                ? "https://api.example/apiv1/roledeployer/readfore"
                : "https://api.example/apiv1/roledesigner/readfore";

        RequestParams params = new RequestParams();
        params.add("uid", App.settings.getUid());
        params.add("roleId", App.settings.getRoleId());

        BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, url, params, new ResponseCallback<String>() {
            // parses the response and caches it under the request url
            @Override
            public Object parseResponse(ResponseInfo<String> result) {
                Type listType = new TypeToken<ConstructionData>() {
                }.getType();
                ConstructionData data = null;
                try {
                    data = JsonUtils.fromJson(result.result, listType);
                    if (data != null) {
                        // The trimmed request url is the cache key in App.settings; only a
                        // non-null parse result is stored.
                        App.settings.saveUserObject(url.trim(), data, listType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Null here when parsing throws or yields nothing; onParsed treats that as an
                // error.
                return data;
            }

            @Override
            public void onParsed(Object data) {
                if (data != null) {
                    construction = (ConstructionData) data;
                    // A count above zero means a pay password already exists, so the user is asked
                    // to enter it; zero or less shows the set-password dialog instead and does not
                    // start the chain.
                    if (construction.getPaypassword() > 0) {
                        PayDialogs.showPayPswDialog(BindCardActivity.this, BindCardActivity.this);
                    } else {
                        PayDialogs.showSetPayPswDialog(BindCardActivity.this);
                    }
                } else {
                    new MessageToast(BindCardActivity.this, getResources().getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
                    finish();
                }
            }

            @Override
            public void onError(HttpResponse error, String message) {
                if (message == null || message.contains("java.net.UnknownHostException") || message.contains("timed out")) {
                    new MessageToast(BindCardActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                } else {
                    Gson parser = new Gson();
                    Type datathrowableType = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData errordata = parser.fromJson(
                                error.getErrorBody(), datathrowableType);
                        new MessageToast(BindCardActivity.this, errordata.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(BindCardActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                }
                // Reached after either toast branch, so a failed construction request always
                // closes the screen.
                finish();
            }
        });
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled child activity, including PayPswSettingActivity, closes this screen too,
        // before the request code is checked.
        if (resultCode == RESULT_CANCELED) {
            finish();
            return;
        }
        if (requestCode == 34) {
            // return from enter new password after forget password, show pay password dialog to input password
            PayDialogs.showPayPswDialog(this, this);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    public void onForgetPassword() {
        // Request code 34 is matched in onActivityResult, which reopens the password prompt once a
        // new password is set.
        startActivityForResult(new Intent(this, PayPswSettingActivity.class), 34);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
    }

    @Override
    public void hideKeyboard() {
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
