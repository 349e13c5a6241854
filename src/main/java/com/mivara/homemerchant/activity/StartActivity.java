/*
 * Launch screen: shows the service rules dialog until the rules are accepted, then fades in the
 * splash image. When the fade ends, it routes to the guide, home or login screen. Declining the
 * rules finishes the screen and moves the task to the background. navigateNext compares stored
 * settings with the installed version. An update shows the guide and, when the stored code is
 * missing or below 14, wipes settings while keeping the rules acceptance. A pending logout is
 * applied on every route, and the current version is saved each time.
 */
package com.mivara.homemerchant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.BaseApplication;
import com.mivara.homemerchant.dialog.ServiceRulesDialog;
import com.mivara.homemerchant.manager.ActivityStack;
import com.mivara.homemerchant.manager.StartupManager;
import com.mivara.homemerchant.util.HttpUtilsEx;
import com.mivara.homemerchant.util.AppUtil;
import com.mivara.homemerchant.util.DeviceId;
import com.gyf.barlibrary.ImmersionBar;
import com.umeng.analytics.MobclickAgent;

/**
 * 应用启动
 */
public class StartActivity extends Activity {
    /**
     * Startup states as offsets from STATE_NORMAL; startFadeAnimation moves state from
     * STATE_NORMAL to STATE_ANIMATING.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_CANCEL = STATE_NORMAL - 1;
    private static final int STATE_ERROR = STATE_NORMAL - 2;
    private static final int STATE_ANIMATING = STATE_NORMAL - 3;

    private StartupManager startHelper;

    private int state = STATE_NORMAL;

    private void startFadeAnimation() {
        state = STATE_ANIMATING;
        ImageView animView = (ImageView) findViewById(R.id.start_img);
        // Fades the splash image from 30% to full opacity over 1000 ms. Navigation starts only
        // when the fade ends.
        AlphaAnimation anim = new AlphaAnimation(0.3f, 1.0f);
        anim.setDuration(1000);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                   // 等待设置初始化完成
                   while (App.settings == null){
                       SystemClock.sleep(1000);
                       System.out.println("App.sp = sleep");
                   }
                navigateNext();
            }
        });
        animView.startAnimation(anim);
    }

    /**
     * 退出用户登录
     */
    private void clearSession() {
        // Acts only when a logout was left pending. It clears the flag first, then marks the user
        // logged out and drops the username, so navigateNext later chooses the login screen.
        if (App.settings.isLogoutPending()) {
            App.settings.setLogoutPending(false);
            App.settings.setLoggedIn(false);
            App.settings.setUsername(null);
          }
    }

    /**
     * 判断是否跳转至引导页面
     */
    private void navigateNext() {
        // Debug mode is switched off on every launch route.
        App.debugMode = false;
        Intent intent = new Intent();
        String[] ss = AppUtil.getVersionInfo(StartActivity.this);
        if (App.settings.needsUpdate(this)) {
            // 判断之前保存的版本是否低于14
            if (App.settings.getVersionCode() == null
                    || Double.valueOf(App.settings.getVersionCode()) < 14.0d) {
                App.settings.clearAll();
                // Reaching this point means the rules were accepted, which the reset must keep.
                App.settings.setServiceShown(true);
            }
            clearSession();
            // The current version name (ss[1]) and code (ss[0]) are stored after the check, so the
            // next launch compares against this version.
            App.settings.setVersionName(ss[1]);
            App.settings.setVersionCode(ss[0]);
            intent.setClass(this, GuideActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
        } else {
            clearSession();
            App.settings.setVersionName(ss[1]);
            App.settings.setVersionCode(ss[0]);
            // isLoggedIn is read after clearSession, so a pending logout sends the user to login
            // rather than home.
            if (App.settings.isLoggedIn()) {
                //已经登录过
                startActivity(new Intent(this, HomeActivity.class));
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
            finish();
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
        }

    }

    @Override
    public void finish() {
        super.finish();
        HttpUtilsEx httpUtils = BaseApplication.httpUtils;
        if (httpUtils != null) {
            httpUtils.cancelRequests(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // 透明状态栏
        ImmersionBar.with(this).statusBarColor(android.R.color.transparent).statusBarDarkFont(true).init();
        startHelper = new StartupManager(this);
        // Registered in the activity stack so that finishAll on logout can close it; onDestroy
        // removes it again.
        ActivityStack.getInstance().addActivity(this);

        // A device id is generated only when none is stored. The result is kept in App.deviceId.
        if (TextUtils.isEmpty(App.settings.getUuid())) {
            App.deviceId = new DeviceId(this).getDeviceId();
        }
        // The rules are not yet accepted, so the fade and navigation wait for the dialog's confirm
        // button.
        if (!App.settings.isServiceShown()) {
            ServiceRulesDialog dialog = new ServiceRulesDialog(this);
            dialog.setListener(new ServiceRulesDialog.DialogListener() {
                @Override
                public void onConfirm() {
                    dialog.dismiss();
                    startFadeAnimation();
                }

                @Override
                public void onCancel() {
                    // Declining closes the splash and sends the task to the background without
                    // navigating anywhere.
                    dialog.dismiss();
                    finish();
                    moveTaskToBack(true);
                }

            });
            dialog.show();
        } else {
            startFadeAnimation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
        ImmersionBar.with(this).destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
