/*
 * Read-only holder of a company's profile; every field has only a getter, so its values come from
 * parsing. wwhot nests the application's scale, main service, contact name and mobile.
 */
package com.mivara.homemerchant.data;

/**
 * Profile of the signed-in designer or construction company, with its certification
 * application in wwhot.
 */
public class ConstructionData {
	private String mobile;
	private String logo;
	private String username;
	private String company_name;
	/**
	 * Kept as text like the other counts and amounts here, so callers must parse it before doing
	 * arithmetic.
	 */
	private String order_nums;
	private String intro;
	private String qq;
	private String weixin;
	private String ach_next_month;
	private String insurance_order_number;
	private String special_url;
	private String price_range;
	/**
	 * 1 once the profile has passed review.
	 */
	private int p_status;
	/**
	 * Positive once a payment password is set.
	 */
	private int paypassword;
	/**
	 * Stays null unless the parsed profile includes an application.
	 */
	private Wwhot wwhot;

	public String getMobile() {
		return mobile;
	}

	public String getLogo() {
		return logo;
	}

	public String getUsername() {
		return username;
	}

	public String getCompany_name() {
		return company_name;
	}

	public String getOrder_nums() {
		return order_nums;
	}

	public String getIntro() {
		return intro;
	}

	public String getQq() {
		return qq;
	}

	public String getWeixin() {
		return weixin;
	}

	public String getAch_next_month() {
		return ach_next_month;
	}

	public String getInsurance_order_number() {
		return insurance_order_number;
	}

	public String getSpecial_url() {
		return special_url;
	}

	public String getPrice_range() {
		return price_range;
	}

	public int getP_status() {
		return p_status;
	}

	public int getPaypassword() {
		return paypassword;
	}

	public Wwhot getWwhot() {
		return wwhot;
	}

	/**
	 * 认证申请
	 */
	public static class Wwhot {
		private String scale;
		private String mainservice;
		/**
		 * These are the application's own contact name and mobile, held apart from the outer
		 * profile's fields of the same names.
		 */
		private String username;
		private String mobile;

		public String getScale() {
			return scale;
		}

		public String getMainservice() {
			return mainservice;
		}

		public String getUsername() {
			return username;
		}

		public String getMobile() {
			return mobile;
		}
	}
}
