package com.mivara.homemerchant.data;

/**
 * One chat member as listed in a message page's uinfo.
 */
public class ChatUserInfoData {
	private String uid;
	private String roleid;
	private String avatar_url;

	public String getUid() {
		return uid;
	}

	public String getRoleid() {
		return roleid;
	}

	public String getAvatar_url() {
		return avatar_url;
	}
}
