package com.mivara.homemerchant.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One topic; the same type wraps the topic list in data.
 */
public class TopicData implements Serializable {

	private static final long serialVersionUID = 5246918430751198126L;

	/**
	 * Intent extra key under which a TopicData is passed.
	 */
	public static final String DATA = "topic_data";

	private String id;
	private String title;
	private String open_interact_num;
	private String wap_url;
	private String cover_img;
	private String create_time;

	private ArrayList<TopicData> data;

	/**
	 * Topics are equal when their ids are. The id of this side must be set.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof TopicData && id.equals(((TopicData) o).getId());
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getOpen_interact_num() {
		return open_interact_num;
	}

	public String getWap_url() {
		return wap_url;
	}

	public String getCover_img() {
		return cover_img;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public ArrayList<TopicData> getData() {
		return data;
	}
}
