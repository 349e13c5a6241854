/*
 * Runs one screen that, depending on an integer "data" extra, handles phone registration, email
 * binding, phone binding, or a password reset or change against a remote account API. A two-page
 * pager holds page 0 for the phone or email entry and page 1 for the verification code and any
 * extra fields. The show* methods reconfigure these shared views for the active mode held in
 * currentMode. Every clickable view uses this activity as its listener, and onClick routes each
 * click to the handler for currentMode, which then switches on the view id. A successful code
 * request starts a one-second countdown on a Timer whose ticks are posted to a main-thread
 * Handler, while the signed POST callbacks toast errors, store account state in App.settings and
 * either finish or open the next screen.
 */
package com.mivara.homemerchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.base.BaseApplication;
import com.mivara.homemerchant.data.ErrorData;
import com.mivara.homemerchant.util.InputValidator;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.util.JsonUtil;
import com.mivara.homemerchant.widget.HackyViewPager;
import com.mivara.homemerchant.widget.RegisterSuccessDialog;
import com.mivara.homemerchant.widget.DropDownPopupWindow;
import com.mivara.homemerchant.widget.MessageToast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import lib.net.http.exception.HttpResponse;
import lib.net.http.request.RequestParams;
import lib.net.http.request.ResponseInfo;
import lib.net.http.request.callback.ResponseCallback;
import lib.net.http.request.client.RequestTypes.HttpMethod;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Implements RegisterSuccessDialog.RegisterSuccessListener so the dialog shown after a successful
 * registration can call back into onConfirm or onCancel on this activity.
 */
public class JumpActivity extends BaseActivity implements View.OnClickListener, RegisterSuccessDialog.RegisterSuccessListener {
    private android.widget.TextView ruleRightView;
    /**
     * Mode values match the integer read from the intent's "data" extra in onCreate; any other
     * value closes the screen there.
     */
    public static final int MODE_BIND_EMAIL = 1;
    public static final int MODE_BIND_PHONE = 3;
    public static final int MODE_CHANGE_PASSWORD = 4;
    public static final int MODE_FIND_PASSWORD = 2;
    public static final int MODE_REGISTER = 0;
    /**
     * Seconds left in the code countdown, shown and then decremented on each tick. Being static,
     * it is shared by every instance of this activity; stopCountdown puts it back to 60.
     */
    private static int countdownSeconds = 60;
    private TextView titleView;
    private TextView phoneTagView;
    private TextView infoTag1View;
    private TextView infoTag2View;
    private TextView infoTag3View;
    private TextView codeTagView;
    private TextView getCodeButton;
    private EditText codeInput;
    private TextView companyNameView;
    private CheckBox roleOptionsBox;
    private TextView userNameView;
    private TextView passwordView;
    private TextView confirmPasswordView;
    private Button submitButton;
    private com.mivara.homemerchant.widget.DropDownPopupWindow rolePopup;
    private com.mivara.homemerchant.widget.RegisterSuccessDialog registerDialog;
    private ArrayList<String> roleNames;
    private android.widget.RadioButton ruleLeftRadio;
    private android.widget.TextView ruleServiceView;

    /**
     * A Timer tagged with the mode it was started in, so requestVerifyCode can tell whether a
     * running countdown belongs to the current flow. The mode stays -1 until setMode is called.
     */
    class CountdownTimer extends Timer {
        private int mode = -1;

        /**
         * @return the mode
         */
        public int getMode() {
            return mode;
        }

        /**
         * @param mode the mode to set
         */
        public void setMode(int mode) {
            this.mode = mode;
        }
    }

    private TextView confirmButton;
    private EditText phoneInput;
    private ImageButton backButton;
    private View loadingView;
    private HackyViewPager viewPager;
    private PageAdapter pagerAdapter;
    /**
     * Active flow, one of the MODE_ constants, or -1 before onCreate picks one; onClick ignores
     * every click while it is -1.
     */
    private int currentMode = -1;
    private View registerPage;
    private View codePage;
    private View ruleLayout;
    /**
     * Number that passed InputValidator.checkMobile when the page 0 button was pressed; the code,
     * bind, register and reset requests all send it as "mobile". It is cleared by finish and by
     * going back from the code page in registration.
     */
    private String phoneNumber;
    private Handler countdownHandler;
    /**
     * Non-null only while a countdown runs: startCountdown sets it and stopCountdown nulls it.
     */
    private CountdownTimer countdownTimer;

