package com.mivara.homemerchant.data;

/**
 * One progress stage of a design or construction order; the same type wraps the stage list in
 * data with total_nums. title is what is sent back to the server, dealTitle (also from the server) what is shown.
 */
public class ProgressData {
	private String title;
	private String dealTitle;
	private int total_nums;

	private ProgressData[] data;

	public String getTitle() {
		return title;
	}

	public String getDealTitle() {
		return dealTitle;
	}

	public int getTotal_nums() {
		return total_nums;
	}

	public ProgressData[] getData() {
		return data;
	}
}
