/*
 * Signs a merchant user in: the form collects a user name, a password and one of two roles, posts
 * them with a signed request, and routes the reply. A login whose mobile number passes
 * InputValidator is saved to App.settings (uid, role, logged-in flag and remembered name) and
 * opens HomeActivity. Otherwise the uid and role are saved and JumpActivity opens to bind a phone.
 * Registration and phone binding come back through onActivityResult, which calls fetchRoleData to
 * store the role's profile before opening HomeActivity. The shared loadView doubles as a busy
 * flag: it is shown for each request, and onClick ignores taps while it is visible.
 */
package com.mivara.homemerchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import lib.net.http.request.callback.ResponseCallback;
import lib.net.http.exception.HttpResponse;
import lib.net.http.request.RequestParams;
import lib.net.http.request.ResponseInfo;
import lib.net.http.request.client.RequestTypes.HttpMethod;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.base.BaseApplication;
import com.mivara.homemerchant.data.ConstructionData;
import com.mivara.homemerchant.data.ErrorData;
import com.mivara.homemerchant.data.LoginUserData;
import com.mivara.homemerchant.manager.ActivityStack;
import com.mivara.homemerchant.util.DisplayUtils;
import com.mivara.homemerchant.util.InputValidator;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.util.JsonUtils;
import com.mivara.homemerchant.widget.MessageToast;

import java.lang.reflect.Type;

