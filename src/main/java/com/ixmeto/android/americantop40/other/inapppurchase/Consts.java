package com.ixmeto.android.americantop40.other.inapppurchase;

/**
 * Answers and purchase states of the store's (billing v2) protocol.
 */
public class Consts {

	/**
	 * What the store answers to a request.
	 */
	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_BILLING_UNAVAILABLE
	}

	/**
	 * State of a purchase reported by the store.
	 */
	public enum PurchaseState {
		PURCHASED
	}
}
