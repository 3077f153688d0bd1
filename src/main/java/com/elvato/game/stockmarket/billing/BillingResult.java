/*
 * Carries a store response code and its message; only code 0 counts as success.
 */
package com.elvato.game.stockmarket.billing;

/**
 * Outcome of a store request: a response code (0 means success) and a message.
 */
public class BillingResult {

	int response;
	String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	/**
	 * Any nonzero response, negative included, counts as a failure.
	 */
	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "BillingResult: " + message + " (response " + response + ")";
	}
}