/**
 * Handles its own button clicks in onClick; the two radio buttons decide both which role's saved
 * names are offered and which roleid the login request sends.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    public String TAG = this.getClass().getSimpleName();
    private View loadView;
    private Button joinButton;
    private Button forgetButton;
    private Button loginButton;
    private TextView phone;
    private TextView phoneTag;
    private TextView titleView;
    private TextView roleTag;
    private EditText passwordInput;
    private AutoCompleteTextView nameInput;
    private RadioButton designerRadio;
    private RadioButton teamRadio;

    // 检查编辑框输入信息的有效性
    private boolean checkInput() {
        // Fails when either trimmed field is empty or neither role button is checked, so a name of
        // three spaces counts as empty; on failure a long toast asks for correct input and login
        // is not attempted.
        boolean flag = true;
        if (this.nameInput.getText().toString().trim().equals("") || this.passwordInput.getText().toString().trim().equals("")
                || (!this.teamRadio.isChecked() && !this.designerRadio.isChecked()))
            flag = false;
        if (!flag)
            new MessageToast(this, getResources().getString(R.string.pls_input_right), Toast.LENGTH_LONG);
        return flag;
    }

    // 根据角色ID获取其下存储的账号信息
    private String[] getSavedAccounts(boolean isDesigner) {
        // Role keys are stored as strings: a designer lookup reads the names saved under "2", any
        // other under "3", matching the roleid that login sends. Returns whatever the settings
        // hold, which the callers treat as possibly null.
        String[] Cache = App.settings.getNames(String.valueOf(isDesigner ? 2 : 3));
        return Cache;
    }

    // 初始化控件
    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        phoneTag = (TextView) findViewById(R.id.login_phone_tag);
        phone = (TextView) findViewById(R.id.login_phone);
        joinButton = (Button) findViewById(R.id.login_join_btn);
        loginButton = (Button) findViewById(R.id.login_btn);
        forgetButton = (Button) findViewById(R.id.login_forget_tag);
        nameInput = (AutoCompleteTextView) findViewById(R.id.login_name);
        passwordInput = (EditText) findViewById(R.id.login_psw);
        loadView = findViewById(R.id.load);
        teamRadio = (RadioButton) findViewById(R.id.login_role_team);
        designerRadio = (RadioButton) findViewById(R.id.login_role_designer);
        roleTag = (TextView) findViewById(R.id.login_role_tag);

        // Only the listed views get the alternate typeface; forgetButton and roleTag keep the
        // layout's font.
        TextStyleUtils.applyAltFont(new TextView[]{titleView, joinButton, loginButton, nameInput,
                passwordInput, phoneTag, phone, teamRadio, designerRadio});

        titleView.setText(R.string.login_str);
        titleView.setVisibility(View.VISIBLE);
        phone.setOnClickListener(this);
        joinButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgetButton.setOnClickListener(this);
        // Only the designer button is watched: checking it loads the names saved for role 2,
        // unchecking it loads role 3, and the first name is filled in, or the field is cleared
        // when none exist.
        designerRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String[] cache = getSavedAccounts(isChecked);
                if (cache != null) {
                    nameInput.setText(cache[0]);
                } else {
                    nameInput.setText("");
                }
            }
        });

        // 刚进入登录时自动填入登录名
        String[] cache = getSavedAccounts(designerRadio.isChecked());
        // Same lookup as the listener, run once at start so the name field is prefilled for
        // whichever role is checked; unlike the listener, nothing is cleared when no names exist.
        if (cache != null)
            nameInput.setText(cache[0]);
    }

    // 根据输入的用户名以及密码进行登录
    private void login(final String username, final String password) {
        // Shown before the request so that onClick rejects further taps until a callback hides it
        // again.
        this.loadView.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        String url = "https://api.example/apiv1/companylogin/login";
        // Name and password are sent as typed; trimming only happens in checkInput's emptiness
        // test.
        params.add("username", username);
        params.add("password", password);

        // 根据登录角色设置roleid参数
        if (this.designerRadio.isChecked()){// 登录者为设计管家
            params.add("roleid", String.valueOf(2)); // 2：管家
        } else { // 登录者为装饰公司
            params.add("roleid", String.valueOf(3)); // 3：公司
        }

        // Signed POST to the login endpoint; onError and onParsed both hide loadView, so the form
        // becomes usable again on either outcome.
        BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, url, params,
                new ResponseCallback<String>() { //请求回调
                    public void onError(HttpResponse response, String msg) {
                        LoginActivity.this.loadView.setVisibility(View.GONE);
                        // A null message, an unknown-host error or a timeout is treated as a
                        // connection failure and gets the connect-failed toast; any other error is
                        // expected to carry a JSON ErrorData body whose message is shown.
                        if ((msg != null) && (!msg.contains("java.net.UnknownHostException")) && (!msg.contains("timed out"))) {
                            Gson json = new Gson();
                            Type type = new com.google.gson.reflect.TypeToken<ErrorData>(){}.getType();
                            try {
                                ErrorData fail = (ErrorData) json.fromJson(response.getErrorBody(), type);
                                new MessageToast(LoginActivity.this, fail.error.getMessage(), Toast.LENGTH_LONG);
                            } catch (Exception e) {
                                // Reached when the body is not valid ErrorData or has no error
                                // field (the resulting null dereference is caught here too), so
                                // the generic JSON-error toast replaces the server message.
                                e.printStackTrace();
                                System.out.println("login err--" + response.getErrorBody());
                                new MessageToast(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                            }
                        } else {
                            new MessageToast(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                        }
                    }

                    // Returns null when the body cannot be parsed, which onParsed turns into the
                    // malformed-response toast.
                    public Object parseResponse(ResponseInfo<String> responseInfo) {
                        Type type = new com.google.gson.reflect.TypeToken<LoginUserData>(){}.getType();
                        LoginUserData jsonData = null;
                        try {
                            jsonData = (LoginUserData) JsonUtils.fromJson(responseInfo.result, type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return jsonData;
                    }

                    public void onParsed(Object t) {
                        if (t != null) {
                            LoginUserData model = (LoginUserData) t;
                            // checkMobile returning null means the mobile number is accepted; any
                            // non-null result sends the user to the phone-binding screen instead.
                            if (InputValidator.checkMobile(LoginActivity.this, model.getMobile()) == null) {
                                //用户手机身份验证通过
                                App.settings.setUid(model.getUid());
                                App.settings.setRoleId(model.getRoleid());
                                // Only this branch marks the session logged in, and
                                // onActivityResult checks that flag before fetching role data
                                // after a return from JumpActivity.
                                App.settings.setLoggedIn(true);
                                // Remembers the name under the role the server returned, which
                                // getSavedAccounts reads for autofill on the next visit.
                                App.settings.addName(username, model.getRoleid());
                                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                                LoginActivity.this.startActivity(intent);
                                LoginActivity.this.finish();
                            } else {
                                //用户手机未通过验证, 跳转至绑定手机页面, 并把uid传过去
                                Intent intent = new Intent(LoginActivity.this, JumpActivity.class);
                                App.settings.setUid(model.getUid());
                                App.settings.setRoleId(model.getRoleid());
                                intent.putExtra("uid", model.getUid());
                                intent.putExtra("data", JumpActivity.MODE_BIND_PHONE);
                                // Request code 32 is one of the two codes onActivityResult accepts
                                // before calling fetchRoleData.
                                LoginActivity.this.startActivityForResult(intent, 32);
                            }
                            // Runs for both branches so either new screen slides in from the
                            // right.
                            LoginActivity.this.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                        } else {
                            new MessageToast(LoginActivity.this, LoginActivity.this
                                    .getResources().getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
                        }
                        // Hidden last, after the navigation calls, so loadView stays visible while
                        // any branch runs.
                        LoginActivity.this.loadView.setVisibility(View.GONE);
                    }
                });
    }

    // 获取角色数据，并在成功获取后跳转至主页
    public void fetchRoleData() {
        this.loadView.setVisibility(View.VISIBLE);
        // The stored role id is parsed to an int; it picks the endpoint and is sent back as the
        // roleId parameter.
        int roleid = Integer.valueOf(App.settings.getRoleId());
        String roleUrl;
        if (roleid == DisplayUtils.ROLE_WORKER) {
            // 获取装饰公司数据
            roleUrl = "https://api.example/apiv1/roledeployer/readfore";
        } else {
            // 获取管家数据
            roleUrl = "https://api.example/apiv1/roledesigner/readfore";
        }

        RequestParams params = new RequestParams();
        params.add("uid", App.settings.getUid());
        params.add("roleId", String.valueOf(roleid));
        // Captured for the callback, where the trimmed URL becomes the key under which the parsed
        // ConstructionData is stored.
        final String finalRoleUrl = roleUrl;
        BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, roleUrl, params,
                new ResponseCallback<String>(){
                    public void onError(HttpResponse response, String msg) {
                        LoginActivity.this.loadView.setVisibility(View.GONE);
                        if ((msg != null) && (!msg.contains("java.net.UnknownHostException")) && (!msg.contains("timed out"))) {
                            Gson json = new Gson();
                            Type type = new com.google.gson.reflect.TypeToken<ErrorData>(){}.getType();
                            try {
                                ErrorData fail = (ErrorData) json.fromJson(response.getErrorBody(), type);
                                new MessageToast(LoginActivity.this, fail.error.getMessage(), Toast.LENGTH_LONG);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(LoginActivity.this, LoginActivity.this.getResources()
                                        .getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                            }
                        } else {
                            new MessageToast(LoginActivity.this, LoginActivity.this
                                    .getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                        }
                    }

                    public Object parseResponse(ResponseInfo<String> responseInfo) {
                        Type type = new com.google.gson.reflect.TypeToken<ConstructionData>(){}.getType();
                        ConstructionData jsonData = null;
                        try {
                            jsonData = (ConstructionData) JsonUtils.fromJson(responseInfo.result, type);
                            if (jsonData != null) {
                                // Only a non-null parse result is saved; because the key is the
                                // endpoint URL, the two role endpoints keep their profiles under
                                // different keys.
                                App.settings.saveUserObject(finalRoleUrl.trim(), jsonData, type);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return jsonData;
                    }

                    // A null result means parsing failed or threw; the user stays on the login
                    // screen with an error toast.
                    public void onParsed(Object t) {
                        if (t != null) {
                            Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                            LoginActivity.this.startActivity(intent);
                            LoginActivity.this.loadView.setVisibility(View.GONE);
                            LoginActivity.this.finish();
                            LoginActivity.this.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                        } else {
                            LoginActivity.this.loadView.setVisibility(View.GONE);
                            new MessageToast(LoginActivity.this, LoginActivity.this.getResources()
                                .getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
                        }
                    }
                });
    }

    public void finish() {
        super.finish();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The user backed out, so nothing is fetched.
        if (resultCode == RESULT_CANCELED) // 返回上一页
            return;

        // Code 32 comes from the bind-phone flow and 33 from registration; both continue only when
        // the settings already report a logged-in user, otherwise the login screen simply stays.
        if (((requestCode == 32) || (requestCode == 33)) && (
                App.settings.isLoggedIn())) {
            //获取到手机后，直接获取角色数据，并进入主页
            fetchRoleData();
        }
    }

    // 响应控件点击事件
    public void onClick(View v) {
        // loadView visibility is the in-flight flag: every tap, including the phone number, is
        // ignored while a request runs.
        if (this.loadView.isShown()) // 若正在加载
            return;

        switch (v.getId()) {
            case R.id.login_btn: // 登录按钮
                // In debug mode the credentials are neither checked nor sent; HomeActivity opens
                // directly.
                if (App.debugMode) {
                    Intent intent = new Intent(this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                } else if (checkInput()) {
                    login(this.nameInput.getText().toString(),
                        this.passwordInput.getText().toString());
                }
                break;
            case R.id.login_join_btn://注册用户按钮
                // Skips opening a second JumpActivity if one is already on the activity stack;
                // returning here also skips the transition at the end of onClick.
                if (ActivityStack.getInstance().containsActivity(JumpActivity.class))
                    return;

                Intent intent = new Intent(this, JumpActivity.class);
                // The data extra picks the JumpActivity flow: MODE_REGISTER here, MODE_FIND_PASSWORD
                // for forgotten password, MODE_BIND_PHONE for phone binding.
                intent.putExtra("data", JumpActivity.MODE_REGISTER);
                // The registration result comes back to onActivityResult with code 33.
                startActivityForResult(intent, 33);
                break;
            case R.id.login_phone: // 电话
                // dialPhone comes from the BaseActivity superclass and gets the trimmed number
                // shown on screen.
                dialPhone(this.phone.getText().toString().trim());
                break;
            case R.id.login_forget_tag: // 忘记密码
                if (ActivityStack.getInstance().containsActivity(JumpActivity.class)) // 若JumpActivity已打开
                    return;

                Intent intent1 = new Intent(this, JumpActivity.class);
                intent1.putExtra("data", JumpActivity.MODE_FIND_PASSWORD);
                // Started without a request code, so finishing password recovery never reaches
                // onActivityResult or fetchRoleData.
                startActivity(intent1);
                break;
        }
        // Runs after every case that breaks out of the switch, including a failed checkInput or an
        // unmatched id, not only after a new screen starts.
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
    }

    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_login);
        // initViews must follow setContentView, since each findViewById lookup reads the inflated
        // layout.
        initViews();
    }
}
