/*
 * Changes the signed-in user's password: onClick checks the three fields and changePassword posts
 * the old and new password to a path chosen by role id. A submitting flag ignores further commit
 * taps until the request ends, whether it succeeds or fails.
 */
package com.mivara.homemerchant.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import lib.net.http.exception.HttpResponse;
import lib.net.http.request.RequestParams;
import lib.net.http.request.ResponseInfo;
import lib.net.http.request.callback.ResponseCallback;
import lib.net.http.request.client.RequestTypes.HttpMethod;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.base.BaseApplication;
import com.mivara.homemerchant.data.ErrorData;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.widget.MessageToast;

import java.lang.reflect.Type;

public class EditPassword extends BaseActivity implements View.OnClickListener {
    public String className = getClass().getSimpleName();
    private TextView titleView;
    private ImageButton backButton;
    private TextView commitButton;
    private View loadView; 
    private TextView oldPswTag;
    private TextView oldPswEdit;
    private TextView newPswTag;
    private TextView newPswEdit;
    private TextView confirmPswTag;
    private  TextView confirmPswEdit;
    /**
     * Set when a valid submit starts and cleared in both callbacks; while it is set, commit taps
     * do nothing.
     */
    private boolean submitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_edit_password);
        initViews();
    }

    /**
     * Sends role id, user id and both passwords exactly as typed, without trimming.
     */
    private void changePassword(String oldpsw,String newpsw) {
        loadView.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.add("roleid", App.settings.getRoleId());
        params.add("uid", App.settings.getUid());
        params.add("oldpassword",oldpsw);
        params.add("newpassword",newpsw);
        // Role id "2" posts to one change-password path and any other role id posts to the other.
        String url = App.settings.getRoleId().equals(String.valueOf(2))? "https://merchant.example/apiv1/roledesigner/changepassword": "https://merchant.example/apiv1/roledeployer/changepassword";
        BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST,
                url, params, new ResponseCallback<String>() {
                    @Override
                    public void onError(HttpResponse responseInfo, String msg) {
                        // Clearing the loader and the flag lets the user correct the input and
                        // submit again.
                        loadView.setVisibility(View.GONE);
                        submitting = false;
                        // A null message, an unknown host or a timeout shows a connection toast;
                        // any other error has its body parsed as ErrorData for the message.
                        if (null == msg || msg.contains("java.net.UnknownHostException") || msg.contains("timed out")) {
                            new MessageToast(EditPassword.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                        }
                        else {
                            Gson jsonParser = new Gson();
                            Type type = new TypeToken<ErrorData>() {}.getType();
                            try {
                                ErrorData errorData = jsonParser.fromJson(responseInfo.getErrorBody(),
                                        type);
                                new MessageToast(EditPassword.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
                            } catch (Exception e) {
                                // Reached when the error body is not valid JSON or lacks an error
                                // object, and a generic parse-failure toast is shown.
                                e.printStackTrace();
                                new MessageToast(EditPassword.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                            }
                        }
                    }

                    @Override
                    public void onResponse(ResponseInfo<String> responseInfo) {

                        loadView.setVisibility(View.GONE);
                        submitting = false;
                        // Only the exact body "[1]" counts as success; "1", "[0]" or "[1]" with
                        // spaces all show the other toast.
                        if (responseInfo.result.equals("[1]")) {
                            new MessageToast(EditPassword.this, getResources().getString(R.string.edit_psw_success), Toast.LENGTH_LONG);
                        } else {
                            new MessageToast(EditPassword.this, getResources().getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
                        }
                    }
                });
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title);
        commitButton = (TextView) findViewById(R.id.commit);
        loadView=findViewById(R.id.load);
        oldPswTag = (TextView) findViewById(R.id.psw_old_tag);
        oldPswEdit = (TextView) findViewById(R.id.psw_old_ed);
        newPswTag = (TextView) findViewById(R.id.psw_new_tag);
        newPswEdit = (TextView) findViewById(R.id.psw_new_ed);
        confirmPswTag = (TextView) findViewById(R.id.psw_new_tag1);
        confirmPswEdit = (TextView) findViewById(R.id.psw_new_ed1);
        TextStyleUtils.applyAltFont(new TextView[]{ titleView,oldPswTag,oldPswEdit, newPswTag,newPswEdit,confirmPswTag, confirmPswEdit,commitButton});

        titleView.setText(R.string.password_modify);
        titleView.setVisibility(View.VISIBLE);
        loadView.setVisibility(View.GONE);
        commitButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.commit:
                // A request is still running, so this tap is ignored.
                if(submitting){
                    break;
                }
                String old=oldPswEdit.getText().toString();
                String newp=newPswEdit.getText().toString();
                String con=confirmPswEdit.getText().toString();
                // Old and new are checked after trimming and the confirmation is not, so a blank
                // new password is rejected here. A confirmation of "abc " against a new password
                // of "abc" passes this check and is then caught as a mismatch.
                if(old.trim().equals("")||newp.trim().equals("")||con.equals("")){
                    new MessageToast(EditPassword.this, getResources().getString(R.string.pls_input_right), Toast.LENGTH_LONG);
                }
                else if (!newp.equals(con)){ //新密码与重复密码不同
                    new MessageToast(EditPassword.this, getResources().getString(R.string.psw_input_different), Toast.LENGTH_LONG);
                }
                else {
                    // Set before the request starts, so a quick second tap is ignored.
                    submitting=true;
                    changePassword(old,newp);
                }
                break;
        }
    }
}
