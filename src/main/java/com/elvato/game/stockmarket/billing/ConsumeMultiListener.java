/*
 * Callback for a batch consume, receiving the purchases and their results as two lists.
 */
package com.elvato.game.stockmarket.billing;

import java.util.List;

/**
 * Told when a list of purchases has been consumed, with one result per purchase.
 */
public interface ConsumeMultiListener {
	public void onConsumeMultiFinished(List<Purchase> purchases, List<BillingResult> results);
}
