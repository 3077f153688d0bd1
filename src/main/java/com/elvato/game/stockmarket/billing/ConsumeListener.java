/*
 * Callback interface receiving a consumed purchase together with its store result.
 */
package com.elvato.game.stockmarket.billing;

/**
 * Told when a purchase has been consumed.
 */
public interface ConsumeListener {
	public void onConsumeFinished(Purchase purchase, BillingResult result);
}
