package com.mivara.homemerchant.data;

import java.util.ArrayList;

/**
 * One comment on a stream; the same type wraps a comment page in data with total_nums. isLast
 * marks the "show more" row of a comment list.
 */
public class CommentData {
	private String id;
	private String uid;
	private String roleid;
	private String username;
	private String content;
	private String create_time;
	private String reply_to_uid;
	private String reply_to_roleid;
	private String reply_to_username;
	private int total_nums;
	private boolean isLast;

	/**
	 * Read and written directly.
	 */
	public String union_id;
	public String reply_to_unionid;

	private ArrayList<CommentData> data;

	/**
	 * Comments are equal when their ids are, so a probe with id "-1" finds the placeholder row.
	 * The id of this side must be set.
	 */
	@Override
	public boolean equals(Object o) {
		return id.equals(((CommentData) o).getId());
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public String getRoleid() {
		return roleid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getReply_to_uid() {
		return reply_to_uid;
	}

	public String getReply_to_roleid() {
		return reply_to_roleid;
	}

	public String getReply_to_username() {
		return reply_to_username;
	}

	public int getTotal_nums() {
		return total_nums;
	}

	public boolean getIsLast() {
		return isLast;
	}

	public ArrayList<CommentData> getData() {
		return data;
	}
}
