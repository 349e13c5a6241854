package com.mivara.homemerchant.data;

/**
 * One praise on a stream; only the praising user's name is shown.
 */
public class PraiseData {
	private String username;

	public String getUsername() {
		return username;
	}
}
