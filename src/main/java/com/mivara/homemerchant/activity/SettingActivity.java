/*
 * Settings screen for a logged-in merchant account: each settings row gets a click handler, the
 * phone and certification rows are filled from a cached profile, and taps open sub-screens or web
 * pages. One confirmation dialog serves both cache clearing and logout. The clearPending flag is
 * set just before that dialog opens and tells onExit which of the two actions was confirmed. After
 * certification returns, the profile is fetched again, cached under a role-specific URL key of the
 * kind loadUserData reads, and the certification label is refreshed. The update check shows a
 * spinning image whose visibility also blocks overlapping checks.
 */
package com.mivara.homemerchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.mivara.homemerchant.manager.ActivityStack;
import com.mivara.homemerchant.manager.NoticeManager;
import com.mivara.homemerchant.manager.UpdateChecker;
import com.mivara.homemerchant.util.DisplayUtils;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.util.JsonUtils;
import com.mivara.homemerchant.util.AppUtil;
import com.mivara.homemerchant.widget.ExitEditDialog;
import com.mivara.homemerchant.widget.MessageToast;
import com.mivara.homemerchant.push.PushHelper;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

public class SettingActivity extends BaseActivity implements View.OnClickListener, ExitEditDialog.ExitListener {
    public String tag = getClass().getSimpleName();

    private ImageButton backButton;
    private TextView titleView;
    private View loadView;

    private TextView modifyView;
    private TextView bindPhoneTagView;
    private TextView paySetView;
    private TextView certifyTagView;
    private TextView clearView;
    private TextView clearMsgView;

    private TextView bindPhoneView;
    private TextView certifyView;
    private TextView versionView;
    private TextView bindingBackCardView;  //绑定银行卡

    private TextView versionNoticeView;
    private Button exitButton;


    private TextView recommendationView;
    /**
     * The spinning update indicator. Its visibility also serves as the "check in progress" flag
     * read by the version click handler and by finish().
     */
    private ImageView animView;

    /**
     * True when the shared confirmation dialog was opened by the clear-cache row, and false when
     * it was opened for logout. onExit branches on it and resets it after clearing.
     */
    private boolean clearPending;

    /**
     * mobile and companyName come from the cached profile and are passed as extras to the
     * password-change and certification screens. They stay null when no profile is cached.
     */
    private String mobile;
    private String companyName;

