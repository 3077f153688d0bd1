/*
 * Callbacks through which billing progress moves the ad button's display between initializing,
 * connecting, purchasing, consuming, an error and a result list, plus retry and return hooks.
 */
package com.elvato.game.stockmarket.widgets;

import com.elvato.game.stockmarket.billing.BillingResult;

/**
 * Receives the billing progress from BillingManager and the retry button of AdButton.
 */
public interface AdButtonListener
{
	public void showList(BillingResult result);

	public void showInitializing();

	public void showConnecting();

	public void loadTransactions();

	public void showErrorMessage();

	public boolean retryConnection();

	public void showPurchasing();

	public void showConsuming();

	public void returnToList();
}
