/*
 * Supplies a ViewPager with one page per drawable resource id. Each page inflates an item layout,
 * puts that id into its image view and adds itself to the container. The inflated view is also the
 * page key that isViewFromObject compares and destroyItem removes.
 */
package com.mivara.homemerchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.mivara.homemerchant.R;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    private Context context;
    private List<Integer> imageResIds;
    public String tag = getClass().getSimpleName();

    public BannerPagerAdapter(Context context, List<Integer> imageResIds) {
        this.context = context;
        this.imageResIds = imageResIds;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        // The list is kept by reference, not copied, so the pager has to be notified whenever the
        // caller changes it.
        return imageResIds.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.online_consult_viewpager_item, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        imageView.setImageResource(imageResIds.get(position));
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough
        // to match them.
        return view == o;
    }
}
