/*
 * A Fragment base that offers keyboard hiding, a busy flag set and cleared by callers, a
 * permission-gated scanner launch, and forwarding of activity results to UMShareAPI. The scanner
 * flow mirrors the helpers in BaseActivity: RxPermissions asks for camera and storage, and
 * CaptureActivity opens when access is granted and none is already in ActivityStack. App settings
 * open instead on a denial with shouldShowRequestPermissionRationale false.
 */
package com.mivara.homemerchant.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.manager.ActivityStack;
import com.mivara.homemerchant.util.AppUtil;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.zbar.lib.CaptureActivity;

import io.reactivex.functions.Consumer;

public class BaseFragment extends Fragment {
    public static int typeOne = 1;
    public static int typeTwo = 2;

    private boolean busy = false;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void clearBusy() {
        busy = false;
    }

    /**
     * Does nothing when nothing in getActivity() has focus.
     */
    protected void hideKeyboard() {
        if (getActivity().getCurrentFocus() != null)
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Same as hideKeyboard, but works on an activity the caller passes in, for use when
     * getActivity() may return null, as it does once the fragment is detached.
     */
    protected void hideKeyboardFrom(FragmentActivity a) {
        if (a.getCurrentFocus() != null)
            ((InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(a.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void setBusy() {
        busy = true;
    }

    /**
     * Opens CaptureActivity unless one is already on the stack, and sends the "scan" event only
     * when it opens. When granted is false and shouldShowRequestPermissionRationale is false, app settings open instead.
     */
    @SuppressLint("CheckResult")
    public void openScanner() {
        // RxPermissions is built on the fragment, while the callback reaches the host through
        // getActivity() at the time it runs.
        RxPermissions c = new RxPermissions(this);
        c.requestEachCombined("android.permission.CAMERA",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE").subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                if (permission.granted) {
                    if (!ActivityStack.getInstance().containsActivity(CaptureActivity.class)) {
                        Intent i = new Intent(getActivity(), CaptureActivity.class);
                        getActivity().startActivity(i);
                        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                        MobclickAgent.onEvent(getActivity(), "scan");
                    }
                } else if (!permission.shouldShowRequestPermissionRationale) {
                    AppUtil.openAppSettings(getActivity());
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also passed to UMShareAPI after the normal handling, so flows started
        // through UMShareAPI from this fragment receive their outcome.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
    }

}
