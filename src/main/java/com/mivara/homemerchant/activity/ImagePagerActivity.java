/*
 * Shows comma-separated image URLs from the intent as a full-screen pager you swipe through, where
 * each page is a zoomable PhotoView filled by the shared ImageLoader. The pager adapter builds a
 * page view when the pager asks for it and removes the view when the pager drops it, and the
 * activity listens for photo taps so it can close.
 */
package com.mivara.homemerchant.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.widget.HackyViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Full-screen pager of zoomable images. Extras: "image_urls" (the URLs joined by commas) and
 * "image_index" (the page shown first). A tap on an image closes the screen.
 */
public class ImagePagerActivity extends BaseActivity implements PhotoViewAttacher.OnPhotoTapListener {

	private String[] urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The page count is the number of comma-separated parts; for example, "a,b,c" gives three
		// pages.
		urls = getIntent().getStringExtra("image_urls").split(",");
		HackyViewPager viewPager = new HackyViewPager(this);
		viewPager.setBackgroundColor(Color.BLACK);
		setContentView(viewPager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page is identified by the view itself, because instantiateItem returns the
				// PhotoView it added.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				PhotoView photoView = new PhotoView(ImagePagerActivity.this);
				photoView.setOnPhotoTapListener(ImagePagerActivity.this);
				ImageLoader.getInstance().displayImage(urls[position], photoView);
				container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return photoView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Without an image_index extra, the pager opens on the first image.
		viewPager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
	}

	@Override
	public void onPhotoTap(View view, float x, float y) {
		finish();
	}
}
