package com.mivara.homemerchant.data;

import java.util.ArrayList;

/**
 * Generic id/title entry used by the def-* option lists, the filter menus and the page share
 * data; the same type wraps a list in data. uid, username, order_uniqid and position belong to the company order list.
 */
public class DefData {
	private String id;
	private String title;
	private String img;
	private String url;
	private String uid;
	private String username;
	private String order_uniqid;
	private String position;
	private long timeTag;

	private ArrayList<DefData> data;

	public DefData(String title) {
		this.title = title;
	}

	public DefData(String title, String id) {
		this.title = title;
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	public String getUrl() {
		return url;
	}

	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getOrder_uniqid() {
		return order_uniqid;
	}

	public String getPosition() {
		return position;
	}

	public ArrayList<DefData> getData() {
		return data;
	}

	public void setTimeTag(long timeTag) {
		this.timeTag = timeTag;
	}
}
