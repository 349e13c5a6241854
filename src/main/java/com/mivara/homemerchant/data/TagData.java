package com.mivara.homemerchant.data;

/**
 * A tag shown at the head of its trend list.
 */
public class TagData {
	private String title;
	private String description;
	private String interact_num;
	private String views;
	private String cover_img_large;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getInteract_num() {
		return interact_num;
	}

	public String getViews() {
		return views;
	}

	public String getCover_img_large() {
		return cover_img_large;
	}
}
