/*
 * Full-screen pager for previewing photos, where the user can tick or untick each photo up to a
 * limit and hand the ticked ones back to the caller. initViews reads a DataPhoto from the intent,
 * chooses which list to page through, restores the earlier ticks and their count, and then wires
 * the adapter and listeners. The isSelect flags on previewList items and selectedCount are shared
 * state, and the select checkbox click keeps them in step. collectSelected rebuilds selectedList
 * from those flags just before each result is set. Tapping a photo toggles the bars and full
 * screen, and finish leaves full screen before it really closes.
 */
package com.mivara.homemerchant.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.adapter.PhotoViewPagerAdapter;
import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.data.DataPhoto;
import com.mivara.homemerchant.data.PhotoChooseData;
import com.mivara.homemerchant.util.AppUtil;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.widget.HackyViewPager;
import com.mivara.homemerchant.widget.MaxPhotoDialog;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PreViewActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, PhotoViewAttacher.OnPhotoTapListener {

	/**
	 * When true, the finish button, count and checkbox are set to GONE, so the screen only views
	 * photos.
	 */
	private boolean hidden;
	private ImageView backButton;
	private TextView finishView;
	private TextView photoNumView;
	private CheckBox selectCheckBox;
	private RelativeLayout bottomLayout;
	private RelativeLayout switchLayout;
	private HackyViewPager viewPager;
	/**
	 * imageList holds the photos chosen before, taken from the intent; allPhotos is loaded only
	 * when needAllImg is set.
	 */
	private ArrayList<PhotoChooseData> imageList, allPhotos;
	/**
	 * Reused as the result list: collectSelected clears it and refills it on every exit.
	 */
	private ArrayList<PhotoChooseData> selectedList = new ArrayList<>();
	/**
	 * The list the pager shows; each item's isSelect flag is the real selection state.
	 */
	private ArrayList<PhotoChooseData> previewList;
	private Animation scaleAnimation;

	private MaxPhotoDialog maxDialog;

	private boolean needAllImg;
	/**
	 * App.maxRetry is only a default, because initViews overwrites maxPhotoNum from the DataPhoto.
	 */
	private int maxPhotoNum = App.maxRetry, currentPosition = 0,
			selectedCount = 0;
	
	/**
	 * Message 1 re-enters finish after the full-screen flag has been cleared.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Closing takes two steps when in full screen: the flag is cleared and finish is reposted
	 * after 500 ms; the second call sees no flag and closes with the slide-out-to-right animation.
	 */
	@Override
	public void finish() {
		// NOTE(org): 判断是否隐藏栏目是否显示
		if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			handler.sendEmptyMessageDelayed(1, 500);
		} else {
			super.finish();
			// 默认动画效果
			overridePendingTransition(R.anim.no_ani,
					R.anim.slide_out_to_right);
		}
	}
	
	/**
	 * 直接关闭Activity，不做全屏判断，也不播放退出动画
	 */
	public void finishActivity() {
		super.finish();
	}

	@Override
	public void onPhotoTap(View view, float x, float y) {
		toggleChrome();
	}

	/**
	 * 点击中间区域之后显示或者隐藏title栏与actionbar栏
	 */
	private void toggleChrome() {
		// NOTE(org): 隐藏或者显示title栏与actionbar栏
		if (switchLayout.getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.fade_out);
			switchLayout.startAnimation(animation);
			switchLayout.setVisibility(View.INVISIBLE);
			bottomLayout.startAnimation(animation);
			bottomLayout.setVisibility(View.INVISIBLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.fade_in);
			switchLayout.startAnimation(animation);
			bottomLayout.startAnimation(animation);
			switchLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Back returns result code 2 and finish or the count returns code 3, both carrying
		// selectedList under "imgList", so the caller tells them apart by code.
		switch (v.getId()) {
		case R.id.back:
			collectSelected();
			Intent intent2 = new Intent();
			intent2.putExtra("imgList", selectedList);
			setResult(2, intent2);
			finish();
			break;
		case R.id.finish:
		case R.id.photo_num:
			collectSelected();
			// NOTE(org): 设置返回状态码及返回数据
			Intent intent = new Intent();
			intent.putExtra("imgList", selectedList);
			setResult(3, intent);
			finish();
			break;
		case R.id.select:
			// The tick applies to whichever page the pager shows now.
			int index = viewPager.getCurrentItem();
			if (previewList.get(index).isSelect()) {
				previewList.get(index).setSelect(false);
				selectedCount--;
				// At zero the count badge is hidden rather than showing 0.
				if (selectedCount == 0) {
					photoNumView.setVisibility(View.INVISIBLE);
				} else {
					photoNumView.setText("" + selectedCount);
					photoNumView.startAnimation(scaleAnimation);
				}
			} else {
				// The click has already toggled the checkbox, so it is unchecked again. The dialog
				// is built once and reused, and state is left unchanged; e.g. with maxPhotoNum 9
				// and selectedCount 9, a tenth tick only shows the dialog.
				if (selectedCount >= maxPhotoNum) {
					selectCheckBox.setChecked(false);
					if (maxDialog == null) {
						maxDialog = new MaxPhotoDialog(this, R.style.Dialog,
								maxPhotoNum);
					}
					maxDialog.show();
					return;
				} else if (selectedCount == 0) {
					finishView.setEnabled(true);
					photoNumView.setVisibility(View.VISIBLE);
				}
				previewList.get(index).setSelect(true);
				selectedCount++;
				photoNumView.setText("" + selectedCount);
				photoNumView.startAnimation(scaleAnimation);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 收集选中的图片信息
	*/
	private void collectSelected() {
		// The result follows previewList order, not the order in which photos were ticked.
		selectedList.clear();
		for (PhotoChooseData photo : previewList) {
			if (photo.isSelect()) {
				selectedList.add(photo);
			}
		}
	}
	
	private void initViews() {
		this.viewPager = findViewById(R.id.viewpager);
		this.finishView = findViewById(R.id.finish);
		this.photoNumView = findViewById(R.id.photo_num);
		this.backButton = findViewById(R.id.back);
		this.selectCheckBox = findViewById(R.id.select);
		this.switchLayout = findViewById(R.id.switch_layout);
		this.bottomLayout = findViewById(R.id.bottom_layout);
		this.scaleAnimation = AnimationUtils.loadAnimation(this,
				R.anim.scale_photo_nums);
		TextStyleUtils.applyAltFont(new TextView[]{finishView, photoNumView});
        // NOTE(org): 获取Intent传递过来的参数
		DataPhoto dataPhoto = (DataPhoto) getIntent().getSerializableExtra(
				"DataPhotoDatas");
		needAllImg = dataPhoto.isNeedAllImg();
		imageList = dataPhoto.getImageLists();
		hidden = dataPhoto.isHide();

		// Alpha 191 of 255 gives the bars about 75% opacity.
		bottomLayout.getBackground().setAlpha(191);
		switchLayout.getBackground().setAlpha(191);

		if (needAllImg) {
			allPhotos = AppUtil.getLocalPhotos(this);
		}
		
		// All local photos are paged only when a prior selection also exists; if imageList is null
		// the pager gets an empty list even when allPhotos was loaded.
		if (allPhotos != null && this.imageList != null) {
			this.previewList = allPhotos;
			selectedCount = imageList.size();
		} else if (this.imageList != null) {
			this.previewList = imageList;
			selectedCount = imageList.size();
		} else {
			this.previewList = new ArrayList<>();
		}
		
		maxPhotoNum = dataPhoto.getMaxPhotoNum();
		currentPosition = dataPhoto.getPosition();
		
		if (selectedCount > 0) {
			finishView.setEnabled(true);  // 完成按钮可用
			photoNumView.setVisibility(View.VISIBLE);  // 预览上一次已选照片数量
			photoNumView.setText(selectedCount + "");
		}
		
		// NOTE(org): 设置图片的选中状态
		if (needAllImg && previewList != null && previewList.size() > 0
				&& imageList != null && imageList.size() > 0) {
			for (int i = 0; i < previewList.size(); i++) {
				PhotoChooseData photo = previewList.get(i);
				if (imageList.contains(photo)) {
					photo.setSelect(true);
				}
			}
		}

		// NOTE(org): 设置PhotoViewPagerAdapter适配器
		viewPager.setAdapter(new PhotoViewPagerAdapter(this, previewList, this, true));
		viewPager.setCurrentItem(currentPosition);
		// The page-change listener is attached only below, so the checkbox for the starting page
		// is set here by hand.
		selectCheckBox.setChecked(previewList.get(currentPosition).isSelect());
		
		// NOTE(org): 初始化控件监听事件
		finishView.setOnClickListener(this);
		photoNumView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		selectCheckBox.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);
		
		if (hidden) {
			finishView.setVisibility(View.GONE);
			photoNumView.setVisibility(View.GONE);
			selectCheckBox.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so the window is laid out without
        // screen-edge limits from the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_activity);
		initViews();
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// The checkbox mirrors the new page's flag.
		selectCheckBox.setChecked(previewList.get(position).isSelect());
		// currentPosition still holds the page being left at this point, so its view, looked up by
		// that id, is reset to scale 1; updating currentPosition only afterwards keeps this order.
		PhotoView view = viewPager.findViewById(currentPosition);
		if (view != null) {
			view.getIPhotoViewImplementation().setScale(1.0f, true);
		}
		
		currentPosition = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

}
