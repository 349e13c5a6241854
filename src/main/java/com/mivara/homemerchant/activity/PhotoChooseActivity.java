/*
 * Lets the user pick photos from the device's local photo list in a four-column grid, take new
 * ones with the camera, preview the selection and hand it back to the caller. onCreate runs
 * initData, which reads the DataPhoto extra and builds the adapter, and then initViews, which
 * wires the views to that adapter. A camera shot lands in a fixed temp file, is renamed with a
 * timestamp and passed to the media scanner, and the scan callback hands the path to
 * updateHandler, which prepends it to the list. Request code 11 is the camera and 12 is the
 * preview screen. A preview result of 2 re-syncs the selection, and a result of 3 is passed on up
 * the chain, as the finish button does.
 */
package com.mivara.homemerchant.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.adapter.PhotoChooseAdapter;
import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.data.DataPhoto;
import com.mivara.homemerchant.data.PhotoChooseData;
import com.mivara.homemerchant.manager.ActivityStack;
import com.mivara.homemerchant.manager.CameraManager;
import com.mivara.homemerchant.util.AppUtil;
import com.mivara.homemerchant.util.StorageUtil;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.widget.MaxPhotoDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PhotoChooseActivity extends BaseActivity implements View.OnClickListener{

    private ImageButton backButton;
    private ImageButton cameraButton;
    private TextView titleText;
    private TextView previewText;
    private TextView finishText;
    private TextView photoNumText;

    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private Animation scaleAnimation;

    private PhotoChooseAdapter photoAdapter;
    private DataPhoto photoData;
    private MaxPhotoDialog tipDialog;
    private HashMap<String,String> stringExtras = new HashMap<>();
    private ArrayList<PhotoChooseData> photoList;
    /**
     * Only a default; initData replaces it with the limit from the launching DataPhoto.
     */
    private int maxPhotoNum = App.maxRetry;
    /**
     * Mirrors the number of selected photos for the badge and for the camera limit check in
     * onClick.
     */
    private int selectedCount = 0;

    /**
     * Handler() binds to the looper of the thread that builds the activity, so scan results posted
     * here update the list and views on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler updateHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is the scanned file path set in scanNewPhoto's callback.
            PhotoChooseData data = new PhotoChooseData((String) msg.obj);

            // Inserting at index 0 matches the adapter's prependItem, so list indices and adapter
            // positions stay aligned.
            photoList.add(0,data);

            // The new photo counts toward the selection, so the badge rises by one.
            selectedCount++;
            photoAdapter.prependItem(data);
            showCount(selectedCount);
        }
    };

    /**
     * Precondition: the intent carries a DataPhoto under "DataPhotoDatas".
     */
    private void initData(){
        photoData = (DataPhoto) getIntent().getSerializableExtra("DataPhotoDatas");
        maxPhotoNum = photoData.getMaxPhotoNum();

        photoList = AppUtil.getLocalPhotos(this);
        photoAdapter = new PhotoChooseAdapter(this,photoList,maxPhotoNum);
        // When the caller asks for a refresh, any photo left in the temp camera file is renamed
        // and scanned in.
        if (photoData.isNeedFresh()){
            scanNewPhoto();
        }
    }

    private void initViews(){

        backButton = (ImageButton) findViewById(R.id.back);
        cameraButton =(ImageButton) findViewById(R.id.photo);
        titleText = (TextView) findViewById(R.id.title);
        previewText = (TextView) findViewById(R.id.preview);
        finishText = (TextView) findViewById(R.id.finish);
        photoNumText = (TextView) findViewById(R.id.photo_num);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Four columns, scrolling vertically.
        layoutManager = new StaggeredGridLayoutManager( 4,StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        scaleAnimation = AnimationUtils.loadAnimation(this,R.anim.scale_photo_nums);

        // These four views are the only ones that get the alternate font.
        TextStyleUtils.applyAltFont(new TextView[]{titleText,previewText,finishText,photoNumText});

        titleText.setText(R.string.photo);
        titleText.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        cameraButton.setVisibility(View.VISIBLE);

        recyclerView.setAdapter(photoAdapter);

        backButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        previewText.setOnClickListener(this);
        finishText.setOnClickListener(this);
        photoNumText.setOnClickListener(this);

        // Starts with the badge hidden and finish/preview disabled until something is selected.
        setSelectedCount(0);
    }

    private void resetCountView(){
        photoNumText.setVisibility(View.INVISIBLE);
        finishText.setEnabled(false);
        previewText.setEnabled(false);
    }


    /**
     * The camera always writes to image/camer/tempcamer.jpg. Renaming it to "<current
     * millis>tempcamer.jpg" frees that fixed name for the next shot.
     */
    private void scanNewPhoto(){
        File fileDir = StorageUtil.getStorageDir("image/camer/");
        String filePath = fileDir.getPath() + "/tempcamer.jpg";
        File f = new File(filePath);
        //新的文件绝对路径
        String newPath = fileDir.getPath() + "/"+ System.currentTimeMillis()+"tempcamer.jpg";
        //新文件
        File newF = new File(newPath);
        //重命名文件为当前时间毫秒，避免文件因名字相同而覆盖
        if (!f.renameTo(newF)){
            // If no temp file was written, or the rename fails, nothing is scanned or added.
            return;
        }

        // The scan registers the file with the media store; its completion path is handed to
        // updateHandler instead of touching views directly.
        MediaScannerConnection.scanFile(PhotoChooseActivity.this, new String[]{newF.getPath()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Message msg = updateHandler.obtainMessage(0);
                        msg.obj = path;
                        updateHandler.sendMessage(msg);
                    }
                });
    }



    /**
     * Enables finish and preview and replays the scale animation on each count change.
     */
    private void showCount(int count){
        finishText.setEnabled(true);
        previewText.setEnabled(true);
        photoNumText.setVisibility(View.VISIBLE);
        photoNumText.setText(String.valueOf(count));
        photoNumText.startAnimation(scaleAnimation);
    }

    /**
     * Zero hides the badge and disables the buttons; any other value shows it, e.g. 3 shows "3".
     */
    public void setSelectedCount(int selectedCount){
        this.selectedCount = selectedCount;
        if (this.selectedCount == 0){
            resetCountView();
        }else{
            showCount(selectedCount);
        }
    }

    /**
     * ActivityStack guards against opening a second PreViewActivity on top of an existing one.
     * Unlike the preview button, this asks for all images and starts at the tapped position.
     */
    public void openPreview(int position){
        if (!ActivityStack.getInstance().containsActivity(PreViewActivity.class)){
            Intent intent = new Intent(this,PreViewActivity.class);
            DataPhoto data = new DataPhoto();
            data.setImageLists(photoAdapter.getSelectedItems());
            data.setNeedAllImg(true);
            data.setPosition(position);
            data.setMaxPhotoNum(maxPhotoNum);
            intent.putExtra("DataPhotoDatas", data);
            startActivityForResult(intent, 12);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
        }
    }

    /**
     * Created once and reused, so its limit is the maxPhotoNum in effect at first display.
     */
    public void showTipDialog(){
        if (tipDialog == null){
            tipDialog = new MaxPhotoDialog(this,R.style.Dialog,maxPhotoNum);
        }
        tipDialog.show();
    }

    /**
     * Every close path goes through here, so all of them get the slide-out animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Camera result: only a confirmed shot is renamed and scanned.
        if (requestCode == 11){
            if (resultCode == Activity.RESULT_OK){
                scanNewPhoto();
            }
        }else if (requestCode == 12){
            // Result 2 means the preview returned an edited selection. Each local photo's flag is
            // reset by whether the returned list contains it (by equals). For photos A, B, C and a
            // returned [A, C], A and C are selected and the count is 2.
            if (resultCode == 2){
                if (data != null){
                    ArrayList<PhotoChooseData> list = (ArrayList<PhotoChooseData>)data.getSerializableExtra("imgList");

                    // This local shadows the field; the field is updated through setSelectedCount
                    // below.
                    int selectedCount = 0;
                    for (PhotoChooseData chooseData : photoList){
                        if (list.contains(chooseData)){
                            chooseData.setSelect(true);
                            selectedCount++;
                        }else{
                            chooseData.setSelect(false);
                        }
                    }

                    photoAdapter.setSelectedItems(list);
                    photoAdapter.setSelectedCount(selectedCount);
                    this.setSelectedCount(selectedCount);
                    photoAdapter.notifyDataSetChanged();
                }
            }else if (resultCode == 3){
                if (data != null) {
                    //回传预览页面列表
                    Intent intent = new Intent();
                    intent.putExtra("imgList", data.getSerializableExtra("imgList"));
                    intent.putExtras(getIntent().getExtras());
                    setResult(3,intent);
                    finish();
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            // The finish text and the count badge both return the current selection with result 3
            // and the original extras.
            case R.id.finish:
            case R.id.photo_num:
                Intent intent = new Intent();
                intent.putExtra("imgList",photoAdapter.getSelectedItems());
                intent.putExtras(getIntent().getExtras());
                setResult(3,intent);
                finish();
                break;
            case R.id.preview:
                // Clears the image loader's memory cache before the preview loads full images.
                // This preview opens without a position and without the all-images flag.
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
                Intent intent1 = new Intent(PhotoChooseActivity.this, PreViewActivity.class);
                DataPhoto data1 = new DataPhoto();
                data1.setImageLists(photoAdapter.getSelectedItems());
                data1.setMaxPhotoNum(maxPhotoNum);
                intent1.putExtra("DataPhotoDatas", data1);

                startActivityForResult(intent1, 12);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                break;

            case R.id.photo:
                // At or above the limit, the tip dialog is shown instead of the camera.
                if (selectedCount >= maxPhotoNum){
                    showTipDialog();
                    return;
                }

                File fileDir = StorageUtil.getStorageDir("image/camer/");
                // The same fixed temp file that scanNewPhoto later renames; request 11 makes
                // onActivityResult trigger that scan.
                File f = new File(fileDir.getPath() + "/tempcamer.jpg");
                Intent cameraIntent = CameraManager.buildCameraIntent(this, f);
                startActivityForResult(cameraIntent, 11);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_choose_activity);
        // initData must run first, because initViews attaches the adapter it builds.
        initData();
        initViews();
    }
}
