package com.mivara.homemerchant.data;

/**
 * Account balance and income total; both amounts are text.
 */
public class IncomeData {
	private String balance;
	private String in_amount;

	public String getBalance() {
		return balance;
	}

	public String getIn_amount() {
		return in_amount;
	}
}
