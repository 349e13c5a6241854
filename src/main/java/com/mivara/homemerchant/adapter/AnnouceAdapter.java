/*
 * Binds announcement rows for a list adapter. The row layout is inflated only when no recycled
 * view is given, and its three text views are kept in a holder stored as the view's tag. Each bind
 * fills the time view with a relative time built from the item's start time, and the content view
 * with the title.
 */
package com.mivara.homemerchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.ArrayListAdapter;
import com.mivara.homemerchant.data.AnnouceData;
import com.mivara.homemerchant.util.DateTimeUtils;
import com.mivara.homemerchant.util.TextStyleUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AnnouceAdapter extends ArrayListAdapter<AnnouceData> {


	private LayoutInflater inflater;
	private Context context;
	
	public AnnouceAdapter(Context context) {
		this.context=context;
		inflater = LayoutInflater.from(context);
	}

	public AnnouceAdapter(Context context, List<AnnouceData> list) {
		this.context=context;
		inflater = LayoutInflater.from(context);
		addAllItems(list);
	}


	/**
	 * A recycled convertView already carries its holder in the tag, so findViewById runs only once
	 * for each new row.
	 */
	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		AnnouceViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_annouce,null);

			holder = new AnnouceViewHolder();
			holder.detailView = (TextView) convertView.findViewById(R.id.annouce_detail);
			holder.timeView = (TextView) convertView.findViewById(R.id.annouce_time);
			holder.contentView = (TextView) convertView.findViewById(R.id.annouce_content);
			convertView.setTag(holder);
		} else {
			holder = (AnnouceViewHolder) convertView.getTag();
		}

		AnnouceData data = getItem(position);

		// The alternate font is applied again on every bind, recycled views included, because this
		// method has no path for new views only.
		TextStyleUtils.applyAltFont(new TextView[]{holder.detailView,holder.timeView,holder.contentView});
		// The start time must match this pattern from its first character. If parsing fails, the
		// time view is cleared in this bind.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		Date createTime = null;
		try {
			createTime = sdf.parse(data.getStart_time());

			// The parsed date and the context go to DateTimeUtils.formatRelative, and its string
			// becomes the visible time.
			String startTime = DateTimeUtils.formatRelative(createTime,context);
			holder.timeView.setText(startTime);

		} catch (ParseException e) {
			e.printStackTrace();
			holder.timeView.setText("");
		}
		holder.contentView.setText(data.getTitle());



		return convertView;
	}

	@Override
	protected void onReachEnd() {

	}


	/**
	 * Holds the three text views found when a row is first inflated, so later binds can reuse
	 * them.
	 */
	private class AnnouceViewHolder {
		/**
		 * 详情
		 */
		public TextView detailView;
		/**
		 * 时间
		 */
		public TextView timeView;
		/**
		 * 标题
		 */
		public TextView contentView;

	}


}
