/*
 * Holds one conversation between two participants, "a" and "b", stored as parallel uid, role id,
 * username and avatar fields. The getWith* methods take the caller's own uid and return the other
 * side's value. The public data list lets the same type hold a page of conversations. Equality
 * rests only on the id field.
 */
package com.mivara.homemerchant.data;

import java.util.ArrayList;

public class ChatData {
	private long timeTag;
	private String avatar_url_a;
	private String avatar_url_b;
	private String id;//主id
	private String is_deleted;
	private String last_message;
	private String newchatmsg;
	private String roleid_a;
	private String roleid_b;
	private String sender_avatar_url;
	private String sender_roleid;
	private String sender_uid;
	private String sender_username;
	private String status;
	private int total_nums;
	private String uid_a;
	private String uid_b;
	private String update_time;
	private String username_a;
	private String username_b;
	
	/**
	 * Public and also exposed through getData/setData. Both reach the same list.
	 */
	public ArrayList<ChatData> data;



	public long getTimeTag() {
		return timeTag;
	}

	public void setTimeTag(long timeTag) {
		this.timeTag = timeTag;
	}

	public String getAvatar_url_a() {
		return avatar_url_a;
	}
	
	/**
	 * When self_uid equals uid_a, the b side is returned; in every other case the a side is. With
	 * uid_a "7" and uid_b "9", self "9" gives avatar_url_a, and self "5", which matches neither,
	 * also gives avatar_url_a. self_uid must be non-null because equals is called on it.
	 */
	public String getWithAvatar_url(String self_uid) {
		if(self_uid.equals(uid_a)){
			return avatar_url_b;
		}else{
			return avatar_url_a;
		}
	}
	
	/**
	 * Same a/b choice as getWithAvatar_url, applied to the uid. Passing uid_a returns uid_b.
	 */
	public String getWithUid(String self_uid) {
		if(self_uid.equals(uid_a)){
			return uid_b;
		}else{
			return uid_a;
		}
	}
	
	/**
	 * Same a/b choice, returning the other side's role id.
	 */
	public String getWithRoleid(String self_uid) {
		if(self_uid.equals(uid_a)){
			return roleid_b;
		}else{
			return roleid_a;
		}
	}
	
	/**
	 * Same a/b choice, returning the other side's username.
	 */
	public String getWithUsername(String self_uid) {
		if(self_uid.equals(uid_a)){
			return username_b;
		}else{
			return username_a;
		}
	}
	
	public void setAvatar_url_a(String avatar_url_a) {
		this.avatar_url_a = avatar_url_a;
	}
	public String getAvatar_url_b() {
		return avatar_url_b;
	}
	public void setAvatar_url_b(String avatar_url_b) {
		this.avatar_url_b = avatar_url_b;
	}
	public ArrayList<ChatData> getData() {
		return data;
	}
	public void setData(ArrayList<ChatData> data) {
		this.data = data;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIs_deleted() {
		return is_deleted;
	}
	public void setIs_deleted(String is_deleted) {
		this.is_deleted = is_deleted;
	}
	public String getLast_message() {
		return last_message;
	}
	public void setLast_message(String last_message) {
		this.last_message = last_message;
	}
	public String getNewchatmsg() {
		return newchatmsg;
	}
	public void setNewchatmsg(String newchatmsg) {
		this.newchatmsg = newchatmsg;
	}
	public String getRoleid_a() {
		return roleid_a;
	}
	public void setRoleid_a(String roleid_a) {
		this.roleid_a = roleid_a;
	}
	public String getRoleid_b() {
		return roleid_b;
	}
	public void setRoleid_b(String roleid_b) {
		this.roleid_b = roleid_b;
	}
	public String getSender_avatar_url() {
		return sender_avatar_url;
	}
	public void setSender_avatar_url(String sender_avatar_url) {
		this.sender_avatar_url = sender_avatar_url;
	}
	public String getSender_roleid() {
		return sender_roleid;
	}
	public void setSender_roleid(String sender_roleid) {
		this.sender_roleid = sender_roleid;
	}
	public String getSender_uid() {
		return sender_uid;
	}
	public void setSender_uid(String sender_uid) {
		this.sender_uid = sender_uid;
	}
	public String getSender_username() {
		return sender_username;
	}
	public void setSender_username(String sender_username) {
		this.sender_username = sender_username;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public int getTotal_nums() {
		return total_nums;
	}
	public void setTotal_nums(int total_nums) {
		this.total_nums = total_nums;
	}
	public String getUid_a() {
		return uid_a;
	}
	public void setUid_a(String uid_a) {
		this.uid_a = uid_a;
	}
	public String getUid_b() {
		return uid_b;
	}
	public void setUid_b(String uid_b) {
		this.uid_b = uid_b;
	}
	public String getUpdate_time() {
		return update_time;
	}
	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
	public String getUsername_a() {
		return username_a;
	}
	public void setUsername_a(String username_a) {
		this.username_a = username_a;
	}
	public String getUsername_b() {
		return username_b;
	}
	public void setUsername_b(String username_b) {
		this.username_b = username_b;
	}

	/**
	 * Compares only id. Two records with the same id but different last_message or update_time are
	 * equal, which is what list contains, indexOf and remove rely on. It expects o to be a
	 * ChatData and id to be non-null.
	 */
	@Override
	public boolean equals(Object o) {
		ChatData chatData = (ChatData)o;
		return id.equals(chatData.getId());
	}
}
