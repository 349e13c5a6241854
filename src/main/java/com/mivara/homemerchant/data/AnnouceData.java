/*
 * Holds one announcement parsed from the server, and its data list lets the same type carry a
 * whole page. Only is_read, data and timeTag can be changed after parsing; the other fields have
 * getters only.
 */
package com.mivara.homemerchant.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One announcement; the same type wraps a page of announcements in data.
 */
public class AnnouceData implements Serializable {

	/**
	 * The class is Serializable, so a fixed serialVersionUID keeps stored or passed instances
	 * readable for as long as it stays the same.
	 */
	private static final long serialVersionUID = 3180467125598364710L;

	private String id;
	private String title;
	private String content;
	private String start_time;
	private String create_time;
	private String cover_img;
	private String link;
	private String jump_url;
	/**
	 * A text flag rather than a boolean, and the only announcement field that has a setter.
	 */
	private String is_read;
	private long timeTag;

	/**
	 * Public, so it can be read either directly or through getData.
	 */
	public ArrayList<AnnouceData> data;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getStart_time() {
		return start_time;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getCover_img() {
		return cover_img;
	}

	public String getLink() {
		return link;
	}

	public String getJump_url() {
		return jump_url;
	}

	public String getIs_read() {
		return is_read;
	}

	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}

	public ArrayList<AnnouceData> getData() {
		return data;
	}

	public void setData(ArrayList<AnnouceData> data) {
		this.data = data;
	}

	public long getTimeTag() {
		return timeTag;
	}

	public void setTimeTag(long timeTag) {
		this.timeTag = timeTag;
	}
}
