/*
 * Shows the chosen photos as square grid thumbnails and treats a last item whose file path equals
 * ADD_ICON as an "add" button. Tapping that button calls choosePhoto with the remaining allowance
 * and the current selection. Views are recycled through a GridViewHolder stored in each view's
 * tag, so getItemView inflates and looks up the ImageView only for new views. getSelectedPhotos
 * hands callers the list without that trailing button item.
 */
package com.mivara.homemerchant.adapter;

import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.ArrayListAdapter;
import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.data.PhotoChooseData;
import com.mivara.homemerchant.util.DisplayUtils;

import java.util.ArrayList;

public class RemarkPhotoGridAdapter extends ArrayListAdapter<PhotoChooseData>{

	private LayoutInflater inflater;
	private BaseActivity activity;
	private int itemWidth = 0;
	public String tag = getClass().getSimpleName();
	public static final String ADD_ICON = "add_icon";
	
	public RemarkPhotoGridAdapter(BaseActivity act) {
		this.activity = act;
		inflater = LayoutInflater.from(act);
		// Four cells per row after taking 63dp off the screen width: on a 1080 px screen at
		// density 3, 63dp is 189 px, and (1080 - 189) / 4 = 222.75 is truncated to 222.
		itemWidth = (int)((App.screenWidth - TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 63,
				act.getResources().getDisplayMetrics()))/4.0f);
	}

	@Override
	protected View getItemView(int position, View itemView, ViewGroup parent) {
		final int count = super.getCount();
		final GridViewHolder holder;
		if (itemView == null) {
			itemView = inflater.inflate(R.layout.update_rec_remark_grid_item,
					null);
			holder = new GridViewHolder();
			holder.image = (ImageView) itemView.findViewById(R.id.image);
			itemView.setTag(holder);
		} else {
			holder = (GridViewHolder) itemView.getTag();
		}

		String url;
		// Layout params are only forced when the width came out positive; otherwise the inflated
		// layout's own size stays.
		if( itemWidth > 0 ){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemWidth);
			holder.image.setLayoutParams(params);
		}
		url = getItem(position).getFilePath();
		// The add-button handling applies only when the ADD_ICON item sits at the last position.
		if(position == count -1 && url.equals(ADD_ICON)){
			// the trailing "add" item always shows the add placeholder, whatever the loader reports
			final GridViewHolder currentHolder = holder;
			DisplayUtils.displayImageWidthListener(holder.image, url, itemWidth,
					new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String url,
						View view) {
					currentHolder.image.setImageResource(R.drawable.publish_add_bg);
				}

				@Override
				public void onLoadingFailed(String url,
						View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
					currentHolder.image.setImageResource(R.drawable.publish_add_bg);
				}

				@Override
				public void onLoadingComplete(String url,
						View view, Bitmap loadedImage) {
					currentHolder.image.setImageResource(R.drawable.publish_add_bg);
				}

				@Override
				public void onLoadingCancelled(String url,
						View view) {
					currentHolder.image.setImageResource(R.drawable.publish_add_bg);
				}
			});
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// getCount() includes the add item, so the +1 cancels it: with App.maxRetry 9
					// and three photos plus the button (count 4), 9 - 4 + 1 = 6 more may be
					// picked.
					choosePhoto(activity, App.maxRetry - getCount() + 1, 9, getSelectedPhotos());
				}
			});
			holder.image.setClickable(true);
		}else{
			if (!url.equals(ADD_ICON)) {
				DisplayUtils.displayImageWidthFlag(holder.image,url,itemWidth, true);
				// A view recycled from the add button would otherwise stay clickable and react to
				// taps on an ordinary photo.
				holder.image.setClickable(false);
			}
		}
		
		return itemView;
	}
	
	/**
	 * 返回已选图片，不含末尾的添加按钮项
	 */
	public ArrayList<PhotoChooseData> getSelectedPhotos(){
		// A new list is built so removing the button item below does not shrink the adapter's own
		// data.
		ArrayList<PhotoChooseData> datas = new ArrayList<PhotoChooseData>();
		datas.addAll(getItems());
		// The last item is read by index, so the list needs at least one item when this runs.
		if( datas.get(getCount() - 1).getFilePath().equals(ADD_ICON) ){
			datas.remove(getCount() - 1);
		}
		return datas;
	}


	/**
	 * Caches the ImageView so findViewById runs once per inflated view, not on every bind.
	 */
	private class GridViewHolder {
		public ImageView image;
	}

	/**
	 * Reaching the end of the grid triggers nothing.
	 */
	@Override
	protected void onReachEnd() {
	}
	
}
