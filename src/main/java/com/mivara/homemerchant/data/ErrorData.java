package com.mivara.homemerchant.data;

/**
 * Failure body the server sends with a non-2xx answer: {"error":{"message":"..."}}. Only the
 * message is read.
 */
public class ErrorData {

	public Error error;

	public static class Error {
		private String message;

		public String getMessage() {
			return message;
		}
	}
}
