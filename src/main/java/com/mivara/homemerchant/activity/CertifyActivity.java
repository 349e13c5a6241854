/*
 * Collects a merchant certification application and posts it to the server. On creation it shows
 * the loading view and requests the size and main-business option lists. The options callback
 * stores those lists for the two drop-down check boxes and pre-fills the form from a cached
 * ConstructionData record chosen by role. Tapping create_next checks that five displayed texts are
 * non-empty and sends them, with the company name from the launching intent. A reply whose first
 * element is "1" opens a non-cancelable dialog whose button returns RESULT_OK and closes the
 * activity, while both request callbacks share the same error handling.
 */
package com.mivara.homemerchant.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.mivara.homemerchant.data.CertifyOptionsData;
import com.mivara.homemerchant.data.ConstructionData;
import com.mivara.homemerchant.data.ErrorData;
import com.mivara.homemerchant.util.AppUtil;
import com.mivara.homemerchant.util.DisplayUtils;
import com.mivara.homemerchant.util.JsonUtils;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.widget.DropDownPopupWindow;
import com.mivara.homemerchant.widget.MessageToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CertifyActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton backButton;
    private View loadView;
    private TextView titleView;
    /**
     * The "Ed" views are plain TextViews here, and their texts are what create_next validates and
     * sends; merchantNameEd is filled from the stored role id in loadOptions rather than typed.
     */
    private TextView certifyInfoView, merchantNameTag, merchantNameEd, merchantNumTag, merchantOperaterTag, userNameTag, userNameEd, merchantPhoneTag, merchantPhoneEd;
    private CheckBox numOptionsBox, operaterOptionsBox;
    private Button createNextButton;

    /**
     * Assigned only in CertifyOptionsLoader.onParsed, so before the options reply arrives they are
     * null and are passed on to showOptionPopup as they are.
     */
    private ArrayList<String> sizeOptions, businessOptions;
    private DropDownPopupWindow numPopup, operaterPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certify);
        // initViews has to run first because loadOptions writes to loadView and merchantNameEd,
        // which are looked up there.
        initViews();
        loadOptions();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("认证申请");
        titleView.setVisibility(View.VISIBLE);

        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);

        loadView = findViewById(R.id.load);

        certifyInfoView = (TextView) findViewById(R.id.certify_info);
        merchantNameTag = (TextView) findViewById(R.id.merchant_name_tag);
        merchantNameEd = (TextView) findViewById(R.id.merchant_name_ed);
        merchantNumTag = (TextView) findViewById(R.id.merchant_num_tag);
        numOptionsBox = (CheckBox) findViewById(R.id.num_options);
        operaterOptionsBox = (CheckBox) findViewById(R.id.oprater_options);
        merchantOperaterTag = (TextView) findViewById(R.id.merchant_oprater_tag);
        userNameTag = (TextView) findViewById(R.id.user_name_tag);
        userNameEd = (TextView) findViewById(R.id.user_name_ed);
        merchantPhoneTag = (TextView) findViewById(R.id.merchant_phone_tag);
        merchantPhoneEd = (TextView) findViewById(R.id.merchant_phone_ed);

        createNextButton = (Button) findViewById(R.id.create_next);

        // CheckBox and Button extend TextView, so the option boxes and the submit button can take
        // the alternate font in the same array.
        TextStyleUtils.applyAltFont(new TextView[]{titleView, certifyInfoView, merchantNameTag, merchantNameEd,
                merchantNumTag, numOptionsBox, merchantOperaterTag, operaterOptionsBox, userNameTag,
                userNameEd, merchantPhoneTag, merchantPhoneEd, createNextButton});

        // 设置监听器
        numOptionsBox.setOnClickListener(this);
        operaterOptionsBox.setOnClickListener(this);
        backButton.setOnClickListener(this);
        createNextButton.setOnClickListener(this);
    }

    private void loadOptions() {
        // Stays visible until CertifyOptionsLoader hides it in either onParsed or onError.
        loadView.setVisibility(View.VISIBLE);
        // The text set here is one of the five values that must be non-empty before submitting.
        DisplayUtils.setRoleName(merchantNameEd, App.settings.getRoleId());
        RequestParams requestParams = new RequestParams();
        // The request carries no parameters; its reply goes through
        // CertifyOptionsLoader.parseResponse and then onParsed.
        BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, "https://api.service.example/apiv1/wwhot/options",
                requestParams, new CertifyOptionsLoader());
    }

    /**
     * Shows the option list anchored under the given check box. When popup is null it builds one
     * whose dismissal unchecks the box and whose selection writes the chosen string into the box's
     * text, which create_next later reads as the submitted value.
     */
    private void showOptionPopup(DropDownPopupWindow popup, final CheckBox optionsBox,
                                 List<String> options) {
        if (popup == null) {
            popup = new DropDownPopupWindow(CertifyActivity.this, optionsBox, options);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Keeps the box's checked look tied to the popup being open, so it turns off
                    // however the popup closes.
                    optionsBox.setChecked(false);
                }
            });
            popup.setOnItemSelectedListener(new DropDownPopupWindow.OnItemSelectedListener() {

                @Override
                public void onItemSelected(Object item) {
                    optionsBox.setText((String) item);
                }
            });
        }

        // The list height is limited by a row count of 4.5 each time before the popup is shown.
        popup.setMaxVisibleItems(4.5f);
        popup.showAtAnchor(optionsBox);
    }

    /**
     * The form values map to scale, mainservice, username and mobile; roleid and uid are taken
     * from App.settings, not from the form.
     */
    private void submitCertify(String numStr, String businessStr, String userNameStr, String phoneStr, String companyName) {
        // Hidden again by CertifySubmitLoader in onParsed or onError.
        loadView.setVisibility(View.VISIBLE);
        RequestParams requestParams = new RequestParams();
        requestParams.add("company_name", companyName);
        requestParams.add("username", userNameStr);
        requestParams.add("mobile", phoneStr);
        requestParams.add("roleid", App.settings.getRoleId());
        requestParams.add("uid", App.settings.getUid());
        requestParams.add("scale", numStr);
        requestParams.add("mainservice", businessStr);
        BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, "https://api.service.example/apiv1/wwhot/create",
                requestParams, new CertifySubmitLoader());
    }

    /**
     * Builds the one-button confirmation dialog sized to the screen width minus 56dp; for example,
     * at density 3 on a 1080px-wide screen, 56dp is 168px, so the content is 912px wide.
     */
    private void showSuccessDialog() {
        final LayoutDialog mLayDialog = new LayoutDialog(this, R.layout.alert_one_button);
        View dialogContent = mLayDialog.findViewById(R.id.dialog_content);
        FrameLayout.LayoutParams contentLp = (FrameLayout.LayoutParams) dialogContent
                .getLayoutParams();
        // The cast above requires dialog_content to sit directly in a FrameLayout in
        // alert_one_button.
        contentLp.width = App.screenWidth - AppUtil.dpToPx(this, 56.0F);
        dialogContent.setLayoutParams(contentLp);
        Button confirmButton = (Button) mLayDialog.findViewById(R.id.alert_confirm);
        TextView titleView = (TextView) mLayDialog.findViewById(R.id.alert_title);
        TextStyleUtils.applyAltFont(new TextView[]{confirmButton, titleView});
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mLayDialog.dismiss();
                // The one-shot Handler posts to the current thread's looper, so the result is set
                // and the activity finishes 400 ms after the dialog is dismissed.
                new Handler(new Handler.Callback() {

                    @Override
                    public boolean handleMessage(Message msg) {
                        setResult(RESULT_OK);
                        finish();
                        return true;
                    }
                }).sendEmptyMessageDelayed(0, 400);
            }
        });
        // Together with setCanceledOnTouchOutside(false) in showAt, this leaves the confirm button
        // as the only way to close the dialog.
        mLayDialog.setCancelable(false);
        mLayDialog.showAt(0, 0);
    }

    /**
     * Every finish, including those from back, from the success dialog and from a failed options
     * load, uses the slide-out-to-right animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.num_options:
                showOptionPopup(numPopup, numOptionsBox, sizeOptions);
                break;
            case R.id.oprater_options:
                showOptionPopup(operaterPopup, operaterOptionsBox, businessOptions);
                break;
            case R.id.create_next:
                String numStr = numOptionsBox.getText().toString();
                String businessStr = operaterOptionsBox.getText().toString();
                String userNameStr = userNameEd.getText().toString();
                String phoneStr = merchantPhoneEd.getText().toString();
                // The company name is not on the form; it comes from the launching intent and is
                // not part of the emptiness check, so it may be null.
                String companyName = getIntent().getStringExtra("company_name");
                // Only emptiness is checked, not format; for example, a blank phone field shows
                // the toast and no request is sent.
                if (!TextUtils.isEmpty(merchantNameEd.getText()) && !TextUtils.isEmpty(numOptionsBox.getText()) &&
                        !TextUtils.isEmpty(operaterOptionsBox.getText()) && !TextUtils.isEmpty(userNameEd.getText()) &&
                        !TextUtils.isEmpty(merchantPhoneEd.getText())) {
                    submitCertify(numStr, businessStr, userNameStr, phoneStr, companyName);
                } else {
                    new MessageToast(this, "请正确填写！", Toast.LENGTH_SHORT);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Turns the options reply into CertifyOptionsData; any parse exception is swallowed and null
     * is returned, which onParsed treats as a bad reply.
     */
    private class CertifyOptionsLoader extends ResponseCallback<String> {

        @Override
        public Object parseResponse(ResponseInfo<String> responseCallback) {
            Type type = new TypeToken<CertifyOptionsData>() {
            }.getType();
            CertifyOptionsData options = null;
            try {
                options = (CertifyOptionsData) JsonUtils.fromJson(responseCallback.result, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return options;
        }

        @Override
        public void onParsed(Object result) {
            loadView.setVisibility(View.GONE);
            if (result != null) {
                CertifyOptionsData options = (CertifyOptionsData) result;
                sizeOptions = options.getSize();
                businessOptions = options.getBusiness();
                String strUrl = null;
                // The role id is stored as a string and parsed here, so a non-numeric value would
                // throw NumberFormatException; the role picks which cached profile key is read.
                if (Integer.valueOf(App.settings.getRoleId()).intValue() == DisplayUtils.ROLE_WORKER)
                    strUrl = "https://api.example/apiv1/roledeployer/readfore";
                else strUrl = "https://api.example/apiv1/roledesigner/readfore";

                // This reads a locally cached object stored under the URL string as its key, not a
                // network request, and it is null when nothing was cached.
                ConstructionData _data = (ConstructionData) App.settings.getUserObject(strUrl, new TypeToken<ConstructionData>() {
                }.getType());

                if (_data != null) {
                    ConstructionData.Wwhot wwhot = _data.getWwhot();
                    if (wwhot != null) {
                        // Overwrites both option boxes and two fields with the saved application
                        // values, so a repeat applicant sees earlier answers.
                        numOptionsBox.setText(wwhot.getScale());
                        operaterOptionsBox.setText(wwhot.getMainservice());
                        userNameEd.setText(wwhot.getUsername());
                        merchantPhoneEd.setText(wwhot.getMobile());
                    }
                }
            } else {
                new MessageToast(CertifyActivity.this, CertifyActivity.this.getResources().getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
                // Without an options list the form cannot be filled in, so the activity closes
                // after the toast.
                CertifyActivity.this.finish();
            }
        }

        @Override
        public void onError(HttpResponse httpResponse, String errorMsg) {
            loadView.setVisibility(View.GONE);
            // Only when errorMsg is present and is not an unknown-host or timeout failure is the
            // error body parsed; a null errorMsg falls through to the connection toast.
            if (errorMsg != null && !errorMsg.contains("java.net.UnknownHostException") && !errorMsg.contains("timed out")) {
                Gson jsonParser = new Gson();
                Type type = new TypeToken<ErrorData>() {
                }.getType();
                try {
                    // A body that fails to parse or lacks an error object throws inside the try,
                    // including a NullPointerException, and falls to the generic toast.
                    ErrorData errorData = (ErrorData) jsonParser.fromJson(httpResponse.getErrorBody(), type);
                    new MessageToast(CertifyActivity.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("login err--" + httpResponse.getErrorBody());
                    new MessageToast(CertifyActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                }
            } else {
                new MessageToast(CertifyActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Expects the submit reply as a JSON string array, with the status in the first element.
     */
    private class CertifySubmitLoader extends ResponseCallback<String> {

        @Override
        public Object parseResponse(ResponseInfo<String> responseCallback) {
            Type type = new TypeToken<String[]>() {
            }.getType();
            String[] result = null;
            try {
                result = (String[]) JsonUtils.fromJson(responseCallback.result, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onParsed(Object result) {
            loadView.setVisibility(View.GONE);
            if (result != null) {
                String[] values = (String[]) result;
                // Any first value other than "1" only hides the loading view, leaving the form as
                // it was so it can be submitted again.
                if (values[0].equals("1")) {
                    showSuccessDialog();
                }

            } else {
                new MessageToast(CertifyActivity.this, CertifyActivity.this.getResources().getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
            }
        }

        @Override
        public void onError(HttpResponse httpResponse, String errorMsg) {
            loadView.setVisibility(View.GONE);
            if (errorMsg != null && !errorMsg.contains("java.net.UnknownHostException") && !errorMsg.contains("timed out")) {
                Gson jsonParser = new Gson();
                Type type = new TypeToken<ErrorData>() {
                }.getType();
                try {
                    ErrorData errorData = (ErrorData) jsonParser.fromJson(httpResponse.getErrorBody(), type);
                    new MessageToast(CertifyActivity.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("login err--" + httpResponse.getErrorBody());
                    new MessageToast(CertifyActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                }
            } else {
                new MessageToast(CertifyActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * A dialog inflated from the given layout with the Dialog style, shown pinned to the top of
     * the window at the given offsets.
     */
    class LayoutDialog extends Dialog {

        private Window window = null;
        private int layoutId;

        public LayoutDialog(Context context, int layoutId) {
            super(context, R.style.Dialog);
            this.layoutId = layoutId;
            // The content is set in the constructor so findViewById works on the dialog before it
            // is shown.
            this.setContentView(layoutId);
        }

        public void showAt(int x, int y) {
            applyWindowParams(x, y);
            this.setCanceledOnTouchOutside(false);
            this.show();
        }

        public void applyWindowParams(int x, int y) {
            window = getWindow();
            // The window animation and attributes are reapplied on every showAt, just before show.
            window.setWindowAnimations(R.style.dialogWindowAnim);
            WindowManager.LayoutParams params = window.getAttributes();
            params.x = x;
            params.y = y;
            // With TOP gravity, x and y are offsets from the top edge; showAt(0, 0) places the
            // dialog flush at the top.
            params.gravity = Gravity.TOP;
            window.setAttributes(params);
        }
    }

}
