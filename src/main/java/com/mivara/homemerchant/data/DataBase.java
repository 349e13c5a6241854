package com.mivara.homemerchant.data;

/**
 * Base of the photo-view records: the index of the shown picture in its list.
 */
public class DataBase {

	private int position;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
