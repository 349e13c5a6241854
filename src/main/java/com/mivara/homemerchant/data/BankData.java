/*
 * Plain holder of a bank card's fields. Only title, account_number and total_nums have setters,
 * and data is a public array read directly.
 */
package com.mivara.homemerchant.data;

/**
 * One bound bank card; the same type wraps the card list in data with total_nums.
 */
public class BankData {
	private String id;
	private String title;
	private String account_number;
	private String realname;
	private String subbranch;
	/**
	 * A primitive int, so it reads 0 when it has not been set.
	 */
	private int total_nums;

	/**
	 * A public array, not a list, with no getter.
	 */
	public BankData[] data;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAccount_number() {
		return account_number;
	}

	public void setAccount_number(String account_number) {
		this.account_number = account_number;
	}

	public String getRealname() {
		return realname;
	}

	public String getSubbranch() {
		return subbranch;
	}

	public int getTotal_nums() {
		return total_nums;
	}

	public void setTotal_nums(int total_nums) {
		this.total_nums = total_nums;
	}
}
