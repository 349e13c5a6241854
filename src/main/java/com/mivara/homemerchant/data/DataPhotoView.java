/*
 * Carries what a full-size image viewer needs: a list of image URL strings, the index to start at,
 * and owner, album, order, subject and user details. Flags control hiding and whether a bottom
 * area is shown. getPosition and setPosition override DataBase and use this class's own position
 * field. The DataPhotoView_DATA string is also returned by a static getter.
 */
package com.mivara.homemerchant.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 查看大图
 */
public class DataPhotoView extends DataBase implements Serializable{

	private String owner_uid;
	private String owner_role_id;
	private String avatar_url;
	private String  orderid;
	private String  subject;
	private String userUid;
	private String albumId;
	/**
	 * Id of the shown resource, e.g. a stream id; when empty the album id is used instead.
	 */
	private String id;

	/**
	 * Public with no accessors, so callers read and write them directly.
	 */
	public String content;
	public String username;
	public static final String ALBUM_TAG = "album";

	private boolean isHide;

	private boolean isShowBottom;



	/**
	 * 图片地址在数据index位置
	 */
	private int position = 0;
	/**
	 * position indexes into this list. Nothing here checks that the index is within the list's
	 * size.
	 */
	private ArrayList<String> imageLists;

	/**
	 * Reads this class's own position field, not anything kept in DataBase.
	 */
	@Override
	public int getPosition() {
		return position;
	}

	public boolean isShowBottom() {
		return isShowBottom;
	}

	public void setIsShowBottom(boolean isShowBottom) {
		this.isShowBottom = isShowBottom;
	}

	/**
	 * Writes only the local field. Any negative value or value past the list end is stored as
	 * given.
	 */
	@Override
	public void setPosition(int position) {
		this.position = position;
	}



	public ArrayList<String> getImageLists() {
		return imageLists;
	}

	public boolean isHide() {
		return isHide;
	}

	public void setImageLists(ArrayList<String> imageLists) {
		this.imageLists = imageLists;
	}

	public void setIsHide(boolean isHide) {
		this.isHide = isHide;
	}


	public String getOwner_uid() {
		return owner_uid;
	}

	public String getOwner_role_id() {
		return owner_role_id;
	}

	public void setOwner_uid(String owner_uid) {
		this.owner_uid = owner_uid;
	}

	public void setOwner_role_id(String owner_role_id) {
		this.owner_role_id = owner_role_id;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * Static, so the key can be read without an instance. It returns the same constant declared
	 * below.
	 */
	public static  String getDataPhotoView_DATA(){
		return DataPhotoView_DATA;
	}

	public String getUserUid() {
		return userUid;
	}

	public void setUserUid(String userUid) {
		this.userUid = userUid;
	}

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public static final String DataPhotoView_DATA = "DataPhotoViewDatas";

	private static final long serialVersionUID = -3065696560103098153L;
}
