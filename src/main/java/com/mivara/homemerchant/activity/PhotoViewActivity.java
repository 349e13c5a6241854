/*
 * Shows a list of image URLs as a swipeable full-screen pager, with a "current/total" indicator,
 * arrow buttons and actions to share, add or download the current image. All inputs come from the
 * DataPhotoView extra read in initViews, and isHidden hides the share and add buttons. Tapping a
 * photo closes the screen, while toggleControls fades the top and bottom bars and switches the
 * window to fullscreen. finish first leaves fullscreen and lets HandlerStatic finish for real 200
 * ms later. Downloads ask for storage permissions, save under App.photoDir with a timestamped name
 * through the file downloader, then pass the file to FileUtil.saveImage and show a toast with the
 * outcome.
 */
package com.mivara.homemerchant.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.adapter.PhotoViewPagerAdapter;
import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.data.DataPhotoView;
import com.mivara.homemerchant.share.ShareDialog;
import com.mivara.homemerchant.util.AppUtil;
import com.mivara.homemerchant.util.FileUtil;
import com.mivara.homemerchant.util.StorageUtil;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.widget.AddPhotoDialog;
import com.mivara.homemerchant.widget.HackyViewPager;
import com.mivara.homemerchant.widget.MessageToast;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.socialize.ShareAction;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewActivity extends BaseActivity implements View.OnClickListener,ViewPager.OnPageChangeListener,PhotoViewAttacher.OnPhotoTapListener{
    /**
     * HandlerStatic holds the activity only weakly, so the delayed finish message does not keep a
     * closed activity alive.
     */
    private HandlerStatic handler = new HandlerStatic(this);

    private HackyViewPager viewPager;
    private TextView indicatorText;

    private LinearLayout switchLayout;
    private LinearLayout bottomLayout ;

    private Button inviteButton;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private ImageView shareButton;
    private ImageView addButton;
    private ImageView supportButton;

    /**
     * Index of the last selected page; onPageSelected uses it to reset the zoom of the page being
     * left.
     */
    private int position;
    private String orderId;
    private String userUid;
    private String ownerUid;
    private String resourceId;
    private ArrayList<String> imageUrls;
    private AddPhotoDialog addDialog;
    private ShareDialog shareHelper;
    private String ownerRoleId;

    /**
     * Set from the extras; true hides share and add.
     */
    private boolean isHidden = false;
    private View rootView;
    private String username;
    private String content;
    private String avatarUrl;
    private String albumId;
    private String subject;
    private ShareAction shareAction;

    private void initViews(){

        viewPager = (HackyViewPager) findViewById(R.id.viewpager);
        indicatorText = (TextView) findViewById(R.id.indicator);
        inviteButton = (Button) findViewById(R.id.invite);
        leftArrow = (ImageView) findViewById(R.id.left);
        rightArrow = (ImageView) findViewById(R.id.right);

        shareButton = (ImageView) findViewById(R.id.share);
        addButton = (ImageView) findViewById(R.id.add);
        supportButton = (ImageView) findViewById(R.id.support);

        switchLayout = (LinearLayout) findViewById(R.id.switch_layout);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);

        TextStyleUtils.applyAltFont(new TextView[]{indicatorText, inviteButton});

        // Precondition: the intent carries a DataPhotoView under "DataPhotoViewDatas".
        DataPhotoView datas = (DataPhotoView) getIntent().getSerializableExtra("DataPhotoViewDatas");
        position = datas.getPosition();
        orderId = datas.getOrderid();
        userUid = datas.getUserUid();
        ownerRoleId = datas.getOwner_role_id();
        // Defaults to "" so the equals check in onClick never runs on null.
        if (ownerRoleId == null){
            ownerRoleId = "";
        }
        ownerUid = datas.getOwner_uid();
        if (ownerUid == null){
            ownerUid = "";
        }

        imageUrls = datas.getImageLists();
        // An empty list is allowed; onClick then ignores every button.
        if (imageUrls == null){
            imageUrls = new ArrayList<>();
        }

        username = datas.username;
        content = datas.content;

        resourceId = datas.getId();
        // With no id, the resource id becomes "album/" plus the album id, e.g. album "42" gives
        // "album/42".
        if (TextUtils.isEmpty(resourceId)){
            albumId = datas.getAlbumId();
            resourceId = "album/"+albumId;
            subject = datas.getSubject();
        }

        avatarUrl = datas.getAvatar_url();
        isHidden = datas.isHide();

        viewPager.setAdapter(new PhotoViewPagerAdapter(this,imageUrls,this));
        viewPager.setCurrentItem(position);
        // Reads the pager back rather than using position, e.g. page index 2 of 5 shows "3/5".
        indicatorText.setText((viewPager.getCurrentItem() + 1)+"/"+imageUrls.size());

        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        supportButton.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);

        if (isHidden){
            shareButton.setVisibility(View.INVISIBLE);
            addButton.setVisibility(View.INVISIBLE);
        }
    }

    //更新图片数据库
    private void scanMediaFile(File photo) {
        MediaScannerConnection.scanFile(this, new String[] { photo.getPath() },
                null, null);
    }

    /**
     * The file name is App.photoDir followed directly by "<current millis>.png", so photoDir is
     * expected to end with a separator.
     */
    private void downloadImage(String url ,String saveDir){
        String filepath = App.photoDir;
        File fileDir = new File(filepath);
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }

        long timestamp = System.currentTimeMillis();
        filepath += timestamp + ".png";

        downloadFile(url, filepath);
    }

    //下载文件
    public void downloadFile(final String url , String path) {
        // Force re-download replaces any file already at path. Only the completed and error
        // callbacks report anything.
        FileDownloader.getImpl().create(url).setPath(path).setForceReDownload(true).setListener(new FileDownloadListener() {
            @Override
            protected void completed(final BaseDownloadTask task) {
                // Downloading alone is not counted as success; the toast depends on
                // FileUtil.saveImage returning true for the file.
                if (FileUtil.saveImage(PhotoViewActivity.this,path)){
                    new MessageToast(PhotoViewActivity.this, "下载成功", Toast.LENGTH_LONG);
                }else{
                    new MessageToast(PhotoViewActivity.this, "下载失败", Toast.LENGTH_LONG);
                }
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                new MessageToast(PhotoViewActivity.this, "下载失败", Toast.LENGTH_LONG);
            }

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void warn(BaseDownloadTask task) {
            }
        }).start();
    }

    /**
     * Hiding fades both bars with one shared animation and then enters fullscreen. Showing clears
     * fullscreen first, so the bars reappear beneath a visible status bar.
     */
    public void toggleControls() {
        if(switchLayout.getVisibility() == View.VISIBLE){
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            switchLayout.startAnimation(anim);
            switchLayout.setVisibility(View.INVISIBLE);

            bottomLayout.startAnimation(anim);
            bottomLayout.setVisibility(View.INVISIBLE);

            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else{
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            switchLayout.startAnimation(anim);
            bottomLayout.startAnimation(anim);

            switchLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        indicatorText.setText((position + 1)+"/"+imageUrls.size());
        // this.position still holds the previous page here; its view is looked up by an id equal
        // to that index and unzoomed before the new index is stored.
        PhotoView currentView = (PhotoView)viewPager.findViewById(this.position);
        if (currentView != null){
            currentView.getIPhotoViewImplementation().setScale(1.0f,true);
        }

        this.position = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        // A single tap on any photo closes the viewer.
        finish();
    }

    @Override
    public void finish() {

        // In fullscreen, the flag is cleared and message 1 is sent 200 ms later. HandlerStatic
        // then calls finish again, which now takes the else branch, so the slide-out starts after
        // the status bar is back.
        if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)==WindowManager.LayoutParams.FLAG_FULLSCREEN){
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Message msg = handler.obtainMessage(1);
            handler.sendMessageDelayed(msg, 200);

        }else{
            super.finish();
            overridePendingTransition(R.anim.no_ani,R.anim.slide_out_to_right);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 22: result 2 returns to fullscreen, and any other result closes the viewer.
        if (requestCode == 22){
            if (resultCode == 2) {
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }else{
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every branch below indexes imageUrls with the current item, so an empty list disables
        // them all.
        if (imageUrls.isEmpty()){
            return;
        }
        switch (v.getId()){
            case R.id.share:

                // The share action and dialog are built once and reused on later taps.
                if (shareAction == null){
                    shareAction = new ShareAction(this);
                }

                if (shareHelper == null){
                    shareHelper = new ShareDialog(this,shareAction,rootView);
                }

                // Role "1" shares with the owner's uid and role. Any other role shares with the
                // "userUid" intent extra and role "1".
                if (ownerRoleId.equals(String.valueOf(1))){
                    //获取当前选中的图片地址
                    shareHelper.showShare(rootView,
                            imageUrls.get(viewPager.getCurrentItem()),
                            ownerUid,
                            ownerRoleId,
                            resourceId,
                            null,
                            content,
                            username,
                            0);

                }else{
                    shareHelper.showShare(rootView,
                            imageUrls.get(viewPager.getCurrentItem()),
                            getIntent().getStringExtra("userUid"),
                            String.valueOf(1),
                            resourceId,
                            null,
                            content,
                            username,
                            0);
                }
                break;
            case R.id.add:

                if (addDialog == null){
                    addDialog = new AddPhotoDialog(this,R.style.Dialog);
                }

                // The dialog is reused, but it gets the current image, role and owner on each tap.
                addDialog.setImageUrl(imageUrls.get(viewPager.getCurrentItem()));
                addDialog.setRoleId(ownerRoleId);
                addDialog.setUserId(ownerUid);

                addDialog.show();
                break;
            case R.id.support:
                //添加判断当前是否具有sd卡权限
                RxPermissions rxPermissions2 = new RxPermissions(this);
                // requestEachCombined emits a single Permission for both requests. Granted starts
                // the download; denied with "don't ask again" opens the help dialog; a plain
                // denial does nothing.
                rxPermissions2.requestEachCombined("android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE")
                        .subscribe(new Consumer<Permission>() {
                            @Override
                            public void accept(Permission permission) throws Exception {
                                if (permission.granted) {
                                    downloadImage(imageUrls.get(viewPager.getCurrentItem()), StorageUtil.getStorageDir("download").getPath());
                                } else if (!permission.shouldShowRequestPermissionRationale) {
                                    AppUtil.showHelpDialog(PhotoViewActivity.this);
                                }
                            }
                        });
                break;
            case R.id.left:
                // The pager clamps at either end, so tapping left on the first page leaves it
                // there and the indicator unchanged.
                viewPager.setCurrentItem(viewPager.getCurrentItem()-1,true);
                indicatorText.setText((viewPager.getCurrentItem() + 1)+"/"+imageUrls.size());
                break;

            case R.id.right:
                viewPager.setCurrentItem(viewPager.getCurrentItem()+1,true);
                indicatorText.setText((viewPager.getCurrentItem() + 1)+"/"+imageUrls.size());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root view is inflated by hand and kept because ShareDialog needs it.
        rootView = LayoutInflater.from(this).inflate(R.layout.photo_view_activity, null);
        setContentView(rootView);
        BaseActivity.setStatusBarMode(getWindow(),true);
        initViews();
        // Runs before the user can tap download, which is the first place the downloader is used.
        FileDownloader.setup(this);
    }
    /**
     * A static nested class, so it has no hidden reference to the activity; a message arriving
     * after the activity is collected is ignored.
     */
    private static class HandlerStatic extends Handler{
        private WeakReference<Activity> activityRef;

        public HandlerStatic(Activity activity){
            this.activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {

            Activity activity = activityRef.get();
            switch (msg.what){
                // Message 1 comes only from finish's fullscreen branch.
                case 1:
                    if (activity!= null)
                        activity.finish();
                    break;
            }
        }
    }
}
