/*
 * Holds one project row that pairs a design order with a deployment order, each with its own id,
 * price, creation time and progress, plus ref_order_id. All values are strings that are stored and
 * returned as given, with no parsing, equality or serialization support.
 */
package com.mivara.homemerchant.data;

public class OrderData {//项目列表内容
	/**
	 * 订单数据
	 */
	private String deploy_create_time;
	/**
	 * The deploy_ and design_ fields form two parallel groups, and nothing here requires both to
	 * be filled, so either group may stay null.
	 */
	private String deploy_order_id;
	private String deploy_order_price;
	private String deploy_progress;
	private String design_create_time;
	private String design_order_id;
	private String design_order_price;
	private String design_progress;
	/**
	 * ref_order_id is independent of both order ids, and the class does not check it against
	 * either one.
	 */
	private String ref_order_id;
	
	public String getDeploy_create_time() {
		return deploy_create_time;
	}
	public String getDeploy_order_id() {
		return deploy_order_id;
	}
	public String getDeploy_order_price() {
		return deploy_order_price;
	}
	public String getDeploy_progress() {
		return deploy_progress;
	}
	public String getDesign_create_time() {
		return design_create_time;
	}
	public String getDesign_order_id() {
		return design_order_id;
	}
	public String getDesign_order_price() {
		return design_order_price;
	}
	public String getDesign_progress() {
		return design_progress;
	}
	public String getRef_order_id() {
		return ref_order_id;
	}
	/**
	 * Setters overwrite the stored value without checks, including null.
	 */
	public void setDeploy_create_time(String deploy_create_time) {
		this.deploy_create_time = deploy_create_time;
	}
	public void setDeploy_order_id(String deploy_order_id) {
		this.deploy_order_id = deploy_order_id;
	}
	public void setDeploy_order_price(String deploy_order_price) {
		this.deploy_order_price = deploy_order_price;
	}
	public void setDeploy_progress(String deploy_progress) {
		this.deploy_progress = deploy_progress;
	}
	public void setDesign_create_time(String design_create_time) {
		this.design_create_time = design_create_time;
	}
	public void setDesign_order_id(String design_order_id) {
		this.design_order_id = design_order_id;
	}
	public void setDesign_order_price(String design_order_price) {
		this.design_order_price = design_order_price;
	}
	public void setDesign_progress(String design_progress) {
		this.design_progress = design_progress;
	}
	public void setRef_order_id(String ref_order_id) {
		this.ref_order_id = ref_order_id;
	}
	
	

}
