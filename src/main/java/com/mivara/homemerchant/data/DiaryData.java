/*
 * Holds one diary entry as strings only. It has setters and no getters, so the parser fills it
 * field by field and nothing in this class reads the values back.
 */
package com.mivara.homemerchant.data;

/**
 * One diary entry, filled field by field from the parsed list.
 */
public class DiaryData {
	private String add_time;
	private String content;
	private String id;
	private String image_url;
	/**
	 * A text flag, not a boolean.
	 */
	private String is_deleted;
	/**
	 * The owner pair is stored apart from the role_id and uid pair, so the entry keeps two
	 * separate identities.
	 */
	private String owner_role_id;
	private String owner_uid;
	private String role_id;
	private String uid;
	private String uniform_loc;

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public void setIs_deleted(String is_deleted) {
		this.is_deleted = is_deleted;
	}

	public void setOwner_role_id(String owner_role_id) {
		this.owner_role_id = owner_role_id;
	}

	public void setOwner_uid(String owner_uid) {
		this.owner_uid = owner_uid;
	}

	public void setRole_id(String role_id) {
		this.role_id = role_id;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUniform_loc(String uniform_loc) {
		this.uniform_loc = uniform_loc;
	}
}
