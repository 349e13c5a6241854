/*
 * Serializable bundle of photo-picking state: three PhotoChooseData lists, a current position, a
 * hide flag, a refresh flag, a photo limit and an all-images flag. It is plain state with no logic
 * beyond parsing a position given as text. The two constants are string keys.
 */
package com.mivara.homemerchant.data;

import java.io.Serializable;
import java.util.ArrayList;

public class DataPhoto implements Serializable {

    public static final String PHOTO_DATAS = "DataPhotoDatas";
    public static final String PHOTO_BUNDLE = "DataPhotoBundle";
    private ArrayList<PhotoChooseData> photoLists;
    private ArrayList<PhotoChooseData> selectImg;
    private ArrayList<PhotoChooseData> imageLists;
    private int position = 0;
    private boolean isHide;
    private boolean needFresh = false;
    /**
     * Defaults to one photo until setMaxPhotoNum changes it.
     */
    private int maxPhotoNum = 1;
    /**
     * Public and also reachable through isNeedAllImg/setNeedAllImg. Both touch the same field.
     */
    public boolean isNeedAllImg;

    public boolean isNeedAllImg() {
        return isNeedAllImg;
    }

    public void setNeedAllImg(boolean needAllImg) {
        isNeedAllImg = needAllImg;
    }

    public ArrayList<PhotoChooseData> getImageLists() {
        return imageLists;
    }
    public int getMaxPhotoNum() {
        return maxPhotoNum;
    }
    public ArrayList<PhotoChooseData> getPhotoLists() {
        return photoLists;
    }
    public int getPosition() {
        return position;
    }
    public ArrayList<PhotoChooseData> getSelectImg() {
        return selectImg;
    }
    public boolean isHide() {
        return isHide;
    }
    public boolean isNeedFresh() {
        return needFresh;
    }
    public void setImageLists(ArrayList<PhotoChooseData> imageLists) {
        this.imageLists = imageLists;
    }
    public void setIsHide(boolean isHide) {
        this.isHide = isHide;
    }
    public void setMaxPhotoNum(int maxPhotoNum) {
        this.maxPhotoNum = maxPhotoNum;
    }
    public void setNeedFresh(boolean needFresh) {
        this.needFresh = needFresh;
    }
    public void setPhotoLists(ArrayList<PhotoChooseData> photoLists) {
        this.photoLists = photoLists;
    }
    public void setPosition(int position) {
        this.position = position;
    }
    /**
     * Parses with Integer.valueOf, so "3" sets 3, while null or non-numeric text such as "3a"
     * throws NumberFormatException and leaves position unchanged.
     */
    public void setPosition(String position) {
        this.position = Integer.valueOf(position);
    }
    public void setSelectImg(ArrayList<PhotoChooseData> selectImg) {
        this.selectImg = selectImg;
    }
    private static final long serialVersionUID = -5967987507202674069L;
}
