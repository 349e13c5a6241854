/*
 * Holds two string arrays of progress percentages, one for deployment orders and one for design
 * orders; the getters return the stored array itself.
 */
package com.mivara.homemerchant.data;

public class PercentData {//进度百分比
	/**
	 * 进度百分比
	 */
	private String[] deploy_order;
	private String[] design_order;
	
	public String[] getDeploy_order() {
		return deploy_order;
	}
	public String[] getDesign_order() {
		return design_order;
	}
	public void setDeploy_order(String[] deploy_order) {
		this.deploy_order = deploy_order;
	}
	public void setDesign_order(String[] design_order) {
		this.design_order = design_order;
	}


}
