package com.mivara.homemerchant.data;

import java.io.Serializable;
import java.util.Objects;

/**
 * A contact to chat with or to notify. When a message is forwarded, the same object also carries
 * the forwarded title, its link type (3 location, 100 image) and thumbnail.
 */
public class SelectContactData implements Serializable {

	private static final long serialVersionUID = -6020134950413557322L;

	private String uid;
	private String role_id;
	private String role_type;
	private String username;
	private String logo;
	private String title;
	private int type;
	private String thumUrl;
	private boolean select;

	public SelectContactData(String title, String logo, String username, String role_id, int type, String thumUrl) {
		this.title = title;
		this.logo = logo;
		this.username = username;
		this.role_id = role_id;
		this.type = type;
		this.thumUrl = thumUrl;
	}

	/**
	 * Contacts are equal when uid and role_id both match. The uid of this side must be set.
	 */
	@Override
	public boolean equals(Object o) {
		SelectContactData contact = (SelectContactData) o;
		return uid.equals(contact.getUid()) && Objects.equals(role_id, contact.getRole_id());
	}

	@Override
	public int hashCode() {
		return Objects.hash(uid, role_id);
	}

	public String getUid() {
		return uid;
	}

	public String getRole_id() {
		return role_id;
	}

	public void setRole_id(String role_id) {
		this.role_id = role_id;
	}

	public String getRole_type() {
		return role_type;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getThumUrl() {
		return thumUrl;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public void toggle() {
		select = !select;
	}
}
