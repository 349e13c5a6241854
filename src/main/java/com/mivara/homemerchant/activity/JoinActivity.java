/*
 * Collects a name, a phone number and a role choice, sends them as a signed POST request, and
 * reports the outcome. Taps reach onClick, which runs checkInput and calls submitJoin only if the
 * input passes. submitJoin shows loadingView, and each response callback hides it again. A
 * response body of exactly [1] opens the success dialog, whose button dismisses it and closes the
 * screen 400 ms later; any other body or any error ends in a toast. The inner PositionedDialog
 * places its window at the top of the screen with an entry animation, and parseDiaryList turns a
 * JSON page into DiaryData items while recording total_nums in totalNums.
 */
package com.mivara.homemerchant.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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
import com.mivara.homemerchant.data.DiaryData;
import com.mivara.homemerchant.data.ErrorData;
import com.mivara.homemerchant.util.AppUtil;
import com.mivara.homemerchant.util.JsonUtil;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.widget.MessageToast;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so back and confirm taps both go through one switch on
 * the view id.
 */
public class JoinActivity extends BaseActivity implements View.OnClickListener {

    public String tag = getClass().getSimpleName();
    private TextView titleView, roleTag;
    private TextView nameTag, phoneTag;
    private Button confirmButton;
    private EditText nameEdit, phoneEdit;
    private RadioButton teamRadio, designerRadio;
    private ImageButton backButton;
    private boolean loadingMore = false;
    /**
     * Set by parseDiaryList from the total_nums field of the last page it parsed.
     */
    private int totalNums;
    /**
     * Progress overlay made visible when a submission starts; each response callback hides it
     * before showing any toast or dialog.
     */
    private View loadingView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);
        // Views must be bound here, before any click can arrive, because onClick and submitJoin
        // read these fields directly.
        matchViews();
    }

    private void matchViews() {

        backButton = (ImageButton) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title);
        roleTag = (TextView) findViewById(R.id.join_role_tag);
        nameTag = (TextView) findViewById(R.id.join_name_tag);
        phoneTag = (TextView) findViewById(R.id.join_phone_tag);
        confirmButton = (Button) findViewById(R.id.join_confirm);

        teamRadio = (RadioButton) findViewById(R.id.join_role_team);
        designerRadio = (RadioButton) findViewById(R.id.join_role_designer);

        // load
        loadingView = findViewById(R.id.load);

        //edit
        nameEdit = (EditText) findViewById(R.id.join_name_ed);
        phoneEdit = (EditText) findViewById(R.id.join_phone_ed);


        // Only the views in this array get the alternate font; a view added to the layout later
        // keeps its default typeface unless it is added here.
        TextStyleUtils.applyAltFont(new TextView[]{titleView, roleTag, nameTag, phoneTag, confirmButton,
                teamRadio, designerRadio, nameEdit, phoneEdit});

        //set data
        titleView.setText(R.string.join_title);
        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);

        //bindevent
        backButton.setOnClickListener(this);
        phoneTag.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * 判断输入是否为空
     */
    private boolean checkInput() {
        // Input is valid only when the trimmed name and trimmed phone are both non-empty and one
        // of the two role radios is checked. For example, a name of three spaces fails because
        // trim() reduces it to an empty string. On failure a long toast is shown here, so callers
        // only need to test the return value.
        boolean valid = true;
        if ((nameEdit.getText().toString().trim().equals(""))
                || (phoneEdit.getText().toString().trim().equals(""))
                || (!teamRadio.isChecked() && !designerRadio.isChecked()))
            valid = false;
        if (!valid) {
            new MessageToast(this, getResources().getString(R.string.pls_input_right), Toast.LENGTH_LONG);
        }
        return valid;
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition has to follow super.finish() to affect this close. It applies
        // to every exit, including the back button and the delayed close after a successful
        // submission.
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.join_confirm:
                // Submission depends on checkInput, but the values passed on are the untrimmed
                // texts, so any surrounding spaces reach the request.
                if (checkInput()) {
                    submitJoin(nameEdit.getText().toString(), phoneEdit.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 提交申请
     */
    private void submitJoin(String name, String phone) {
        //load
        loadingView.setVisibility(View.VISIBLE);
        // Sends company_name, mobile and roleid as request parameters through the app-wide http
        // helper. The overlay shown above stays visible until one of the two callbacks runs.
        RequestParams params = new RequestParams();
        params.add("company_name", name);
        params.add("mobile", phone);
        // checkInput guarantees that one radio is checked, so the else branch means the team
        // radio: a designer sends roleid 2 and a team sends roleid 3.
        if (designerRadio.isChecked()) {
            params.add("roleid",
                    String.valueOf(2));
        } else {
            params.add("roleid",
                    String.valueOf(3));
        }


        String url = "https://merchant.example/apiv1/wwhot/create";
        BaseApplication.httpUtils.requestSigned(JoinActivity.this, HttpMethod.POST, url, params,
                new ResponseCallback<String>() {
                    public void onError(HttpResponse paramResponse, String paramString) {
                        loadingView.setVisibility(View.GONE);
                        // A null message, an unknown-host failure or a time-out counts as no
                        // connection and gets the generic connection toast without reading the
                        // body. Any other error is expected to carry a JSON error body.
                        if (paramString == null || paramString.contains("java.net.UnknownHostException")
                                || paramString.contains("timed out")) {
                            new MessageToast(
                                    JoinActivity.this,
                                    getResources()
                                            .getString(
                                                    R.string.failed_service_connect),
                                    Toast.LENGTH_LONG);
                        } else {
                            // The error body is parsed as ErrorData and its message is shown. If
                            // parsing throws, or the body yields no error object so the message
                            // lookup fails, the catch below shows the generic JSON-error toast
                            // instead.
                            Gson localJsonParser = new Gson();
                            Type localType = new com.google.gson.reflect.TypeToken<ErrorData>() {
                            }.getType();
                            ErrorData localErrorData = null;
                            try {
                                localErrorData = localJsonParser
                                        .fromJson(paramResponse.getErrorBody(),
                                                localType);
                                new MessageToast(
                                        JoinActivity.this,
                                        localErrorData.error
                                                .getMessage(),
                                        Toast.LENGTH_LONG);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(
                                        JoinActivity.this,
                                        getResources()
                                                .getString(
                                                        R.string.failed_service_json_error),
                                        Toast.LENGTH_LONG);
                            }
                        }
                    }

                    public void onResponse(ResponseInfo<String> paramResponse) {
                        loadingView.setVisibility(View.GONE);
                        // Success is an exact string match: a body of [1] opens the dialog, while
                        // [ 1 ] with spaces, an empty array or any other value falls through to
                        // the toast.
                        if (paramResponse.result.equals("[1]")) {
                            showSuccessDialog();
                        } else {
                            new MessageToast(
                                    JoinActivity.this,
                                    getResources()
                                            .getString(
                                                    R.string.success_service_json_error),
                                    Toast.LENGTH_LONG);
                        }
                    }
                });
    }

    /**
     * 解析json
     */
    private ArrayList<DiaryData> parseDiaryList(String jsonStr) throws Exception {
        // Builds one DiaryData per element of the data array by copying ten string fields by key,
        // keeping the array's order. It also stores total_nums in the totalNums field. Malformed
        // JSON makes the JSONObject constructor throw, and that exception reaches the caller
        // through the throws clause.
        ArrayList<DiaryData> list = new ArrayList<>();
        JSONObject jsonObj = new JSONObject(jsonStr);
        JSONArray jsonArr;
        totalNums = JsonUtil.getInt(jsonObj, "total_nums");

        jsonArr = JsonUtil.getJSONArray(jsonObj, "data");
        int len = jsonArr.length();
        for (int i = 0; i < len; i++) {
            JSONObject tempObj = jsonArr.getJSONObject(i);
            DiaryData data = new DiaryData();
            data.setAdd_time(JsonUtil.getString(tempObj, "add_time"));
            data.setContent(JsonUtil.getString(tempObj, "content"));
            data.setId(JsonUtil.getString(tempObj, "id"));
            data.setImage_url(JsonUtil.getString(tempObj, "image_url"));
            data.setIs_deleted(JsonUtil.getString(tempObj, "is_deleted"));
            data.setOwner_role_id(JsonUtil.getString(tempObj, "owner_role_id"));
            data.setOwner_uid(JsonUtil.getString(tempObj, "owner_uid"));
            data.setRole_id(JsonUtil.getString(tempObj, "role_id"));
            data.setUid(JsonUtil.getString(tempObj, "uid"));
            data.setUniform_loc(JsonUtil.getString(tempObj, "uniform_loc"));
            list.add(data);
        }
        return list;
    }

    /**
     * Shows the one-button success alert at the top of the screen. It cannot be cancelled by back
     * or by an outside touch, so the confirm button is the only way out.
     */
    private void showSuccessDialog() {
        final PositionedDialog dialog = new PositionedDialog(
                JoinActivity.this, R.layout.alert_one_button);
        View contentview = dialog.findViewById(R.id.dialog_content);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentview.getLayoutParams();
        // The content width is the screen width minus 56 dp in total. For example, if
        // App.screenWidth is 1080 and dpToPx returns 168 for 56 dp, the content is 912 px wide.
        layoutParams.width = App.screenWidth
                - AppUtil.dpToPx(this, 56f);
        contentview.setLayoutParams(layoutParams);

        Button button = (Button) dialog.findViewById(R.id.alert_confirm);
        TextView alert_title = (TextView) dialog.findViewById(R.id.alert_title);
        TextStyleUtils.applyAltFont(new TextView[]{button, alert_title});

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // finish runs from a Handler 400 ms after dismiss, which gives the dialog's exit
                // 400 ms before the activity slides out. The Handler is created on the UI thread
                // inside this click, and returning true marks the message as handled.
                new Handler(
                        new Handler.Callback() {

                            public boolean handleMessage(Message msg) {
                                finish();
                                return true;
                            }
                        }).sendEmptyMessageDelayed(0, 400);
            }
        });
        dialog.setCancelable(false);
        // Offsets of 0,0 with TOP gravity place the dialog at the top edge with no shift.
        dialog.showAt(0, 0);
    }

    /**
     * A Dialog using the app's Dialog style whose content view is set in the constructor. Callers
     * can look up child views right after construction because setContentView has already run by
     * then.
     */
    class PositionedDialog extends Dialog {
        private int layoutId;
        private Window window = null;

        public PositionedDialog(Context context, int layoutId) {
            super(context, R.style.Dialog);
            this.layoutId = layoutId;
            setContentView(layoutId);
        }

        /**
         * applyPosition runs before show, so the position and animation are already set when the
         * window first appears. Outside touches are also turned off here.
         */
        public void showAt(int x, int y) {
            applyPosition(x, y);
            setCanceledOnTouchOutside(false);
            show();
        }

        /**
         * Reads the current window attributes, overwrites x, y and gravity, and writes them back.
         * With TOP gravity, y is an offset counted down from the top edge.
         */
        public void applyPosition(int x, int y) {
            window = getWindow();
            window.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
            WindowManager.LayoutParams params = window.getAttributes();
            params.x = x;
            params.y = y;
            params.gravity = Gravity.TOP;
            window.setAttributes(params);
        }
    }

}
