package com.mivara.homemerchant.data;

import java.util.ArrayList;

/**
 * One notification; the same type wraps a page of notifications in data with total_nums.
 * fromwhere holds the id of the stream the notification is about.
 */
public class NotifyData {
	private String id;
	private String title;
	private String fromwhere;
	private String is_read;
	private String send_time;
	private String to_roleid;
	/**
	 * The first entry is the image shown with the notification.
	 */
	private String[] content;
	private int total_nums;
	private long timeTag;

	public ArrayList<NotifyData> data;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getFromwhere() {
		return fromwhere;
	}

	public String getIs_read() {
		return is_read;
	}

	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}

	public String getSend_time() {
		return send_time;
	}

	public String getTo_roleid() {
		return to_roleid;
	}

	public String[] getContent() {
		return content;
	}

	public int getTotal_nums() {
		return total_nums;
	}

	public ArrayList<NotifyData> getData() {
		return data;
	}

	public void setData(ArrayList<NotifyData> data) {
		this.data = data;
	}

	public long getTimeTag() {
		return timeTag;
	}

	public void setTimeTag(long timeTag) {
		this.timeTag = timeTag;
	}
}