    public JumpActivity() {
        // The Handler is built without an explicit Looper, so it binds to the thread creating the
        // activity, the main thread, which lets ticks sent from the Timer thread update
        // getCodeButton on the UI thread.
        this.countdownHandler = new android.os.Handler(new android.os.Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Tick trace: starting at 60, the button shows 60, 59, down to 0 over 61 ticks.
                // The count then becomes -1, so the next tick stops the countdown, which
                // re-enables the button and resets the count.
                if (countdownSeconds < 0) {
                    JumpActivity.this.stopCountdown();
                    return true;
                } else {
                    String num = String.valueOf(countdownSeconds);
                    // The label is the remaining seconds in brackets followed by a fixed resend
                    // text.
                    JumpActivity.this.getCodeButton.setText("(" + num + ")" + "\u91cd\u65b0\u83b7\u53d6");
                }
                countdownSeconds = countdownSeconds - 1;
                return true;
            }
        });
    }

    /**
     * Email binding reuses the phone input field for the address. emailVerifyStep is not reset
     * here, so the back handler sets it to 0 after calling this.
     */
    private void showBindEmailStep() {
        currentMode = MODE_BIND_EMAIL;
        titleView.setText("绑定邮箱");
        phoneTagView.setVisibility(View.GONE);
        phoneInput.setVisibility(View.VISIBLE);
        phoneInput.setHint("请输入您的邮箱地址");
        phoneInput.setInputType(33);
        infoTag1View.setVisibility(View.VISIBLE);
        infoTag2View.setVisibility(View.VISIBLE);
        infoTag3View.setVisibility(View.GONE);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setText("下一步");
        submitButton.setOnClickListener(this);
        ruleLayout.setVisibility(View.GONE);
    }

    /**
     * 0 while the address is being entered, 1 once the verify layout is shown; in email mode the
     * back button uses it to choose between closing the screen and returning to the entry layout.
     */
    private int emailVerifyStep = 0;

    /**
     * Hides the input and info tags 1 and 2, shows tag 3 and gives the submit button a resend
     * label. The pager stays on page 0 throughout email mode.
     */
    private void showEmailVerifyStep() {
        emailVerifyStep = 1;
        phoneTagView.setVisibility(View.VISIBLE);
        phoneTagView.setText(R.string.input_email_to_verify);
        phoneInput.setVisibility(View.GONE);
        infoTag1View.setVisibility(View.GONE);
        infoTag2View.setVisibility(View.GONE);
        infoTag3View.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setText("未收到，再次发送验证邮件");
        submitButton.setOnClickListener(this);
        ruleLayout.setVisibility(View.GONE);
    }

    /**
     * Binds the entered phone to the current account by sending the code together with the uid and
     * role id from App.settings and phoneNumber. The loading overlay stays visible until one of
     * the callbacks hides it.
     */
    private void bindAccount(String code) {
        loadingView.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.add("verification", code);
        params.add("uid", App.settings.getUid());
        params.add("roleid", App.settings.getRoleId());
        params.add("mobile", phoneNumber);
        BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, "https://api.homeservice.example/apiv1/companyaccount/bind", params, new ResponseCallback<String>() {
            @Override
            public void onError(HttpResponse response, String error) {
                loadingView.setVisibility(View.GONE);
                // A null error, or a message naming an unknown host or a timeout, counts as a
                // connection failure. Any other error body is parsed as ErrorData to show the
                // server's message; a body that cannot be parsed, or that parses to null, ends in
                // the catch with the JSON error toast.
                if (error == null || error.contains("java.net.UnknownHostException") || error.contains("timed out")) {
                    new MessageToast(JumpActivity.this, JumpActivity.this.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                } else {
                    Gson gson;
                    Type type;
                    ErrorData bean;
                    gson = new Gson();
                    type = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        bean = gson.fromJson(response.getErrorBody(), type);
                        new MessageToast(JumpActivity.this, bean.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("login err--" + response.getErrorBody());
                        new MessageToast(JumpActivity.this, JumpActivity.this.getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                }
            }

            @Override
            public void onResponse(ResponseInfo<String> response) {
                try {
                    // The result is a number wrapped in brackets: "[42]" becomes "42", which is
                    // positive, so binding succeeds. "[0]" fails the check and shows the failure
                    // toast, and a non-numeric result makes Integer.valueOf throw, reaching the
                    // catch.
                    String uid = response.result.replace("[", "").replace("]", "");
                    if (uid == null || uid.equals("") || Integer.valueOf(uid) <= 0) {
                        new MessageToast(JumpActivity.this, "绑定失败", Toast.LENGTH_LONG);
                    } else {
                        // On success the login flag is set in App.settings and the caller receives
                        // RESULT_OK before the screen closes.
                        App.settings.setLoggedIn(true);
                        new MessageToast(JumpActivity.this, "绑定成功", Toast.LENGTH_LONG);
                        setResult(RESULT_OK);
                        finish();
                    }
                    loadingView.setVisibility(View.GONE);
                } catch (Exception e) {
                    loadingView.setVisibility(View.GONE);
                    e.printStackTrace();
                    System.out.println("login success--" + response.result);
                    new MessageToast(JumpActivity.this, JumpActivity.this.getResources().getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Phone binding uses page 0 like registration, but the rules row stays hidden and the submit
     * button's clickable state is not changed here.
     */
    private void showBindPhoneStep() {
        currentMode = MODE_BIND_PHONE;
        titleView.setText("绑定手机");
        phoneTagView.setVisibility(View.VISIBLE);
        phoneTagView.setText(R.string.input_phone_to_verify);
        phoneInput.setVisibility(View.VISIBLE);
        phoneInput.setHint("请输入您的手机号");
        infoTag1View.setVisibility(View.GONE);
        infoTag2View.setVisibility(View.GONE);
        infoTag3View.setVisibility(View.GONE);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setText("下一步");
        submitButton.setOnClickListener(this);
        ruleLayout.setVisibility(View.GONE);
    }

    /**
     * The binding code page shows only the code input, the resend button and the confirm button.
     * The name, company, role and password fields stay hidden because bindAccount sends only the
     * code.
     */
    private void showCodeBindPage() {
        viewPager.setCurrentItem(1, true);
        codeTagView.setVisibility(View.VISIBLE);
        codeTagView.setText(R.string.get_code_bind);
        codeInput.setVisibility(View.VISIBLE);
        getCodeButton.setVisibility(View.VISIBLE);
        companyNameView.setVisibility(View.GONE);
        roleOptionsBox.setVisibility(View.GONE);
        userNameView.setVisibility(View.GONE);
        passwordView.setVisibility(View.GONE);
        confirmPasswordView.setVisibility(View.GONE);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(this);
    }

    /**
     * While a countdown is running, no new request is sent. If the countdown was started in the
     * current mode, that mode's code page is shown again; if it belongs to another mode, nothing
     * happens. getCodeButton itself is unclickable during a countdown, so this path is reached
     * from the page 0 button.
     */
    private void requestVerifyCode(String mobile) {
        if (countdownTimer != null) {
            if (currentMode == MODE_REGISTER && currentMode == countdownTimer.getMode()) {
                showRegisterCodePage();
                return;
            } else if (currentMode == MODE_BIND_PHONE && currentMode == countdownTimer.getMode()) {
                showCodeBindPage();
                return;
            } else if ((currentMode == MODE_FIND_PASSWORD && currentMode == countdownTimer.getMode())
                    || currentMode == MODE_CHANGE_PASSWORD && currentMode == countdownTimer.getMode()) {
                showFoundAccountStep();
                return;
            } else {
                return;
            }
        }
        loadingView.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.add("mobile", mobile);
        // Register and bind-phone requests add act=reg; the password modes send only the mobile.
        if (currentMode == MODE_REGISTER || currentMode == MODE_BIND_PHONE) {
            params.add("act", "reg");
        }
        BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, "https://api.homeservice.example/apiv1/companyaccount/createverifycode", params, new ResponseCallback<String>() {
            @Override
            public void onError(HttpResponse response, String error) {
                loadingView.setVisibility(View.GONE);
                if (error == null || error.contains("java.net.UnknownHostException") || error.contains("timed out")) {
                    new MessageToast(JumpActivity.this, JumpActivity.this.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                } else {
                    Gson gson;
                    Type type;
                    ErrorData bean;
                    gson = new Gson();
                    type = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        bean = gson.fromJson(response.getErrorBody(), type);
                        new MessageToast(JumpActivity.this, bean.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("login err--" + response.getErrorBody());
                        new MessageToast(JumpActivity.this, JumpActivity.this.getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                }
                return;
            }

            @Override
            public void onResponse(ResponseInfo<String> response) {
                try {
                    // Success is judged by the raw result containing "[1]". The code page for the
                    // current mode is then shown and the countdown begins; the loader is hidden in
                    // either case.
                    if (response.result.contains("[1]")) {
                        if (currentMode == MODE_REGISTER) {
                            showRegisterCodePage();
                            startCountdown();
                        } else if (currentMode == MODE_BIND_PHONE) {
                            showCodeBindPage();
                            startCountdown();
                        } else if (currentMode == MODE_FIND_PASSWORD || currentMode == MODE_CHANGE_PASSWORD) {
                            showFoundAccountStep();
                            startCountdown();
                        }
                    } else {
                        new MessageToast(JumpActivity.this, "获取失败", Toast.LENGTH_LONG);
                    }
                    loadingView.setVisibility(View.GONE);
                } catch (Exception e) {
                    loadingView.setVisibility(View.GONE);
                    e.printStackTrace();
                    new MessageToast(JumpActivity.this, JumpActivity.this.getResources().getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
                }
                return;
            }
        });
    }

    /**
     * Email mode handles only the back button and the page 0 submit button, which moves to the
     * verify layout.
     */
    private void handleBindEmailClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Back closes the screen from the entry layout. From the verify layout it returns
                // to entry and resets the step afterwards.
                if (emailVerifyStep == 0) {
                    finish();
                } else {
                    showBindEmailStep();
                    emailVerifyStep = 0;
                }
                break;
            case R.id.join_confirm:
                showEmailVerifyStep();
                break;
            default:
                break;
        }
    }

    /**
     * Shared by find and change password. Back from the code page returns to page 0 without
     * clearing phoneNumber, so the resend button keeps using the stored number.
     */
    private void handleFindPasswordClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                if (viewPager.getCurrentItem() == 0) {
                    finish();
                } else {
                    viewPager.setCurrentItem(0, true);
                }
                break;
            case R.id.get_code_btn:
                // The resend button acts only once a number has been accepted on page 0.
                if (phoneNumber != null && phoneNumber.length() > 0) {
                    requestVerifyCode(phoneNumber);
                }
                return;
            case R.id.get_code_confirm:
                String code = codeInput.getText().toString();
                String psw = passwordView.getText().toString();
                String psw2 = confirmPasswordView.getText().toString();
                // The code and both passwords must be non-empty and equal before resetPassword
                // runs; for example, "abc1" against "abc2" stops here with the mismatch toast.
                if (code.equals("") || psw.equals("") || psw2.equals("")) {
                    new MessageToast(this, getString(R.string.pls_input_right), Toast.LENGTH_SHORT);
                    return;
                } else if (!psw.equals(psw2)) {
                    new MessageToast(this, getString(R.string.psw_input_different), Toast.LENGTH_SHORT);
                    return;
                } else {
                    resetPassword(code, psw, psw2);
                    return;
                }
            case R.id.join_confirm:
                String pNum = phoneInput.getText().toString();
                // checkMobile returns a message to show, or null when the number is accepted.
                // Only then is the number kept and a code requested.
                String res = InputValidator.checkMobile(this, pNum);
                if (res != null) {
                    new MessageToast(this, res, Toast.LENGTH_SHORT);
                    return;
                }
                phoneNumber = pNum;
                requestVerifyCode(pNum);
                return;
            default:
                break;
        }
    }

    /**
     * Reads currentMode only to pick the title and never sets it, which is why onCreate assigns
     * the mode before calling this. A non-empty "phone" extra pre-fills the input.
     */
    private void showFindPasswordStep() {
        if (currentMode == MODE_FIND_PASSWORD) {
            titleView.setText("找回密码");
        } else {
            titleView.setText("修改密码");
        }
        phoneTagView.setVisibility(View.GONE);
        phoneInput.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        String phone = intent.getStringExtra("phone");
        if (!TextUtils.isEmpty(phone)) {
            phoneInput.setText(phone);
        }
        phoneInput.setHint("请输入您的手机号");
        infoTag1View.setVisibility(View.GONE);
        infoTag2View.setVisibility(View.GONE);
        infoTag3View.setVisibility(View.GONE);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setText("下一步");
        submitButton.setOnClickListener(this);
        ruleLayout.setVisibility(View.GONE);
    }

    /**
     * The password reset code page shows the code input plus the two password fields, which
     * resetPassword sends as password and confirm_password.
     */
    private void showFoundAccountStep() {
        viewPager.setCurrentItem(1, true);
        codeTagView.setVisibility(View.VISIBLE);
        codeTagView.setText(R.string.get_code_found);
        codeInput.setVisibility(View.VISIBLE);
        getCodeButton.setVisibility(View.VISIBLE);
        companyNameView.setVisibility(View.GONE);
        userNameView.setVisibility(View.GONE);
        roleOptionsBox.setVisibility(View.GONE);
        passwordView.setVisibility(View.VISIBLE);
        confirmPasswordView.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Inflates page 0 without a parent; PageAdapter attaches it to the pager later. RadioButton,
     * EditText and Button all extend TextView, so they fit in the array passed to
     * TextStyleUtils.applyAltFont.
     */
    private void initRegisterPage() {
        registerPage = LayoutInflater.from(this).inflate(R.layout.activity_register, null);
        phoneTagView = ((TextView) registerPage.findViewById(R.id.register_phone_tag));
        infoTag1View = ((TextView) registerPage.findViewById(R.id.info_tag1));
        infoTag2View = ((TextView) registerPage.findViewById(R.id.info_tag2));
        infoTag3View = ((TextView) registerPage.findViewById(R.id.info_tag3));
        ruleLayout = (registerPage.findViewById(R.id.rule_ll));
        ruleRightView = ((TextView) registerPage.findViewById(R.id.rule_right));
        ruleServiceView = ((TextView) registerPage.findViewById(R.id.rule_seivice));
        ruleLeftRadio = ((RadioButton) registerPage.findViewById(R.id.rule_left));
        phoneInput = ((EditText) registerPage.findViewById(R.id.register_phone));
        submitButton = ((Button) registerPage.findViewById(R.id.join_confirm));
        TextView[] viewsToSet = new TextView[]{phoneTagView, infoTag1View, infoTag2View, infoTag3View, phoneInput, submitButton, ruleRightView,  ruleLeftRadio, ruleServiceView};
        TextStyleUtils.applyAltFont(viewsToSet);
    }

    /**
     * Inflates page 1 in the same way and registers the resend button here, since that button
     * exists only on this page.
     */
    private void initCodePage() {
        codePage = LayoutInflater.from(this).inflate(R.layout.activity_get_code, null);
        codeTagView = ((TextView) codePage.findViewById(R.id.get_code_tag));
        getCodeButton = ((TextView) codePage.findViewById(R.id.get_code_btn));
        companyNameView = ((TextView) codePage.findViewById(R.id.conpany_name));
        userNameView = ((TextView) codePage.findViewById(R.id.user_name));
        roleOptionsBox = ((CheckBox) codePage.findViewById(R.id.role_options));
        passwordView = ((TextView) codePage.findViewById(R.id.get_code_psw_ed1));
        confirmPasswordView = ((TextView) codePage.findViewById(R.id.get_code_psw_ed2));
        confirmButton = ((TextView) codePage.findViewById(R.id.get_code_confirm));
        codeInput = ((EditText) codePage.findViewById(R.id.get_code_ed));
        TextView[] viewsToSet = new TextView[]{codeTagView, getCodeButton, companyNameView, roleOptionsBox, userNameView, passwordView, confirmPasswordView, confirmButton, codeInput};
        TextStyleUtils.applyAltFont(viewsToSet);
        getCodeButton.setOnClickListener(this);
    }

    /**
     * The pager gets its adapter before either page is inflated. The adapter reads registerPage
     * and codePage when it instantiates items, not when it is constructed.
     */
    private void initTitleBar() {
        titleView = ((TextView) findViewById(R.id.title));
        backButton = ((ImageButton) findViewById(R.id.back));
        loadingView = findViewById(R.id.load);
        viewPager = ((HackyViewPager) findViewById(R.id.view_pager));
        pagerAdapter = new PageAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setLocked(true);
        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        TextView[] viewsToSet = new TextView[]{titleView};
        TextStyleUtils.applyAltFont(viewsToSet);
        backButton.setOnClickListener(this);
    }

    /**
     * Same flow as registration, but the code page needs only the code, and a non-empty code goes
     * straight to bindAccount. Back does not clear phoneNumber in this mode.
     */
    private void handleBindPhoneClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                if (viewPager.getCurrentItem() == 0) {
                    finish();
                } else {
                    viewPager.setCurrentItem(0, true);
                }
                break;
            case R.id.get_code_btn:
                if (phoneNumber != null && phoneNumber.length() > 0) {
                    requestVerifyCode(phoneNumber);
                }
                break;
            case R.id.get_code_confirm:
                String code = codeInput.getText().toString();
                if (code == null || code.equals("")) {
                    new MessageToast(this, getString(R.string.pls_input_right), Toast.LENGTH_SHORT);
                    break;
                } else {
                    bindAccount(code);
                    break;
                }
            case R.id.join_confirm:
                String pNum = phoneInput.getText().toString();
                String res = InputValidator.checkMobile(this, pNum);
                if (res != null) {
                    new MessageToast(this, res, Toast.LENGTH_SHORT);
                    break;
                }
                phoneNumber = pNum;
                requestVerifyCode(pNum);
                break;
            default:
                break;
        }
    }

    /**
     * Whether the rules radio has been toggled on. In register mode it gates the page 0 submit
     * button.
     */
    private boolean ruleAccepted = false;

    /**
     * Registers an account with the code, user name, company, both passwords and the stored phone.
     * The role label picked from the popup maps to role id "2" when it equals the second entry of
     * roleNames and to "3" otherwise, so choosing the first entry gives "3".
     */
    private void registerAccount(String code, String name, String company, String password, String password2, String role) {
        loadingView.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.add("verification", code);
        params.add("username", name);
        params.add("company_name", company);
        params.add("password", password);
        params.add("confirm_password", password2);
        params.add("mobile", phoneNumber);
        String roleId = "2";
        if (role.equals("设计师")) {
            roleId = "2";
        } else {
            roleId = "3";
        }
        params.add("roleid", roleId);
        // Copied into a final local so the callback can store the role id that was actually sent.
        final String savedRoleId = roleId;
        BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, "https://api.homeservice.example/apiv1/companyaccount/register", params, new ResponseCallback<String>() {
            @Override
            public void onError(HttpResponse response, String error) {
                loadingView.setVisibility(View.GONE);
                if (error == null || error.contains("java.net.UnknownHostException") || error.contains("timed out")) {
                    new MessageToast(JumpActivity.this, JumpActivity.this.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                } else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData bean = gson.fromJson(response.getErrorBody(), type);
                        new MessageToast(JumpActivity.this, bean.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("login err--" + response.getErrorBody());
                        new MessageToast(JumpActivity.this, JumpActivity.this.getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                }
                return;
            }

            @Override
            public void onResponse(ResponseInfo<String> response) {
                try {
                    loadingView.setVisibility(View.GONE);
                    // Unlike bind and reset, this response is a JSON object read through JsonUtil
                    // for "uid". For example, {"uid":"15"} passes the positive check, "0" shows
                    // the failure toast, and a non-numeric value throws into the catch.
                    JSONObject jo = new JSONObject(response.result);
                    String uid = JsonUtil.getString(jo, "uid");
                    if (uid == null || uid.equals("") || Integer.valueOf(uid) <= 0) {
                        new MessageToast(JumpActivity.this, "注册失败", Toast.LENGTH_LONG);
                    } else {
                        // The new uid, role and login flag are stored on App.settings before
                        // the dialog appears, so its callbacks see a registered account.
                        App.settings.setUid(uid);
                        App.settings.setRoleId(savedRoleId);
                        App.settings.setLoggedIn(true);
                        App.settings.addName(name, savedRoleId);
                        // The dialog is built once and reused; its callbacks are onConfirm and
                        // onCancel on this activity.
                        if (registerDialog == null) {
                            registerDialog = new com.mivara.homemerchant.widget.RegisterSuccessDialog(
                                    JumpActivity.this, R.style.Dialog, JumpActivity.this);
                        }
                        registerDialog.show();
                    }
                } catch (Exception e) {
                    loadingView.setVisibility(View.GONE);
                    e.printStackTrace();
                    new MessageToast(JumpActivity.this, JumpActivity.this.getResources().getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Registration handles page navigation, code entry, the role popup and the rules row. Back
     * from the code page clears phoneNumber, so the number is taken again from the input on the
     * next attempt.
     */
    private void handleRegisterClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                if (viewPager.getCurrentItem() == 0) {
                    finish();
                } else {
                    phoneNumber = null;
                    viewPager.setCurrentItem(0, true);
                }
                break;
            case R.id.get_code_btn:
                if (phoneNumber != null && phoneNumber.length() > 0) {
                    requestVerifyCode(phoneNumber);
                }
                return;
            case R.id.get_code_confirm:
                String code = codeInput.getText().toString();
                String name = userNameView.getText().toString();
                String company = companyNameView.getText().toString();
                String password = passwordView.getText().toString();
                String password2 = confirmPasswordView.getText().toString();
                String role = roleOptionsBox.getText().toString();
                // All six fields must be non-empty. role is the checkbox's text, which the popup
                // overwrites with the chosen name.
                if (code.equals("") || name.equals("") || password.equals("") || password2.equals("") || role.equals("") || company.equals("")) {
                    new MessageToast(this, getString(R.string.pls_input_right), Toast.LENGTH_SHORT);
                    return;
                } else if (!password.equals(password2)) {
                    new MessageToast(this, getString(R.string.psw_input_different), Toast.LENGTH_SHORT);
                    return;
                } else {
                    registerAccount(code, name, company, password, password2, role);
                    return;
                }
            case R.id.join_confirm:
                String pNum = phoneInput.getText().toString();
                String res = InputValidator.checkMobile(this, pNum);
                if (res != null) {
                    new MessageToast(this, res, Toast.LENGTH_SHORT);
                    return;
                }
                phoneNumber = pNum;
                requestVerifyCode(pNum);
                return;
            case R.id.role_options:
                showRolePopup(rolePopup, roleOptionsBox, roleNames);
                return;
            case R.id.rule_left:
                // Toggles acceptance: the radio is set to the new value, the submit button becomes
                // clickable only when the rules are accepted, and its selected state is the
                // inverse of acceptance.
                ruleLeftRadio.setChecked(!ruleAccepted);
                ruleAccepted = !ruleAccepted;
                submitButton.setSelected(!ruleAccepted);
                submitButton.setClickable(ruleAccepted);
                return;
            case R.id.rule_right:
                // If a WebViewActivity is already in ActivityStack the tap is ignored, which keeps
                // a second rules page from opening.
                if(com.mivara.homemerchant.manager.ActivityStack.getInstance().containsActivity(WebViewActivity.class)){
                    return;
                }
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", "http://pages.homeservice.example/app/jia_rules.html");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                return;
            case R.id.rule_seivice:
                // 用户服务协议
                if(com.mivara.homemerchant.manager.ActivityStack.getInstance().containsActivity(WebViewActivity.class)){
                    return;
                }
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", "http://pages.homeservice.example/app/agreements.html");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                return;
            default:
                break;
        }
    }

    /**
     * Sets up page 0 for registration. The submit button starts disabled unless ruleAccepted is
     * already true, and the two role names for the popup are built. Listeners for the rules row
     * and the role box are attached only in this mode.
     */
    private void showRegisterStep() {
        currentMode = MODE_REGISTER;
        titleView.setText("注册");
        phoneTagView.setVisibility(View.VISIBLE);
        phoneTagView.setText(R.string.input_phone_to_verify);
        phoneInput.setVisibility(View.VISIBLE);
        phoneInput.setHint("请输入您的手机号");
        infoTag1View.setVisibility(View.GONE);
        infoTag2View.setVisibility(View.GONE);
        infoTag3View.setVisibility(View.GONE);
        submitButton.setOnClickListener(this);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setText("下一步");
        submitButton.setSelected(!ruleAccepted);
        submitButton.setClickable(ruleAccepted);
        roleNames = new ArrayList<>();
        roleNames.add("施工方");
        roleNames.add("设计师");
        ruleLayout.setVisibility(View.VISIBLE);
        ruleLeftRadio.setOnClickListener(this);
        ruleServiceView.setOnClickListener(this);
        ruleRightView.setOnClickListener(this);
        roleOptionsBox.setOnClickListener(this);
    }

    /**
     * The full code page shows every field, with password hints set for registration.
     */
    private void showRegisterCodePage() {
        viewPager.setCurrentItem(1, true);
        codeTagView.setVisibility(View.VISIBLE);
        codeTagView.setText(R.string.get_code_register);
        codeInput.setVisibility(View.VISIBLE);
        getCodeButton.setVisibility(View.VISIBLE);
        companyNameView.setVisibility(View.VISIBLE);
        roleOptionsBox.setVisibility(View.VISIBLE);
        userNameView.setVisibility(View.VISIBLE);
        passwordView.setVisibility(View.VISIBLE);
        confirmPasswordView.setVisibility(View.VISIBLE);
        passwordView.setHint("请输入您的密码");
        confirmPasswordView.setHint("请再次输入您的密码");
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Resets the password for phoneNumber using the code and the new password entered twice. The
     * response is handled like bindAccount: "[7]" counts as success, after which the toast depends
     * on whether the mode is find or change password, and the screen finishes.
     */
    private void resetPassword(String code, String newPassword, String newPassword2) {
        loadingView.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.add("verification", code);
        params.add("password", newPassword);
        params.add("confirm_password", newPassword2);
        params.add("mobile", phoneNumber);
        BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, "https://api.homeservice.example/apiv1/companyaccount/resetpassword", params, new ResponseCallback<String>() {
            @Override
            public void onError(HttpResponse response, String error) {
                loadingView.setVisibility(View.GONE);
                if (error == null || error.contains("java.net.UnknownHostException") || error.contains("timed out")) {
                    new MessageToast(JumpActivity.this, JumpActivity.this.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                } else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData bean = gson.fromJson(response.getErrorBody(), type);
                        new MessageToast(JumpActivity.this, bean.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("login err--" + response.getErrorBody());
                        new MessageToast(JumpActivity.this, JumpActivity.this.getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                }
                return;
            }

            @Override
            public void onResponse(ResponseInfo<String> response) {
                try {
                    String uid = response.result.replace("[", "").replace("]", "");
                    if (uid == null || uid.equals("") || Integer.valueOf(uid) <= 0) {
                        new MessageToast(JumpActivity.this, "操作失败,请重试", Toast.LENGTH_LONG);
                    } else {
                        if (currentMode == MODE_FIND_PASSWORD) {
                            new MessageToast(JumpActivity.this, "密码重置成功,请返回登陆", Toast.LENGTH_LONG);
                        } else {
                            new MessageToast(JumpActivity.this, "密码修改成功!", Toast.LENGTH_LONG);
                        }
                        finish();
                    }
                    loadingView.setVisibility(View.GONE);
                } catch (Exception e) {
                    loadingView.setVisibility(View.GONE);
                    e.printStackTrace();
                    System.out.println("login success--" + response.result);
                    new MessageToast(JumpActivity.this, JumpActivity.this.getResources().getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Shows the role list anchored to the checkbox. Dismissing the window unchecks the box, and
     * choosing an item writes its text onto the box, where handleRegisterClick later reads it as
     * the role.
     */
    private void showRolePopup(com.mivara.homemerchant.widget.DropDownPopupWindow popup, final CheckBox checkBox, List<String> namesc) {
        if (popup == null) {
            popup = new com.mivara.homemerchant.widget.DropDownPopupWindow(this, checkBox, namesc);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    checkBox.setChecked(false);
                }
            });
            popup.setOnItemSelectedListener(new com.mivara.homemerchant.widget.DropDownPopupWindow.OnItemSelectedListener() {
                @Override
                public void onItemSelected(Object item) {
                    checkBox.setText((String) item);
                }
            });
        }
        popup.setMaxVisibleItems(4.5f);
        popup.showAtAnchor(checkBox);
    }

    /**
     * Any running timer is stopped first, which also resets the count to 60. The new timer records
     * the current mode, the resend button is disabled, and a tick is posted at once and then every
     * 1000 ms.
     */
    private void startCountdown() {
        if (countdownTimer != null) {
            stopCountdown();
        }
        countdownTimer = new CountdownTimer();
        countdownTimer.setMode(currentMode);
        getCodeButton.setSelected(true);
        getCodeButton.setClickable(false);
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                JumpActivity.this.countdownHandler.sendEmptyMessage(0);
            }
        }, 0, 1000);
    }

    /**
     * 停止倒数计时
     */
    private void stopCountdown() {
        // With no timer, this only resets the count to 60, so finish and onDestroy can both call
        // it.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
            getCodeButton.setSelected(false);
            getCodeButton.setClickable(true);
            getCodeButton.setText("重新获取");
        }
        countdownSeconds = 60;
    }

    /**
     * Dialog callback: registerAccount has already stored the account in App.settings, so the
     * screen closes with RESULT_OK.
     */
    @Override
    public void onCancel() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Serves two fixed pages: position 0 is registerPage and position 1 is codePage. The same view
     * objects are added and removed each time, so isViewFromObject compares by identity.
     */
    class PageAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView((View) object);
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            View view = null;
            switch (position) {
                case 0:
                    view = registerPage;
                    break;
                case 1:
                    view = codePage;
                    break;
                default:
                    break;
            }
            // The chosen page view is attached to the container here and removed again in
            // destroyItem.
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object instance) {
            return view == instance;
        }
    }

    /**
     * The exits inside this class call finish, so this is where the phone is cleared and any
     * countdown stopped. overridePendingTransition follows super.finish to set the exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        phoneNumber = null;
        stopCountdown();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    /**
     * Handles the return from CertifyActivity, started with request code 32 in onConfirm. A cancel
     * from any request closes this screen with RESULT_CANCELED; any other result for request 32
     * closes it with RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_CANCELED) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (requestCode == 32) {
            setResult(RESULT_OK);
            finish();
        }
    }


    /**
     * All views share this listener. The keyboard is hidden first, then the click goes to the
     * handler for currentMode, and clicks while the mode is -1 are dropped.
     */
    @Override
    public void onClick(View v) {
        hideKeyboard();
        switch (currentMode) {
            case MODE_REGISTER:
                handleRegisterClick(v);
                break;
            case MODE_BIND_EMAIL:
                handleBindEmailClick(v);
                break;
            case MODE_FIND_PASSWORD:
            case MODE_CHANGE_PASSWORD:
                handleFindPasswordClick(v);
                break;
            case MODE_BIND_PHONE:
                handleBindPhoneClick(v);
                break;
            default:
                break;
        }
    }


    /**
     * The title bar and both pages are set up before any show* method runs, since showRegisterStep
     * already touches titleView and roleOptionsBox on page 1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jump);
        initTitleBar();
        initRegisterPage();
        initCodePage();
        // The "data" extra picks the mode; a missing extra yields -1, which, like any unknown
        // value, finishes the screen at once.
        int data = getIntent().getIntExtra("data", -1);
        switch (data) {
            case MODE_REGISTER:
                showRegisterStep();
                break;
            case MODE_BIND_EMAIL:
                showBindEmailStep();
                break;
            case MODE_FIND_PASSWORD:
                currentMode = MODE_FIND_PASSWORD;
                showFindPasswordStep();
                break;
            case MODE_CHANGE_PASSWORD:
                currentMode = MODE_CHANGE_PASSWORD;
                showFindPasswordStep();
                break;
            case MODE_BIND_PHONE:
                showBindPhoneStep();
                break;
            default:
                finish();
                break;
        }
    }


    /**
     * Stops the countdown again for a destroy that did not go through finish; with no timer left,
     * stopCountdown only resets the count.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopCountdown();
    }

    /**
     * Mode 0 is MODE_REGISTER. Each resume sets the radio back to ruleAccepted, for example on
     * return from a rules page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(currentMode==0&& ruleLeftRadio!=null) {
            ruleLeftRadio.setChecked(ruleAccepted);
        }
    }

    /**
     * Dialog confirm callback: opens CertifyActivity with the company name typed on the code page
     * and isLogin set, using request code 32, which onActivityResult answers by closing this
     * screen.
     */
    @Override
    public void onConfirm() {
        Intent intent = new Intent(this, CertifyActivity.class);
        intent.putExtra("company_name", companyNameView.getText().toString());
        intent.putExtra("isLogin", true);
        startActivityForResult(intent, 32);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
    }

}
