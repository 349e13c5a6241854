/*
 * Describes the latest notice of one kind, with its title, time and count, and holds the kind
 * itself in belongTo. The kind constants and the urls list are shared static data.
 */
package com.mivara.homemerchant.data;

import java.io.Serializable;

public class Notice implements Serializable {
	/**
	 * 最新消息通知数据
	 */

	private static final long serialVersionUID = -5410698088550763422L;
	/**
	 * The kind values 0 to 3 match the positions of the four entries in urls.
	 */
	public static final int NOTICE_ANNOUCE_VALUE = 0;
	public static final int NOTICE_BILL_VALUE = 1;
	public static final int NOTICE_CHAT_VALUE = 2;
	public static final int NOTICE_NOTIFY_VALUE = 3;

	public static final String[] urls = {
			"https://merchant.example/apiv1/announce/checknew",
			"https://merchant.example/apiv1/notify/companychecknew",
			"https://merchant.example/apiv1/chat/checknew",
			"https://merchant.example/apiv1/notify/checknew" };

	/**
	 * Compares belongTo alone, so notices of one kind with different titles or counts are equal.
	 */
	@Override
	public boolean equals(Object o) {

		return this.belongTo == ((Notice) o).getBelongTo();
	}

	public Notice() {

	}

	private String title;
	private String new_time;
	private int total_num;
	/**
	 * Starts at -1, outside 0 to 3, so a new notice matches no kind constant until one is set.
	 */
	private int belongTo = -1;

	public int getBelongTo() {
		return belongTo;
	}

	public String getNew_time() {
		return new_time;
	}

	public String getTitle() {
		return title;
	}

	public int getTotal_num() {
		return total_num;
	}

	public void setBelongTo(int belongTo) {
		this.belongTo = belongTo;
	}

	public void setNew_time(String new_time) {
		this.new_time = new_time;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTotal_num(int total_num) {
		this.total_num = total_num;
	}

	/**
	 * Copies every field from the given notice, so changing the copy leaves the source untouched.
	 */
	public Notice(Notice notice) {
		this.total_num = notice.total_num;
		this.title = notice.title;
		this.new_time = notice.new_time;
		this.belongTo = notice.belongTo;

	}

}