    /**
     * Must run after setContentView and before loadUserData, which writes into bindPhoneView and
     * certifyView. The service and allow rows get listeners but are not kept in fields.
     */
    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title);
        loadView = findViewById(R.id.load);

        modifyView = (TextView) findViewById(R.id.modify);
        bindPhoneTagView = (TextView) findViewById(R.id.bind_phone_tag);
        paySetView = (TextView) findViewById(R.id.pay_set);
        certifyTagView = (TextView) findViewById(R.id.certify_tag);
        clearView = (TextView) findViewById(R.id.clear);
        clearMsgView = (TextView) findViewById(R.id.clear_msg);

        bindPhoneView = (TextView) findViewById(R.id.bind_phone);
        certifyView = (TextView) findViewById(R.id.certify);
        versionView = (TextView) findViewById(R.id.version);
        bindingBackCardView=(TextView) findViewById(R.id.binding_back_card);

        versionNoticeView = (TextView) findViewById(R.id.version_notice);
        findViewById(R.id.service).setOnClickListener(this);
        findViewById(R.id.allow).setOnClickListener(this);
        // The version label shows the installed version name, read through the application
        // context.
        versionNoticeView.setText(AppUtil.getVersionName(getApplicationContext()));
        recommendationView = (TextView) findViewById(R.id.recommendation);

        exitButton = (Button) findViewById(R.id.exit);
        animView = (ImageView) findViewById(R.id.anim_view);

        // Applies the alternate font to all labelled rows in one call. A row added to the layout
        // must also be added to this array to match the others.
        TextStyleUtils.applyAltFont(new TextView[]{titleView, modifyView, versionView, versionNoticeView, exitButton,
                bindPhoneTagView, bindPhoneView, paySetView, certifyTagView, certifyView, clearView, clearMsgView, recommendationView,bindingBackCardView});

        titleView.setText(R.string.setting);
        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        //绑定手机
        bindPhoneTagView.setOnClickListener(this);
        //支付设置
        paySetView.setOnClickListener(this);
        //去认证
        certifyTagView.setOnClickListener(this);
        //清除缓存
        clearView.setOnClickListener(this);
        //密码修改
        modifyView.setOnClickListener(this);
        //升级检测
        versionView.setOnClickListener(this);
        //退出登录
        exitButton.setOnClickListener(this);
        //我要推荐
        recommendationView.setOnClickListener(this);
        //绑定银行卡
         bindingBackCardView.setOnClickListener(this);

    }

    /**
     * Resets clearPending before showing the dialog. A clear-cache dialog that was cancelled
     * leaves the flag true, and without this reset confirming logout would clear caches instead.
     */
    private void showExitDialog() {
        clearPending = false;
        ExitEditDialog exitDialog = new ExitEditDialog(this, R.style.Dialog, this, R.string.make_sure_exit);
        exitDialog.show();
    }

    /**
     * 读取缓存的个人信息
     */
    private void loadUserData() {
        // The role id picks the profile URL used as the cache key. requestCertifyStatus saves
        // freshly fetched profiles under these same URL strings.
        String url = null;
        if (App.settings.getRoleId().equals(String.valueOf(3))) {//施工方
            url = "https://api.example/apiv1/roledeployer/readfore";
        } else if (App.settings.getRoleId().equals(String.valueOf(2))) {//设计师
            url = "https://api.example/apiv1/roledesigner/readfore";
        } else {
            finish();
        }

        com.google.gson.reflect.TypeToken<ConstructionData> type = new com.google.gson.reflect.TypeToken<ConstructionData>() {
        };
        // Reads the profile stored under the URL key as ConstructionData. A null result means
        // nothing is cached, and the phone and certification rows keep their layout text.
        Object obj = App.settings.getUserObject(url, type.getType());
        if (obj != null) {
            // 加载缓存数据
            ConstructionData u = (ConstructionData) obj;
            mobile = u.getMobile();
            bindPhoneView.setText(mobile);
            companyName = u.getCompany_name();
            // The cached profile counts as certified only when wwhot and its mainservice are both
            // non-null. requestCertifyStatus checks only that wwhot is non-null.
            if (u.getWwhot() != null && u.getWwhot().getMainservice() != null) {
                certifyView.setText("已认证");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();
        loadUserData();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. Most navigation cases slide the new screen in from
        // the right, matching the slide-out in finish().
        switch (view.getId()) {
            // 返回
            case R.id.back:
                this.finish();
                break;
            case R.id.recommendation:
                startActivity(new Intent(this, Recommendation.class));
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                break;
            case R.id.service:
                Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);
                intent.putExtra("url", "http://static.merchant-app.example/app/agreements.html");
                intent.putExtra("title", "用户协议");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right,
                        R.anim.no_ani);
                break;
            case R.id.allow:
                Intent agree = new Intent(SettingActivity.this, WebViewActivity.class);
                agree.putExtra("url", "http://static.merchant-app.example/app/privacy_rules.html");
                agree.putExtra("title", "隐私协议");
                startActivity(agree);
                overridePendingTransition(R.anim.slide_in_from_right,
                        R.anim.no_ani);
                break;
            // 更新
            case R.id.version:
                // A visible spinner means a check is already running, so repeated taps are ignored
                // until the callback hides it.
                if (animView.isShown()) {
                    return;
                }
                animView.setVisibility(View.VISIBLE);
                Animation ani = AnimationUtils.loadAnimation(this, R.anim.updating);
                animView.startAnimation(ani);
                UpdateChecker.checkUpdateWithCallback(SettingActivity.this, new UpdateChecker.UpdateCallback() {
                    @Override
                    public void onResult(int state) {
                        // Codes WHAT_SUCCESS, WHAT_NO_UPDATE, WHAT_NETWORK_ERROR and WHAT_BUSY hide the
                        // spinner. Any other code leaves it running, and version taps stay ignored until the
                        // screen closes.
                        switch (state) {
                            // A successful check hides the spinner and shows no toast.
                            case UpdateChecker.WHAT_SUCCESS:
                                animView.clearAnimation();
                                animView.setVisibility(View.GONE);
                                break;
                            case UpdateChecker.WHAT_NO_UPDATE:
                                animView.clearAnimation();
                                animView.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(), "没有更新", Toast.LENGTH_SHORT).show();
                                break;
                            case UpdateChecker.WHAT_NETWORK_ERROR:
                                animView.clearAnimation();
                                animView.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(), "更新服务器数据错误", Toast.LENGTH_SHORT).show();
                                break;
                            case UpdateChecker.WHAT_BUSY:
                                animView.clearAnimation();
                                animView.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(), "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });
                break;
            // 退出
            case R.id.exit:
                showExitDialog();
                break;
            // 支付设置
            case R.id.pay_set:
                // Opens the pay-password screen only when no instance is already in the activity
                // stack, so repeated taps do not stack duplicates.
                if (!ActivityStack.getInstance().containsActivity(
                        PayPswSettingActivity.class)) {
                    startActivity(new Intent(this,
                            PayPswSettingActivity.class));
                    overridePendingTransition(R.anim.slide_in_from_right,
                            R.anim.no_ani);
                }
                break;
            case R.id.certify_tag:
                // 认证
                Intent i = new Intent(this, CertifyActivity.class);
                i.putExtra("company_name", companyName);
                // Request code 37 is the one onActivityResult matches to refresh certification
                // status.
                startActivityForResult(i, 37);
                overridePendingTransition(R.anim.slide_in_from_right,
                        R.anim.no_ani);
                break;
            case R.id.modify:
                // 修改密码
                Intent changePasswordIntent = new Intent(this,
                        JumpActivity.class);
                // Reuses JumpActivity in password-change mode, passing the cached phone, which may
                // be null.
                changePasswordIntent.putExtra("data", JumpActivity.MODE_CHANGE_PASSWORD);
                changePasswordIntent.putExtra("phone", mobile);
                startActivity(changePasswordIntent);
                overridePendingTransition(R.anim.slide_in_from_right,
                        R.anim.no_ani);
                break;
            case R.id.clear:
                // Marks the pending action as cache clearing before the shared dialog is shown;
                // onExit reads the flag when the user confirms.
                clearPending = true;
                ExitEditDialog dialog = new ExitEditDialog(this, R.style.Dialog, this, R.string.make_sure_clear);
                dialog.show();
                break;
            //绑定银行卡
            case R.id.binding_back_card:
                // Uses the same duplicate guard as the pay settings row.
                if (!ActivityStack.getInstance().containsActivity(
                        BindCardActivity.class)) {
                    startActivity(new Intent(this,
                            BindCardActivity.class));
                    overridePendingTransition(R.anim.slide_in_from_right,
                            R.anim.no_ani);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled certification needs no refresh.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // Only the certification request triggers a refetch. Other results that were not cancelled
        // are ignored.
        if (requestCode == 37) {
            requestCertifyStatus();

        }
    }


    /**
     * Shows the loading view, then posts a signed request with uid and roleId to the role's
     * profile endpoint. The loading view is hidden again in both onError and onParsed.
     * parseResponse deserializes the body and stores a non-null profile under the trimmed URL, so
     * a later loadUserData reads the fresh copy. Unlike loadUserData, any role other than
     * ROLE_WORKER goes to the second endpoint rather than closing the screen.
     */
    public void requestCertifyStatus() {
        loadView.setVisibility(View.VISIBLE);
        int role = Integer.valueOf(App.settings.getRoleId());
        // Declared final so the anonymous callback can use it as the cache key in parseResponse.
        final String url;
        if (role == DisplayUtils.ROLE_WORKER) {//施工方
            url = "https://api.example/apiv1/roledeployer/readfore";
        } else {
            url = "https://api.example/apiv1/roledesigner/readfore";
        }

        RequestParams params = new RequestParams();
        params.add("uid", App.settings.getUid());
        params.add("roleId", String.valueOf(role));


        BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, url, params, new ResponseCallback<String>() {

            @Override
            public void onError(HttpResponse ex, String msg) {
                loadView.setVisibility(View.GONE);
                // A null message, an unknown host or a timeout is shown as a connection failure.
                // Any other error body is parsed as ErrorData and its message is shown. If parsing
                // or the message lookup throws, a JSON-error toast is shown instead.
                if (msg == null
                        || msg.contains("java.net.UnknownHostException")
                        || msg.contains("timed out")) {
                    new MessageToast(SettingActivity.this,
                            getResources().getString(
                                    R.string.failed_service_connect),
                            Toast.LENGTH_LONG);
                } else {
                    Gson cu = new Gson();
                    Type t = new com.google.gson.reflect.TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData u = (ErrorData) cu.fromJson(
                                ex.getErrorBody(), t);
                        new MessageToast(SettingActivity.this, u.error.getMessage(),
                                Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(SettingActivity.this,
                                getResources().getString(
                                        R.string.failed_service_json_error),
                                Toast.LENGTH_LONG);
                    }
                }

            }

            @Override
            public Object parseResponse(ResponseInfo<String> responseInfo) {
                Type t = new com.google.gson.reflect.TypeToken<ConstructionData>() {
                }.getType();
                ConstructionData u = null;
                try {
                    u = (ConstructionData) JsonUtils.fromJson(
                            responseInfo.result, t);
                    if (u != null) {
                        // The trimmed URL is the key that loadUserData looks up.
                        App.settings.saveUserObject(url.trim(), u, t);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return u;
            }

            @Override
            public void onParsed(Object u) {
                loadView.setVisibility(View.GONE);
                // A null result means the body could not be parsed and is reported with a toast. A
                // profile without wwhot leaves the label unchanged.
                if (u != null) {
                    ConstructionData wis = ((ConstructionData) u);
                    if (wis.getWwhot() != null) {
                        certifyView.setText("已认证");
                    }
                } else {
                    new MessageToast(SettingActivity.this,
                            getResources().getString(
                                    R.string.success_service_json_error),
                            Toast.LENGTH_LONG);
                }

            }
        });
    }

    @Override
    public void onExit(Object data) {
        if (clearPending) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache().clear();
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().getMemoryCache().clear();
            clearPending = false;
        } else {
            // 解除友盟推送device token
            PushHelper.unbindDevice(getApplicationContext());
            PushHelper.cancelNotifications11To33(SettingActivity.this);
            PushHelper.cancelNotifications40To44(SettingActivity.this);
            // 关闭所有界面并开启登陆界面
            ActivityStack.getInstance().finishAll();
            App.settings.setUsername(null);
            App.settings.setDeviceToken(null);
            App.settings.setLoggedIn(false);
            App.setEnabled(true);
            // The notice manager instance can be null, hence the check before clearing it.
            if (NoticeManager.getInstance() != null) {
                NoticeManager.getInstance().clear();
            }
           // Notifies the analytics library that the process is ending so it can save its session
           // data.
           MobclickAgent.onKillProcess(this);
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            this.finish();
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void finish() {
        if (animView.isShown()) {
            animView.clearAnimation();
            animView.setVisibility(View.GONE);
        }
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }
}
