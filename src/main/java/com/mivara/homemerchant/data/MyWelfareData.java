/*
 * Carries the fields of one record, such as title, prices, time window, contact and link, as a
 * plain mutable bean. Every field is set and read back unchanged, with no validation, formatting
 * or equality rules, and unlike FundData and Notice it is not Serializable.
 */
package com.mivara.homemerchant.data;

public class MyWelfareData {
	private String cover_img;// 连接图片地址
	private String desc_content;
	/**
	 * Start, end, release and usable times are strings; nothing here parses them or checks that
	 * end_time comes after start_time.
	 */
	private String end_time;
	private String groupon_id;
	private String id;
	/**
	 * max_nums is a string, not an int, so a caller must parse it before doing any arithmetic.
	 */
	private String max_nums;
	private String mobile;
	/**
	 * orig_price and price are both text, and this class computes no difference between them.
	 */
	private String orig_price;
	private String price;//"价格",
	private String release_time;//"发行时间";
	private String rights;//"特权",
	private String roleid;//"用户角色",
	private String start_time;//开始时间",
	private String title;//"标题"
	/**
	 * type is the only numeric field, so an unset value reads as 0 rather than null.
	 */
	private int type;//类型
	private String uid;
	private String url_address;//"连接地址",
	private String usable_time;
	private String username;//公司/装修公司名
	/**
	 * Getters return the stored reference as it is, so any field that was never set comes back
	 * null.
	 */
	public String getCover_img() {
		return cover_img;
	}
	public String getDesc_content() {
		return desc_content;
	}
	public String getEnd_time() {
		return end_time;
	}
	public String getGroupon_id() {
		return groupon_id;
	}
	public String getId() {
		return id;
	}
	public String getMax_nums() {
		return max_nums;
	}
	public String getMobile() {
		return mobile;
	}
	public String getOrig_price() {
		return orig_price;
	}
	public String getPrice() {
		return price;
	}
	public String getRelease_time() {
		return release_time;
	}
	public String getRights() {
		return rights;
	}
	public String getRoleid() {
		return roleid;
	}
	public String getStart_time() {
		return start_time;
	}
	public String getTitle() {
		return title;
	}
	public int getType() {
		return type;
	}
	public String getUid() {
		return uid;
	}
	public String getUrl_address() {
		return url_address;
	}
	public String getUsable_time() {
		return usable_time;
	}
	public String getUsername() {
		return username;
	}
	/**
	 * Setters accept any value, including null, and overwrite it without checks.
	 */
	public void setCover_img(String cover_img) {
		this.cover_img = cover_img;
	}
	public void setDesc_content(String desc_content) {
		this.desc_content = desc_content;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	public void setGroupon_id(String groupon_id) {
		this.groupon_id = groupon_id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setMax_nums(String max_nums) {
		this.max_nums = max_nums;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setOrig_price(String orig_price) {
		this.orig_price = orig_price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setRelease_time(String release_time) {
		this.release_time = release_time;
	}
	public void setRights(String rights) {
		this.rights = rights;
	}
	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setUrl_address(String url_address) {
		this.url_address = url_address;
	}
	public void setUsable_time(String usable_time) {
		this.usable_time = usable_time;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	
}
