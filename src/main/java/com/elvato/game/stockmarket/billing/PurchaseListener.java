/*
 * Callback receiving a purchase flow's result and, when paid, the Purchase.
 */
package com.elvato.game.stockmarket.billing;

/**
 * Told when a purchase flow has ended, with the purchase if it was paid.
 */
public interface PurchaseListener {
	public void onPurchaseFinished(BillingResult result, Purchase purchase);
}
