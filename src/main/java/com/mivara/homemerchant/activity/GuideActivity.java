/*
 * Runs a five-page image walkthrough in a ViewPager, with a zoom page transformer and a
 * transparent status bar with dark icons. Tapping the skip text or the last image leaves the
 * walkthrough. Logged-in users go to HomeActivity and others to LoginActivity, and the guide
 * finishes so it is not left on the back stack.
 */
package com.mivara.homemerchant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.util.ZoomPageTransformer;
import com.gyf.barlibrary.ImmersionBar;

//引导页面
public class GuideActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private TextView jumpView;

    @Override
    public void onClick(View view) {
        // This handler is shared by the skip text and the fifth page's image, so both exits choose
        // the next screen by login state.
        if (App.settings.isLoggedIn()) {
            startActivity(new Intent(this, HomeActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        // Finishing removes the guide, so pressing back from the next screen does not return here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);
        ImmersionBar.with(this).statusBarColor(android.R.color.transparent).statusBarDarkFont(true).init();
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new GuidePagerAdapter(GuideActivity.this));
        viewPager.setPageTransformer(true, new ZoomPageTransformer());
        // The activity itself listens for page changes, and only onPageSelected contains code.
        viewPager.setOnPageChangeListener(this);

        jumpView = (TextView) findViewById(R.id.guide_jump);
        TextStyleUtils.applyAltFont(new TextView[]{
                jumpView
        });
        jumpView.setOnClickListener(this);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (position == 5) {
            finish();
            startActivity(new Intent(GuideActivity.this, HomeActivity.class));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Builds one full-screen ImageView per page on demand and removes it when the pager discards
     * that page; the view itself serves as the page key.
     */
    class GuidePagerAdapter extends PagerAdapter {

        Activity activity;

        GuidePagerAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            // Fixed at five pages, matching the five drawables handled in instantiateItem.
            return 5;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Pages are keyed by their own view, because instantiateItem returns the ImageView it
            // added.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // A new ImageView is created each time the pager asks for a page; none are reused.
            ImageView imageView = new ImageView(activity);
            switch (position) {
                case 0:
                    imageView.setBackgroundResource(R.drawable.guide1);
                    break;
                case 1:
                    imageView.setBackgroundResource(R.drawable.guide2);
                    break;
                case 2:
                    imageView.setBackgroundResource(R.drawable.guide3);
                    break;
                case 3:
                    imageView.setBackgroundResource(R.drawable.guide4);
                    break;
                case 4:
                    imageView.setBackgroundResource(R.drawable.guide5);
                    // Only the last page gets a click listener, and its tap takes the same exit as
                    // the skip text.
                    imageView.setOnClickListener(GuideActivity.this);
                    break;
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(layoutParams);
            // FIT_XY stretches the image to fill the whole page, ignoring its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setAdjustViewBounds(true);
            // The page must be added to the container here; destroyItem later removes this same
            // view.
            container.addView(imageView);
            return imageView;

        }
    }

}
