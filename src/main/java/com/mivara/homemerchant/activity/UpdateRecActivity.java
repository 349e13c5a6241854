/*
 * Lets the user post a progress update on an order: pick a stage, write a remark, attach photos
 * and choose contacts to remind. onCreate binds the views and requests the stage list for the
 * current role, and the list callback then calls initStages, which reads the intent extras, builds
 * the stage choices and loads any photos passed in. Pressing send uploads the photos through
 * ImageUploader and collects the returned URLs in uploadedUrls. When every upload succeeds,
 * submitUpdate posts the remark, stage, image URLs and reminders. Results from the contact picker,
 * photo screens and preview come back through onActivityResult under request codes 9, 10 and 15.
 */
package com.mivara.homemerchant.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.mivara.homemerchant.adapter.RemarkPhotoGridAdapter;
import com.mivara.homemerchant.adapter.StageAdapter;
import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.base.BaseApplication;
import com.mivara.homemerchant.data.DataPhoto;
import com.mivara.homemerchant.data.ErrorData;
import com.mivara.homemerchant.data.PhotoChooseData;
import com.mivara.homemerchant.data.ProgressData;
import com.mivara.homemerchant.data.SelectContactData;
import com.mivara.homemerchant.util.ImageUploader;
import com.mivara.homemerchant.util.JsonUtils;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.widget.DropDownPopupWindow;
import com.mivara.homemerchant.widget.ExitEditDialog;
import com.mivara.homemerchant.widget.GridViewExt;
import com.mivara.homemerchant.widget.LoadingDialog;
import com.mivara.homemerchant.widget.MessageToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateRecActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ExitEditDialog.ExitListener {

    /**
     * Stage list from the server, set only in onParsed; while it is null, initStages shows an
     * error and closes the screen.
     */
    private ProgressData progressData;

    /**
     * Contacts to remind; passed to the contact picker so it opens with the current choice, and
     * replaced by the list it returns.
     */
    private ArrayList<SelectContactData> selectedContacts = new ArrayList<>();

    private LoadingDialog progressDialog;
    private ExitEditDialog cancelDialog;

    private TextView cancelView;
    private TextView sendView;
    private TextView titleView;

    private CheckBox stageOptionBox;
    private StageAdapter stageAdapter;
    private DropDownPopupWindow stagePopup;
    private List<String> stageTitles;
    /**
     * Maps a stage title to its 1-based stage number so a popup selection can set stageIndex; if
     * two titles are equal, the later stage wins.
     */
    private Map<String, Integer> stageIndexMap;
    /**
     * Drawable id for each stage position, copied from a typed array resource and indexed by
     * stageIndex - 1.
     */
    private int[] stageDrawableIds;
    /**
     * 1-based number of the chosen stage, starting from the "stagid" extra; it picks the title and
     * icon, and is sent as the progress id.
     */
    private int stageIndex;
    private String orderUniqid;

    /**
     * Intent extras, kept so the success path can return them with the chosen stage added.
     */
    private Bundle extras;
    private CheckBox remindBox;
    private View loadView;
    private EditText remarkEdit;
    private GridViewExt remarkGrid;
    private RelativeLayout remindLayout;
    private LinearLayout contactLayout;

    private RemarkPhotoGridAdapter photoAdapter;
    /**
     * Marker tile whose path is "add_icon"; refreshPhotos keeps it last in the grid and send skips
     * it when collecting paths.
     */
    PhotoChooseData addPhoto = new PhotoChooseData("add_icon");

    /**
     * Image URLs from the upload server, in the order the upload responses arrive; they are posted
     * as images[i].
     */
    private ArrayList<String> uploadedUrls;

    /**
     * Runs from the stage list callbacks, so the views and photoAdapter already exist. Without
     * extras, stage data or a "stagid" extra, it shows an error toast and finishes. For example,
     * "stagid" "3" offers the titles of datas[0] to datas[2] mapped to 1, 2 and 3, and the box
     * shows datas[2]'s title and stageDrawableIds[2].
     */
    private void initStages() {
        extras = getIntent().getExtras();
        if (extras == null || progressData == null || progressData.getTotal_nums() <= 0) {
            new MessageToast(UpdateRecActivity.this, "\u6570\u636e\u6709\u9519\u8bef\uff0c\u8bf7\u91cd\u65b0\u64cd\u4f5c", Toast.LENGTH_SHORT);
            finish();
            return;
        }

        ProgressData[] datas = progressData.getData();

        String city_type = App.settings.getRoleId();

        this.orderUniqid = extras.getString("order_uniqid");

        //3施工
        int drawable_id;
        // Role id 3 selects the construction icon set and any other role the design set;
        // Integer.valueOf throws NumberFormatException if the role id is not numeric.
        if (Integer.valueOf(city_type)==3){
            drawable_id = R.array.state_construction_drawable;
        }else{
            drawable_id = R.array.state_design_drawable;
        }

        stageTitles = new ArrayList<String>();
        stageIndexMap = new HashMap<String, Integer>();

        String stagId = extras.getString("stagid");
        if (stagId == null) {
            new MessageToast(UpdateRecActivity.this, "\u6570\u636e\u6709\u9519\u8bef\uff0c\u8bf7\u91cd\u65b0\u64cd\u4f5c", Toast.LENGTH_SHORT);
            finish();
            return;
        }

        this.stageIndex = Integer.valueOf(stagId);
        // Only stages up to and including the current one are offered, so the user can step back
        // but not forward; datas must hold at least stageIndex entries.
        for (int i = 0; i < stageIndex; i++) {
            stageIndexMap.put(datas[i].getDealTitle(), i + 1);
            stageTitles.add(datas[i].getDealTitle());
        }
        TypedArray ta = getResources().obtainTypedArray(drawable_id);
        int n = ta.length();

        stageDrawableIds = new int[n];
        for (int i = 0; i < n; i++) {
            int id = ta.getResourceId(i, 0);
            stageDrawableIds[i] = id;
        }
        // The resource ids are copied into stageDrawableIds first, so the TypedArray can be
        // released here.
        ta.recycle();

        // Requires stageIndex to be at least 1 and within both datas and stageDrawableIds.
        stageOptionBox.setText(datas[stageIndex - 1].getDealTitle());
        stageOptionBox.setCompoundDrawablesWithIntrinsicBounds(stageDrawableIds[stageIndex - 1], 0, R.drawable.quotation_time_right_bg, 0);
        stageAdapter = new StageAdapter(this, stageTitles);

        refreshPhotos(false, null);
    }

    /**
     * Uses the given list, or the intent's "imgList" when null. The add tile is removed before the
     * new photos are appended and added back only while the count is below App.maxRetry, so it
     * stays last and disappears once the grid is full. With no list at all the grid is emptied,
     * add tile included.
     */
    private void refreshPhotos(boolean isClearData, ArrayList<PhotoChooseData> currentPhoto) {
        if (isClearData) {
            photoAdapter.clearItems();
        }

        if (currentPhoto == null) {
            currentPhoto = (ArrayList<PhotoChooseData>) getIntent().getSerializableExtra("imgList");
        }

        if (currentPhoto != null) {
            photoAdapter.getItems().remove(addPhoto);
            photoAdapter.addAllItems(currentPhoto);
            if (photoAdapter.getCount() < App.maxRetry) {
                photoAdapter.addItem(addPhoto);
            }
        } else {
            photoAdapter.clearItems();
            photoAdapter.notifyDataSetInvalidated();
        }
    }

    /**
     * Must run before requestProgressList, because the stage callbacks reach stageOptionBox and
     * photoAdapter through initStages.
     */
    private void initViews() {
        cancelView = (TextView) findViewById(R.id.cancel);
        sendView = (TextView) findViewById(R.id.send);
        titleView = (TextView) findViewById(R.id.title);
        stageOptionBox = (CheckBox) findViewById(R.id.stage_option);
        remindBox = (CheckBox) findViewById(R.id.remind);
        loadView = findViewById(R.id.load);
        remarkEdit = (EditText) findViewById(R.id.remark);
        remarkGrid = (GridViewExt) findViewById(R.id.remark_gridview);
        remindLayout = (RelativeLayout) findViewById(R.id.remind_layout);
        contactLayout = (LinearLayout) findViewById(R.id.contact_layout);

        TextStyleUtils.applyAltFont(new TextView[]{cancelView, sendView, titleView
                , remindBox, remarkEdit, stageOptionBox});

        cancelView.setVisibility(View.VISIBLE);
        sendView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.update_home_rec);

        photoAdapter = new RemarkPhotoGridAdapter(this);
        remarkGrid.setAdapter(photoAdapter);
        remarkGrid.setOnItemClickListener(this);

        cancelView.setOnClickListener(this);
        sendView.setOnClickListener(this);
        remindLayout.setOnClickListener(this);
        stageOptionBox.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_rec);
        initViews();
        // The request is asynchronous; the stage UI is built later from its callbacks.
        requestProgressList();
    }

    /**
     * Role id "3" selects the deploy progress list and any other role the design list.
     * parseResponse turns the body into ProgressData and caches it under the list URL, and
     * onParsed stores it and builds the stages.
     */
    private void requestProgressList() {


        String STAGE_LIST_URL = App.settings.getRoleId().equals(String.valueOf(3))
                            ? "https://merchant.example/apiv1/def-deploy-order-progress/list"
                            : "https://merchant.example/apiv1/def-design-order-progress/list";

        RequestParams params = new RequestParams();
        BaseApplication.httpUtils.requestSigned(UpdateRecActivity.this, HttpMethod.POST, STAGE_LIST_URL, params, new ResponseCallback<String>() {

            @Override
            public void onError(HttpResponse response, String error) {
                loadView.setVisibility(View.GONE);
                // Connection failures return before the try, so initStages does not run and the
                // screen stays open without stages.
                if (error != null && (error.contains("java.net.UnknownHostException") || error.contains("timed out"))) {
                    new MessageToast(UpdateRecActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                    return;
                }

                Gson jsonParser = new Gson();
                Type parseType = new com.google.gson.reflect.TypeToken<ErrorData>() {
                }.getType();

                try {
                    ErrorData errordata = (ErrorData) jsonParser.fromJson(response.getErrorBody(), parseType);
                    new MessageToast(UpdateRecActivity.this, errordata.error.getMessage(), Toast.LENGTH_LONG);

                } catch (Exception e) {
                    e.printStackTrace();
                    new MessageToast(UpdateRecActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                } finally {
                    initStages();
                }
            }

            @Override
            public Object parseResponse(ResponseInfo<String> callback) {

                Type parseType = new com.google.gson.reflect.TypeToken<ProgressData>() {
                }.getType();

                ProgressData data = null;
                try {
                    data = (ProgressData) JsonUtils.fromJson(callback.result, parseType);

                    // The parsed list is also saved in settings, keyed by the list URL.
                    App.settings.saveUserObject(STAGE_LIST_URL, data, parseType);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A parse failure returns null, which sends onParsed to its error toast.
                return data;
            }

            @Override
            public void onParsed(Object parsedObject) {
                if (parsedObject != null) {
                    progressData = (ProgressData) parsedObject;
                } else {
                    new MessageToast(UpdateRecActivity.this, getResources().getString(R.string.pars_data_error), Toast.LENGTH_LONG);
                }
                loadView.setVisibility(View.GONE);
                initStages();
            }
        });
    }

    /**
     * Builds a popup when the passed one is null. Dismissing it unchecks the box. A selection sets
     * the box text, looks up the stage number in stageIndexMap and swaps the icon, so the
     * submitted stage follows what the user picked.
     */
    private void showStagePopup(final DropDownPopupWindow stagePopup, final CheckBox checkBox, List<String> data) {

        DropDownPopupWindow popupWindow = stagePopup;

        if (popupWindow == null) {
            popupWindow = new DropDownPopupWindow(this, checkBox, data, stageAdapter);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    checkBox.setChecked(false);
                }
            });
            popupWindow.setOnItemSelectedListener(new DropDownPopupWindow.OnItemSelectedListener() {

                @Override
                public void onItemSelected(Object selectedItem) {

                    checkBox.setText((String) selectedItem);

                    stageIndex = stageIndexMap.get((String) selectedItem);
                    checkBox.setCompoundDrawablesWithIntrinsicBounds(stageDrawableIds[stageIndex - 1], 0, R.drawable.quotation_time_right_bg, 0);
                }
            });
        }

        // Limits the list height to three and a half rows.
        popupWindow.setMaxVisibleItems(3.5f);
        popupWindow.showAtAnchor(checkBox);
    }

    /**
     * Cancel and back both open the same ExitEditDialog, whose onExit closes the screen. Send
     * requires a non-empty remark and then starts the photo upload; the post itself happens in
     * uploadCallback.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.cancel:
                hideKeyboard();
                if (cancelDialog == null) {
                    cancelDialog = new ExitEditDialog(UpdateRecActivity.this, R.style.Dialog, this);
                }
                cancelDialog.show();
                break;

            case R.id.stage_option:
                hideKeyboard();
                showStagePopup(stagePopup, stageOptionBox, stageTitles);
                break;

            case R.id.remind_layout:
                hideKeyboard();
                intent = new Intent(UpdateRecActivity.this, SelectContactActivity.class);
                intent.putExtra("selectedList", selectedContacts);
                // The contact picker's reply arrives in onActivityResult under request code 10.
                this.startActivityForResult(intent, 10);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                break;

            case R.id.send:
                hideKeyboard();
                if (TextUtils.isEmpty(remarkEdit.getText())) {
                    new MessageToast(UpdateRecActivity.this, "\u60a8\u6ca1\u5199\u8bc4\u8bba\u54e6~~", Toast.LENGTH_SHORT);
                    return;
                }

                ArrayList<String> imagePaths = new ArrayList<>();
                int count = photoAdapter.getCount();
                for (int i = 0; i < count; i++) {
                    String url = photoAdapter.getItems().get(i).getFilePath();
                    // The add tile is a grid item too, so its marker path is filtered out here.
                    if (!url.equals("add_icon")) {
                        imagePaths.add(url);
                    }
                }

                // Reset on each send so URLs from an earlier attempt are not posted again.
                uploadedUrls = new ArrayList<>();
                ImageUploader.upload(UpdateRecActivity.this, App.settings.getUid(), App.settings.getRoleId(), imagePaths, uploadCallback);
                break;

            default:
                break;
        }
    }

    /**
     * Code 9 appends returned photos to the grid, code 10 replaces the reminder contacts, and code
     * 15 replaces the whole grid with the preview's list, but only when it returns result code 3.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 9:
                if (data != null) {
                    refreshPhotos(false, (ArrayList<PhotoChooseData>) data.getSerializableExtra("imgList"));
                }
                break;

            case 10:
                if (data != null) {
                    selectedContacts = (ArrayList<SelectContactData>) data.getSerializableExtra("contactList");

                    // Cleared first so that choosing contacts again does not stack old rows.
                    contactLayout.removeAllViews();

                    if (selectedContacts != null && selectedContacts.size() > 0) {
                        remindBox.setChecked(true);
                        for (SelectContactData currData : selectedContacts) {
                            // Inflates one reminder view for each selected contact.
                            View view = LayoutInflater.from(this).inflate(R.layout.update_rec_remind_image, null);
                            ImageView image = (ImageView) view.findViewById(R.id.image);
                            contactLayout.addView(view);
                        }
                    } else {
                        remindBox.setChecked(false);
                    }
                }
                break;

            case 15:
                if (resultCode == 3 && data != null) {
                    refreshPhotos(true, (ArrayList<PhotoChooseData>) data.getSerializableExtra("imgList"));
                }
                break;

            default:
                break;
        }
    }

    /**
     * Called only from uploadCallback.onSuccess, after every image has a URL. Role 3 sends
     * deploy_* field names and any other role design_* names; the stage title comes from
     * progressData at stageIndex - 1 and the id is stageIndex itself.
     */
    private void submitUpdate() {

        RequestParams params = new RequestParams();
        params.add("uid", App.settings.getUid());
        String roleid = App.settings.getRoleId();
        params.add("roleid", roleid);

        // Falls back to the extras when initStages did not get as far as storing the order id.
        if(orderUniqid == null){
            orderUniqid = extras.getString("order_uniqid");
        }

        if (Integer.valueOf(roleid).equals(3)){
            params.add("deploy_order_progress", progressData.getData()[stageIndex -1].getTitle());
            params.add("deploy_order_progress_id", String.valueOf(stageIndex));
            params.add("deploy_order_id", orderUniqid);
        }else{
            params.add("design_order_progress", progressData.getData()[stageIndex -1].getTitle());
            params.add("design_order_progress_id", String.valueOf(stageIndex));
            params.add("design_order_id", orderUniqid);
        }

        params.add("content", remarkEdit.getText().toString());

        // Indexed keys keep the order: two uploads give images[0] and images[1].
        for (int i = 0; i < uploadedUrls.size(); i++) {
            params.add("images[" + i + "]", uploadedUrls.get(i));
        }
        // The chosen contacts are reminded of the update.
        for (int i = 0; selectedContacts != null && i < selectedContacts.size(); i++) {
            // Both arrays share index i, so each role id lines up with its uid.
            params.add("remind_roleid[" + i + "]", selectedContacts.get(i).getRole_id());
            params.add("remind_uid[" + i + "]", selectedContacts.get(i).getUid());
        }

        String requestUrl = "https://merchant.example/apiv1/stream/create";
        BaseApplication.httpUtils.requestSigned(UpdateRecActivity.this, HttpMethod.POST, requestUrl, params, new ResponseCallback<String>() {

            @Override
            public void onError(HttpResponse response, String error) {
                progressDialog.dismiss();

                // Unlike the list request, a null error is reported here as a connection failure.
                if (error == null || error.contains("java.net.UnknownHostException") || error.contains("timed out")) {
                    new MessageToast(UpdateRecActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                    return;
                }

                Gson jsonParser = new Gson();
                Type parseType = new com.google.gson.reflect.TypeToken<ErrorData>() {
                }.getType();

                try {
                    ErrorData errordata = (ErrorData) jsonParser.fromJson(response.getErrorBody(), parseType);
                    new MessageToast(UpdateRecActivity.this, errordata.error.getMessage(), Toast.LENGTH_LONG);

                } catch (Exception e) {
                    e.printStackTrace();
                    new MessageToast(UpdateRecActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onResponse(ResponseInfo<String> callback) {
                progressDialog.dismiss();

                String responseData = callback.result;

                // Only a body of exactly "[1]" counts as created; any other body is shown as a
                // toast and the screen stays open.
                if (responseData.equals("[1]")) {
                    new MessageToast(UpdateRecActivity.this, getString(R.string.update_rec_success), Toast.LENGTH_LONG);
                    Intent intent = new Intent();
                    // The caller gets the original extras plus the chosen stage; markReportRefresh
                    // flags the report data for reloading.
                    extras.putInt("CompanyLiveCase_progress_id", stageIndex);
                    intent.putExtras(extras);
                    App.settings.markReportRefresh();
                    setResult(RESULT_OK, intent);
                    finish();
                } else new MessageToast(UpdateRecActivity.this, responseData, Toast.LENGTH_LONG);
            }
        });
    }


    /**
     * Driven by ImageUploader: onStart shows the loading dialog, onResponse runs once per uploaded
     * image, onSuccess moves on to submitUpdate, and onFailure closes the dialog. The dialog is
     * created here, and submitUpdate's callbacks dismiss it.
     */
    private ImageUploader.UploadCallback uploadCallback = new ImageUploader.UploadCallback() {

        @Override
        public void onStart() {
            if (progressDialog == null) {
                progressDialog = new LoadingDialog(UpdateRecActivity.this, R.style.Dialog);
            }
            // Checked so that a second onStart does not show the dialog twice.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
                progressDialog.setMessage("\u6b63\u5728\u4e0a\u4f20\u56fe\u7247\u2026");
            }
        }

        @Override
        public void onProgress(long current, long count, boolean success) {

        }

        @Override
        public boolean onResponse(String json) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                // A response without a "url" key throws JSONException, which shows an error toast
                // and returns false.
                String mUrl = jsonObj.getString("url");

                uploadedUrls.add(mUrl);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                new MessageToast(UpdateRecActivity.this, getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
            }
            return false;
        }

        @Override
        public void onSuccess() {
            progressDialog.setMessage("\u6b63\u5728\u521b\u5efa\u52a8\u6001\u2026");
            submitUpdate();
        }

        @Override
        public void onFailure() {
            progressDialog.dismiss();
            new MessageToast(UpdateRecActivity.this, getString(R.string.upload_failed), Toast.LENGTH_LONG);
        }
    };


    /**
     * Back does not close the screen directly; it asks for confirmation through the same dialog as
     * cancel.
     */
    @Override
    public void onBackPressed() {
        hideKeyboard();
        if (cancelDialog == null) {
            cancelDialog = new ExitEditDialog(UpdateRecActivity.this, R.style.Dialog, this);
        }
        cancelDialog.show();
    }

    /**
     * Every exit path, including the success path and the dialog, uses this slide-out animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    public void onExit(Object obj) {
        UpdateRecActivity.this.finish();
    }

    @Override
    public void onCancel() {
    }

    /**
     * Clears the image loader's memory cache, then opens the preview on the tapped position with
     * the grid's selected photos and the App.maxRetry cap; the edited list returns under request
     * code 15.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
        Intent intent = new Intent(UpdateRecActivity.this, PreViewActivity.class);
        DataPhoto bundle = new DataPhoto();

        bundle.setImageLists(photoAdapter.getSelectedPhotos());
        bundle.setPosition(position);
        bundle.setMaxPhotoNum(App.maxRetry);
        intent.putExtra("DataPhotoDatas", bundle);
        UpdateRecActivity.this.startActivityForResult(intent, 15);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
    }
}
