/*
 * Callback receiving the store's result and the Inventory it returned.
 */
package com.elvato.game.stockmarket.billing;

/**
 * Told when the store has answered an inventory query.
 */
public interface InventoryListener {
	public void onQueryInventoryFinished(BillingResult result, Inventory inventory);
}
