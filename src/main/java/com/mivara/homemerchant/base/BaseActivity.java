/*
 * An AppCompatActivity base that adds each instance to ActivityStack on create and removes it on
 * finish or destroy. It sets the status bar style and reports pause and resume to MobclickAgent.
 * On finish it hides the keyboard and calls cancelRequests on the shared
 * BaseApplication.httpUtils. The dial and photo helpers share one pattern: request a permission
 * set through RxPermissions, act when it is granted, and open app settings on a denial with
 * shouldShowRequestPermissionRationale false.
 */
package com.mivara.homemerchant.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.activity.PhotoChooseActivity;
import com.mivara.homemerchant.data.DataPhoto;
import com.mivara.homemerchant.data.PhotoChooseData;
import com.mivara.homemerchant.manager.ActivityStack;
import com.mivara.homemerchant.util.AppUtil;
import com.mivara.homemerchant.util.HttpUtilsEx;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class BaseActivity extends AppCompatActivity {
    /**
     * Applies the non-white mode: dark status bar icons over a transparent bar on API 21 and up.
     */
    public static void setStatusBar(Window window) {
        setStatusBarMode(window, false);
    }

    /**
     * On API 21+ the translucent flags are cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added
     * so that setStatusBarColor takes effect. white true sets only LAYOUT_STABLE, leaving light
     * icons over an opaque black bar (0xff000000). white false sets LIGHT_STATUS_BAR for dark
     * icons over a fully transparent bar (0). On API 19 and 20 only a translucent status bar is
     * set, and below 19 nothing changes.
     */
    public static void setStatusBarMode(Window window, boolean white) {
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            View view = window.getDecorView();
            view.setSystemUiVisibility(white ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE :
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(white ? 0xff000000 : 0);
        } else if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void finish() {
        // The activity leaves ActivityStack before super.finish(), so containsActivity checks made
        // afterwards no longer see it. The cancelRequests call is skipped while httpUtils is null.
        ActivityStack.getInstance().removeActivity(this);
        super.finish();
        hideKeyboard();
        if (BaseApplication.httpUtils != null) {
            BaseApplication.httpUtils.cancelRequests(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in effect when the window and views are
        // created; API 26+ gets BaseThemeV26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setTheme(R.style.BaseThemeV26);
        }
        super.onCreate(savedInstanceState);
        setStatusBar(getWindow());
        // Activities register here and are removed in finish(), or in onDestroy when they are
        // destroyed without finish().
        ActivityStack.getInstance().addActivity(this);
        // Start reporting is skipped while App.pushAgent is null.
        if (App.pushAgent != null) {
            App.pushAgent.onAppStart();
        }
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);  //添加统计代码
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);  //添加统计代码
    }

    protected void hideKeyboard() {
        // getCurrentFocus() supplies the window token; with no focused view the keyboard is left
        // as it is.
        if (getCurrentFocus() != null)
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Shows a short toast whose text is fixed in code, not taken from resources.
     */
    public void showNetworkError() {
        Toast.makeText(this, "网络错误,请检查您的网络！", Toast.LENGTH_SHORT).show();
    }

    public void showNetworkTimeout() {
        Toast.makeText(this, "网络连接超时!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Places the call directly with ACTION_CALL, with phone appended to "tel:" as given. For each
     * Permission received, the call starts when granted is set. Otherwise app settings open when
     * shouldShowRequestPermissionRationale is false, and nothing happens when it is true.
     */
    @SuppressLint("CheckResult")
    public void dialPhone(final String phone) {
        RxPermissions c = new RxPermissions(this);
        c.requestEachCombined("android.permission.READ_PHONE_STATE",
                "android.permission.CALL_PHONE").subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                if (permission.granted) {
                    Intent intent = new Intent(Intent.ACTION_CALL,
                            Uri.parse("tel:" + phone));
                    startActivity(intent);
                } else if (!permission.shouldShowRequestPermissionRationale) {
                    AppUtil.openAppSettings(BaseActivity.this);
                }
            }
        });
    }

    /**
     * Same permission flow as dialPhone, but uri is parsed as given, so the caller supplies the
     * full URI, scheme included, rather than a bare number.
     */
    @SuppressLint("CheckResult")
    public void dialUri(final String uri) {
        RxPermissions c = new RxPermissions(this);
        c.requestEachCombined("android.permission.READ_PHONE_STATE",
                "android.permission.CALL_PHONE").subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                if (permission.granted) {
                    Intent intent = new Intent(Intent.ACTION_CALL,
                            Uri.parse(uri));
                    startActivity(intent);
                } else if (!permission.shouldShowRequestPermissionRationale) {
                    AppUtil.openAppSettings(BaseActivity.this);
                }
            }
        });
    }

    /**
     * Puts only maxNum into the DataPhoto, and the picker's result comes back to this activity's
     * onActivityResult under requestCode. The ActivityStack check stops a second
     * PhotoChooseActivity from opening while one is already running.
     */
    @SuppressLint("CheckResult")
    public void choosePhoto(final int maxNum, final int requestCode) {
        RxPermissions c = new RxPermissions(this);
        // requestEachCombined yields one combined Permission, which is granted only when all three
        // permissions are granted.
        c.requestEachCombined("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA")
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            if (!ActivityStack.getInstance().containsActivity(PhotoChooseActivity.class)) {
                                Intent intent = new Intent(BaseActivity.this, PhotoChooseActivity.class);
                                DataPhoto mDatas = new DataPhoto();
                                mDatas.setMaxPhotoNum(maxNum);
                                intent.putExtra("DataPhotoDatas", mDatas);
                                startActivityForResult(intent, requestCode);
                                overridePendingTransition(
                                        R.anim.slide_in_from_right, R.anim.no_ani);
                            }
                        } else if (!permission.shouldShowRequestPermissionRationale) {
                            AppUtil.openAppSettings(BaseActivity.this);
                        }
                    }
                });
    }

    /**
     * Same flow as choosePhoto, with isNeedFresh also stored in the DataPhoto through
     * setNeedFresh.
     */
    @SuppressLint("CheckResult")
    public void choosePhotoNeedFresh(final int maxNum, final int requestCode,final boolean isNeedFresh) {
        RxPermissions c = new RxPermissions(this);
        c.requestEachCombined("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA")
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            if (!ActivityStack.getInstance().containsActivity(PhotoChooseActivity.class)) {
                                Intent intent = new Intent(BaseActivity.this, PhotoChooseActivity.class);
                                DataPhoto mDatas = new DataPhoto();
                                mDatas.setMaxPhotoNum(maxNum);
                                mDatas.setNeedFresh(isNeedFresh);
                                intent.putExtra("DataPhotoDatas", mDatas);
                                startActivityForResult(intent, requestCode);
                                overridePendingTransition(
                                        R.anim.slide_in_from_right, R.anim.no_ani);
                            }
                        } else if (!permission.shouldShowRequestPermissionRationale) {
                            AppUtil.openAppSettings(BaseActivity.this);
                        }
                    }
                });
    }

    /**
     * Same flow as choosePhoto, with the selected list also stored in the DataPhoto through
     * setSelectImg, which travels in the Intent under "DataPhotoDatas".
     */
    @SuppressLint("CheckResult")
    public void choosePhotoWithSelected(final int maxNum, final int requestCode,final ArrayList<PhotoChooseData> selected) {
        RxPermissions c = new RxPermissions(this);
        c.requestEachCombined("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA")
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            if (!ActivityStack.getInstance().containsActivity(PhotoChooseActivity.class)) {
                                Intent intent = new Intent(BaseActivity.this, PhotoChooseActivity.class);
                                DataPhoto mDatas = new DataPhoto();
                                mDatas.setMaxPhotoNum(maxNum);
                                mDatas.setSelectImg(selected);
                                intent.putExtra("DataPhotoDatas", mDatas);
                                startActivityForResult(intent, requestCode);
                                overridePendingTransition(
                                        R.anim.slide_in_from_right, R.anim.no_ani);
                            }
                        } else if (!permission.shouldShowRequestPermissionRationale) {
                            AppUtil.openAppSettings(BaseActivity.this);
                        }
                    }
                });
    }
}
