/*
 * Read-only holder of the mobile, uid and roleid from a sign-in; all three are text.
 */
package com.mivara.homemerchant.data;

/**
 * Account returned by a sign-in.
 */
public class LoginUserData {
	private String mobile;
	private String uid;
	private String roleid;

	public String getMobile() {
		return mobile;
	}

	public String getUid() {
		return uid;
	}

	public String getRoleid() {
		return roleid;
	}
}
