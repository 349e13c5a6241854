package com.mivara.homemerchant.data;

import java.util.ArrayList;

/**
 * Choices offered on the certification form: company sizes and main services.
 */
public class CertifyOptionsData {
	private ArrayList<String> size;
	private ArrayList<String> business;

	public ArrayList<String> getSize() {
		return size;
	}

	public ArrayList<String> getBusiness() {
		return business;
	}
}
