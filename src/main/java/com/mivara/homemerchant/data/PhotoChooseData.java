/*
 * Describes one item in a photo picker. It is either a photo, known by id and/or file path with a
 * selected flag, or an add-button placeholder marked by isAddBtn.
 */
package com.mivara.homemerchant.data;

import java.io.Serializable;

public class PhotoChooseData implements Serializable {
	/** 
	 * 选择图片数据
	 */
	private static final long serialVersionUID = 3660494145937152061L;
	
	private int photoID;//图片id
	private boolean select;//是否选中
	private String filePath;//图片路径
	private String thumbPath;//缩略图路径
	private boolean isAddBtn;//是否为添加按钮

	/**
	 * Items built from a path alone start selected, while the two-argument form lets the caller
	 * choose.
	 */
	public PhotoChooseData(String filePath) {
		this.filePath = filePath;
		this.select = true;
	}
	
	public PhotoChooseData(String filePath, boolean select) {
		this.filePath = filePath;
		this.select = select;
	}

	/**
	 * A placeholder built this way has no path or id, and select stays false.
	 */
	public PhotoChooseData(boolean isAddBtn) {
		this.isAddBtn = isAddBtn;
	}

	/**
	 * Delegates with select set to false, so items built from an id and paths start unselected.
	 */
	public PhotoChooseData(int photoID, String filePath, String thumbPath) {
        this(photoID,filePath,thumbPath,false);
    }

    public PhotoChooseData(int photoID, String filePath, String thumbPath, boolean select) {
        this.photoID = photoID;
        this.filePath = filePath;
        this.thumbPath = thumbPath;
        this.select = select;
    }

	public PhotoChooseData(int photoID, boolean select) {
		this.photoID = photoID;
		this.select = select;
	}

	/**
	 * Matches on photoID and filePath together and ignores select, thumbPath and isAddBtn, so
	 * selecting an item does not change whether it equals another.
	 */
	@Override
	public boolean equals(Object o) {
		PhotoChooseData data = (PhotoChooseData) o;
	    return this.photoID == data.getPhotoID() && data.getFilePath().equals(this.filePath);
	}

	public String getFilePath() {
		return filePath;
	}

	public int getPhotoID() {
		return photoID;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public boolean isAddBtn() {
		return isAddBtn;
	}

	public boolean isSelect() {
		return select;
	}

	public void setAddBtn(boolean isAddBtn) {
		this.isAddBtn = isAddBtn;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setPhotoID(int photoID) {
		this.photoID = photoID;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	/**
	 * Prints only photoID and select, leaving out both paths.
	 */
	@Override
	public String toString() {
		return "PhotoItem [photoID=" + photoID + ", select=" + select + "]";
	}

	
}
