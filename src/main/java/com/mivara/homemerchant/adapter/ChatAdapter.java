package com.mivara.homemerchant.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.ArrayListAdapter;
import com.mivara.homemerchant.data.ChatData;
import com.mivara.homemerchant.util.AppUtil;
import com.mivara.homemerchant.util.DateTimeUtils;
import com.mivara.homemerchant.util.DisplayUtils;
import com.mivara.homemerchant.util.ImageHelper;
import com.mivara.homemerchant.util.TextStyleUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Conversation list adapter. Each row shows the sender, role, last update time and a preview of
 * the last message.
 */
public class ChatAdapter extends ArrayListAdapter<ChatData> {


	private LayoutInflater inflater;
	private Context context;
	
	public ChatAdapter(Context context) {
		this.context=context;
		inflater = LayoutInflater.from(context);
	}

	public ChatAdapter(Context context, List<ChatData> list) {
		this.context=context;
		inflater = LayoutInflater.from(context);
		addAllItems(list);
	}


	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		ChatViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_chat,null);

			holder = new ChatViewHolder();
			holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
			holder.dotView = (ImageView) convertView.findViewById(R.id.dot);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.typeView = (TextView) convertView.findViewById(R.id.type);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.contentView = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ChatViewHolder) convertView.getTag();
		}

		ChatData data = getItem(position);

		TextStyleUtils.applyAltFont(new TextView[]{holder.nameView,holder.typeView,holder.timeView,holder.contentView});

		// Any value other than "0" shows the unread dot.
		if (data.getNewchatmsg().equals("0")){//没有新消息时隐藏红点
			holder.dotView.setVisibility(View.GONE);
		}else{
			holder.dotView.setVisibility(View.VISIBLE);
		}

		DisplayUtils.displayImageByType(holder.iconView,data.getSender_avatar_url(),data.getSender_roleid());

		holder.nameView.setText(data.getSender_username());

        DisplayUtils.setRoleName(holder.typeView,data.getSender_roleid());

		// Same timestamp pattern as announcements. If parsing fails, the time view is not updated
		// in this bind.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		Date createTime = null;
		try {
			createTime = sdf.parse(data.getUpdate_time());

			String startTime = DateTimeUtils.formatRelative(createTime,context);
			holder.timeView.setText(startTime);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Preview priority: any image in the message shows the image placeholder. Failing that,
		// app links are labelled by kind; otherwise the raw text is shown.
		int num=ImageHelper.countImages(data.getLast_message()) ;
		if (num>0){
			holder.contentView.setText("[图片]");
		}else{
			if (AppUtil.isDeyiLink(data.getLast_message())){
				String[] mReceiveLinkArr = AppUtil.parseChatLink(data.getLast_message());
				// The parsed link needs at least four entries. An empty index 3 means a plain
				// link, "3" a location share, and any other value an in-app share.
				if (!TextUtils.isEmpty(mReceiveLinkArr[3])) {
					if (mReceiveLinkArr[3].equals("3")) { //位置分享
						holder.contentView.setText("[位置分享]");
					} else { //站内链接
						holder.contentView.setText("[站内分享]");
					}
				} else{
					holder.contentView.setText("[链接分享]");
				}

			}else{
				holder.contentView.setText(data.getLast_message());
			}

		}

		return convertView;
	}

	@Override
	protected void onReachEnd() {

	}


	private class ChatViewHolder {
		/**
		 * 图标
		 */
		public ImageView iconView;
		/**
		 * 角标
		 */
		public ImageView dotView;
		/**
		 * 名称
		 */
		public TextView nameView;
		/**
		 * 类型
		 */
		public TextView typeView;
		/**
		 * 时间
		 */
		public TextView timeView;
		/**
		 * 内容
		 */
		public TextView contentView;

	}


}
