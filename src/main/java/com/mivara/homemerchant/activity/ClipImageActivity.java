/*
 * Lets the user crop an image into an avatar, then saves, uploads and applies it to the profile.
 * The image path arrives in the intent extra "path" and is decoded to fit the screen inside
 * ClipImageLayout. Confirm clips the image, writes it to a new file in the avatar storage
 * directory and has the media scanner scan it; the scan callback hands the path through handler to
 * uploadImage. ImageUploader reports to uploadListener, whose onSuccess calls updateAvatar, and a
 * confirmed update returns result code 3 with the URL in the "image" extra. One loadingDialog
 * stays up through every stage, with its message changed per stage, and is dismissed on each
 * failure and on the final reply.
 */
package com.mivara.homemerchant.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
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
import com.mivara.homemerchant.data.ErrorData;
import com.mivara.homemerchant.util.BitmapUtils;
import com.mivara.homemerchant.util.DisplayUtils;
import com.mivara.homemerchant.util.ImageUploader;
import com.mivara.homemerchant.util.StorageUtil;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.widget.ClipImageLayout;
import com.mivara.homemerchant.widget.LoadingDialog;
import com.mivara.homemerchant.widget.MessageToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class ClipImageActivity extends BaseActivity implements View.OnClickListener {

    private ClipImageLayout clipLayout;
    private LoadingDialog loadingDialog;
    private ImageView backButton;
    private TextView titleView;
    private TextView confirmView;
    /**
     * Holds the cropped bitmap only for the duration of the confirm click.
     */
    private Bitmap clippedBitmap;
    /**
     * Written by uploadListener.onResponse and read by updateAvatar and the result intent.
     */
    private String avatarUrl;
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String uriStr = (String) msg.obj;
            uploadImage(uriStr);
        }
    };
    /**
     * onResponse must store the returned url in avatarUrl, because onSuccess sends that value
     * in updateAvatar.
     */
    private ImageUploader.UploadCallback uploadListener = new ImageUploader.UploadCallback() {

        @Override
        public void onFailure() {
            // loadingDialog is non-null here because the confirm click creates it before any
            // upload starts.
            loadingDialog.dismiss();
            new MessageToast(ClipImageActivity.this, getString(R.string.upload_user_failed), Toast.LENGTH_LONG);
        }

        @Override
        public void onStart() {
            loadingDialog.setMessage("上传用户头像…");
        }

        @Override
        public void onProgress(long total, long current, boolean isUploading) {

        }

        @Override
        public boolean onResponse(String response) {
            try {
                JSONObject jObj = new JSONObject(response);
                // A reply without a string "url" field makes getString throw, which lands in the
                // catch and ends the flow with a toast.
                avatarUrl = jObj.getString("url");
            } catch (JSONException e) {
                loadingDialog.dismiss();
                new MessageToast(ClipImageActivity.this, getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        public void onSuccess() {
            loadingDialog.setMessage("修改用户信息…");
            updateAvatar();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clip_image_activity);
        initViews();
        loadImage();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title);
        confirmView = (TextView) findViewById(R.id.confirm);
        clipLayout = (ClipImageLayout) findViewById(R.id.clip_image);

        TextStyleUtils.applyAltFont(new TextView[]{titleView, confirmView});

        titleView.setText(R.string.clip_image);
        titleView.setVisibility(View.VISIBLE);
        confirmView.setVisibility(View.VISIBLE);

        backButton.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    private void loadImage() {
        String path = getIntent().getStringExtra("path");
        // Decodes the picked file scaled with FIT so it fits within the screen's width and height.
        Bitmap image = BitmapUtils.decodeFile(path, App.screenWidth, App.screenHeight, BitmapUtils.ScaleType.FIT);
        clipLayout.setImageBitmap(image);
    }

    // 扫描保存的头像文件，扫描完成后交给 handler 上传
    private void scanMediaFile(File file) {
        // Passing null MIME types lets the scanner work out the type of the file itself.
        MediaScannerConnection.scanFile(ClipImageActivity.this, new String[]{file.getPath()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Message message = handler.obtainMessage(0);
                        message.obj = path;
                        handler.sendMessage(message);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Drops any pending scan message so no upload starts after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 更新用户头像
     */
    private void updateAvatar() {
        String strUrl;
        // The role id string is parsed as an int, so a non-numeric value throws; the role picks
        // which profile endpoint is called.
        if (Integer.valueOf(App.settings.getRoleId()).intValue() == DisplayUtils.ROLE_WORKER)
            strUrl = "https://api.service.example/apiv1/roledeployer/editprofile";
        else
            strUrl = "https://api.service.example/apiv1/roledesigner/editprofile";
        RequestParams params = new RequestParams();
        params.add("uid", App.settings.getUid());
        params.add("logo", avatarUrl);
        BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST, strUrl, params, new ResponseCallback<String>() {
            @Override
            public void onResponse(ResponseInfo<String> responseCallback) {
                // Success is recognised either by the text 修改成功 anywhere in the body or by a body
                // of exactly [1].
                if (responseCallback.result.contains("修改成功") || responseCallback.result.equals("[1]")) {
                    Intent intent = new Intent();
                    intent.putExtra("image", avatarUrl);
                    // The result code is 3 rather than RESULT_OK, so the caller has to check for 3
                    // to read the "image" extra.
                    ClipImageActivity.this.setResult(3, intent);
                    loadingDialog.dismiss();
                    new MessageToast(ClipImageActivity.this, getString(R.string.update_user_head), Toast.LENGTH_LONG);
                    finish();
                } else {
                    loadingDialog.dismiss();
                    new MessageToast(ClipImageActivity.this, getString(R.string.update_user_failed), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onError(HttpResponse httpResponse, String errorMsg) {
                loadingDialog.dismiss();
                if (errorMsg != null && !errorMsg.contains("java.net.UnknownHostException") && !errorMsg.contains("timed out")) {
                    Gson jsonParser = new Gson();
                    Type type = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData errorData = (ErrorData) jsonParser.fromJson(httpResponse.getErrorBody(), type);
                        new MessageToast(ClipImageActivity.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(ClipImageActivity.this, getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                } else {
                    new MessageToast(ClipImageActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * 上传用户头像
     *
     * @param uriStr
     */
    private void uploadImage(String uriStr) {
        ImageUploader.upload(this, App.settings.getUid(), App.settings.getRoleId(), uriStr, uploadListener);
    }

    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.back:
                finish();
                break;
            case R.id.confirm:
                // Created on the first confirm and reused on later ones.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(ClipImageActivity.this, R.style.Dialog);
                }
                loadingDialog.show();
                loadingDialog.setMessage("保存本地头像…");
                clippedBitmap = clipLayout.clip();
                File file = null;
                try {
                    // Each confirm makes a new file name from the current milliseconds followed by
                    // "avatar.png", so earlier saves are not overwritten.
                    file = new File(StorageUtil.getStorageDir("image/avatar/").getPath() + "/" + System.currentTimeMillis() + "avatar.png");
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        // Quality is 90; the inner finally closes the stream even if compress or
                        // flush throws.
                        clippedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                } catch (Exception e1) {
                    // Any failure while saving ends the click here, so no scan and no upload take
                    // place.
                    e1.printStackTrace();
                    loadingDialog.dismiss();
                    new MessageToast(ClipImageActivity.this, getString(R.string.upload_user_failed), Toast.LENGTH_LONG);
                    return;
                }
                // The click returns at once; the upload continues later from the scan callback via
                // handler.
                scanMediaFile(file);
                break;
            default:
                break;
        }
    }

}
