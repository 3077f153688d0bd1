/*
 * Callback receiving the BillingResult of connecting to the store.
 */
package com.elvato.game.stockmarket.billing;

/**
 * Told when the store connection has been set up.
 */
public interface SetupListener {
	public void onSetupFinished(BillingResult result);
}
