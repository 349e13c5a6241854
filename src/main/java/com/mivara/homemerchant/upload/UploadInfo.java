/*
 * State record for one item being published: status, target type, text, creation time, local image
 * path, the uploaded URL and an extra title. The four constructors fill different subsets. type
 * and url are only ever set through setters. The int fields default to 0 where a constructor skips
 * them.
 */
package com.mivara.homemerchant.upload;

/**
 * 更新状态数据
 *
 */
public class UploadInfo {
	private int status; //当前发布状态
	private int type; //发送对象类型
	private String content;//发送内容
	/**
	 * Boxed Long, so it may be null. Unboxing it to a long in a caller would then throw.
	 */
	private Long createTime; //创建时间
	private String path; //发送图片路径
	/**
	 * Empty until setUrl is called. No constructor sets it.
	 */
	private String url; //发送图片上传服务器后的 url
	private String title; //发送辅助说明数据

	public UploadInfo(int status, String content, Long createTime, String path) {
		this.status = status;
		this.content = content;
		this.createTime = createTime;
		this.path = path;
	}

	/**
	 * Leaves status at 0 and title null.
	 */
	public UploadInfo(String content, Long createTime, String path) {
		this.content = content;
		this.createTime = createTime;
		this.path = path;
	}

	/**
	 * Every field starts empty: null objects and 0 for status and type.
	 */
	public UploadInfo() {
	}

	public UploadInfo(String title, int status, String content, Long createTime, String path) {
		this.title = title;
		this.status = status;
		this.content = content;
		this.createTime = createTime;
		this.path = path;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getPath() {
		return path;
	}

	public int getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTitle(String title) {
		this.title = title;
	}


	public void setContent(String content) {
		this.content = content;
	}
}
