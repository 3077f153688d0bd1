/*
 * Runs in-app billing for transaction packs. connect builds the helper and starts setup;
 * onSetupFinished then calls queryInventory, and onQueryInventoryFinished consumes any owned packs
 * before storing the inventory. purchase launches the purchase flow, onPurchaseFinished consumes a
 * recognised pack, and the consume callbacks post a message to the game thread with what = 3 and
 * arg1 set to the pack's count. The state and error fields change at each step so callers can poll
 * progress, and the listener is told which screen to show. connect must run before purchase,
 * handleActivityResult or queryInventory, which use the helper it creates, and setCallback before
 * purchase, whose result paths call the listener without a null check.
 */
package com.elvato.game.stockmarket.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.elvato.game.stockmarket.engine.GameThread;
import com.elvato.game.stockmarket.widgets.AdButtonListener;

import java.util.LinkedList;
import java.util.List;

public class BillingManager implements SetupListener, InventoryListener, PurchaseListener, ConsumeListener, ConsumeMultiListener {

	/**
	 * Shares its index with PRODUCT_LABELS. getProductLabel, purchase, queryInventory and the
	 * inventory check all treat this list as the set of known packs.
	 */
	public final static String[] PRODUCT_IDS = {"transaction_25", "transaction_60", "transaction_200"};
	private final static String[] PRODUCT_LABELS = {"25 Transactions", "60 Transactions", "200 Transactions"};
	private Activity activity;
	private GameThread gameHandler;
	private Inventory inventory = null;
	private BillingHelper billingHelper;
	private ConnectionState state = ConnectionState.UNINITIALIZED;
	private ErrorCode error = ErrorCode.NO_ERROR;
	private AdButtonListener callback;
	/**
	 * Notifies the listener to load transactions. The interim RETRIEVING_INVENTORY state is
	 * replaced by INVENTORY_RETRIEVED before returning, so getState called after this returns only
	 * the latter.
	 */
	private void applyInventory(Inventory inventory) {
		state = ConnectionState.RETRIEVING_INVENTORY;
		error = ErrorCode.NO_ERROR;

		this.inventory = inventory;

		if(callback != null) {
			callback.loadTransactions();
		}

		state = ConnectionState.INVENTORY_RETRIEVED;
		error = ErrorCode.NO_ERROR;
	}
	/**
	 * Matches the id by linear search and returns the label at the same index, so "transaction_60"
	 * at index 1 gives "60 Transactions". A null or unknown id gives null.
	 */
	public static String getProductLabel(String productId) {
		if(productId != null) {
			for(int i = 0; i < PRODUCT_IDS.length; i++) {
				if(productId.equals(PRODUCT_IDS[i])) {
					return PRODUCT_LABELS[i];
				}
			}

			return null;
		} else {
			return null;
		}
	}
	/**
	 * Joins the four helper results in a fixed order into the key that connect passes to
	 * BillingHelper, so reordering the concatenation changes the key.
	 */
	private static String buildPublicKey() {
		String key = reverseInterleave()+interleaveChars()+concatParts()+interleaveThree();
		return key;
	}
	/**
	 * Walks both arrays from the last index down, taking one char from part1 and then one from
	 * part2, so the two arrays must be the same length.
	 */
	private static String reverseInterleave() {
		char[] part1 = {};
		char[] part2 = {};
		char[] bothParts = new char[part1.length+part2.length];
		int partOffset = 0;
		for(int i = part1.length-1; i >= 0; i--) {
			bothParts[partOffset++] = part1[i];
			bothParts[partOffset++] = part2[i];
		}
		return new String(bothParts);
	}
	/**
	 * For each char of part2, takes two chars from part1 and then that char, so part1 must be
	 * exactly twice as long as part2.
	 */
	private static String interleaveChars() {
		char[] part1 = {};
		char[] part2 = {};
		char[] bothParts = new char[part1.length+part2.length];
		int partOffset = 0;
		int i = 0;
		int j = 0;
		for(i=0; i<part2.length; i++) {
			bothParts[partOffset++] = part1[j++];
			bothParts[partOffset++] = part1[j++];
			bothParts[partOffset++] = part2[i];
		}
		return new String(bothParts);
	}
	private static String concatParts() {
		char[] part1 = {};
		char[] part2 = {};
		char[] part3 = {};
		char[] part4 = {};
		return ""+ new String(part1)+ new String(part2)+""+ new String(part3) + "" +new String(part4);
	}
	/**
	 * For each index, takes part2, then part3, then part1, so the three arrays must be the same
	 * length.
	 */
	private static String interleaveThree() {
		char[] part1 = {};
		char[] part2 = {};
		char[] part3 = {};
		char[] bothParts = new char[part1.length+part2.length+part3.length];
		int partOffset = 0;
		for(int i=0; i<part2.length; i++) {
			bothParts[partOffset++] = part2[i];
			bothParts[partOffset++] = part3[i];
			bothParts[partOffset++] = part1[i];
		}
		return ""+new String(bothParts);
	}
	/**
	 * Stores only the activity. The helper, game thread and listener stay null until connect,
	 * setGameHandler and setCallback set them.
	 */
	public BillingManager(Activity activity) {
		this.activity = activity;
		this.gameHandler = null;
		this.billingHelper = null;
		this.callback = null;
	}
	public ConnectionState getState() {
		return state;
	}
	@Override
	public void onSetupFinished(BillingResult result) {
		// On failure, state returns to UNINITIALIZED so that a later connect can retry. On
		// success, state must be CONNECTED_WITH_PLAY_STORE_APP before queryInventory runs, because
		// queryInventory does nothing in any other state.
		if(!result.isSuccess()) {
			// Oh noes, there was a problem.
			state = ConnectionState.UNINITIALIZED;
			error = ErrorCode.UNABLE_TO_CONNECT_WITH_PLAY_STORE_APP;

			if(callback != null) {
				callback.showErrorMessage();
			}

			Log.e("Stock Market Game", "Problem setting up In-app Billing: " + result);
			return;
		} else {
			// Hooray, IAB is fully set up!
			state = ConnectionState.CONNECTED_WITH_PLAY_STORE_APP;
			error = ErrorCode.NO_ERROR;
			queryInventory();
		}
	}
	@Override
	public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
		if(!result.isFailure()) {
			state = ConnectionState.CONNECTED_WITH_PLAY_STORE;
			error = ErrorCode.NO_ERROR;

			// Check for purchases that could not be consumed earlier...
			List<Purchase> purchases = new LinkedList<Purchase>();
			for(int i = 0; i<PRODUCT_IDS.length; i++) {
				if(inventory.hasPurchase(PRODUCT_IDS[i])) {
					purchases.add(inventory.getPurchase(PRODUCT_IDS[i]));
				}
			}
			// An owned pack still in the inventory was never consumed, so all of them are consumed
			// in one batch and credited in onConsumeMultiFinished. The inventory is applied at
			// once, without waiting for that batch.
			if(purchases.size() > 0) {
				billingHelper.consumeAsync(purchases, this);
			}
			applyInventory(inventory);
			return;
		} else {
			// handle failure to query inventory
			state = ConnectionState.CONNECTED_WITH_PLAY_STORE_APP;
			// Falls back to CONNECTED_WITH_PLAY_STORE_APP so that queryInventory will accept
			// another attempt.
			error = ErrorCode.UNABLE_TO_CONNECT_WITH_PLAY_STORE;

			if(callback != null) {
				callback.showErrorMessage();
			}
			Log.e("Stock Market Game", "Unable to connect to Play Store.");
		}
	}
	@Override
	public void onPurchaseFinished(BillingResult result, Purchase purchase) {
		if(result.isFailure()) {
			// handle error
			Log.e("Stock Market Game", "Error purchasing: " + result);
			callback.showList(result);
			return;
		} else if(!purchase.getSku().equals(PRODUCT_IDS[0]) && !purchase.getSku().equals(PRODUCT_IDS[1]) && !purchase.getSku().equals(PRODUCT_IDS[2])) {
			callback.returnToList();
		} else {
			// consume purchase
			Log.e("Stock Market Game", "Item Purchased, consuming item...");
			// Consumption finishes in onConsumeFinished, which posts the credit to the game
			// thread.
			billingHelper.consumeAsync(purchase, this);
			callback.showConsuming();
		}
	}

	@Override
	public void onConsumeFinished(Purchase purchase, BillingResult result) {
		if(result.isFailure()) {
			// handle error
			Log.e("Stock Market Game", "Error consuming purchase: " + result);
			callback.showList(result);
			return;
		}
		if(purchase.getSku().equals(PRODUCT_IDS[0])) {
			Log.e("Stock Market Game", "Purchased 25 Transactions");
			// Message what = 3 carries the number of transactions to credit in arg1; for example,
			// transaction_25 posts arg1 = 25. If no game thread has been set, the purchase is
			// still consumed but no message is posted.
			Message msg = new Message();
			msg.what = 3;
			msg.arg1 = 25;
			if(gameHandler != null) {
				gameHandler.postMessage(msg);
			}
		} else if(purchase.getSku().equals(PRODUCT_IDS[1])) {
			Log.e("Stock Market Game", "Purchased 60 Transactions");
			Message msg = new Message();
			msg.what = 3;
			msg.arg1 = 60;
			if(gameHandler != null) {
				gameHandler.postMessage(msg);
			}
		} else if(purchase.getSku().equals(PRODUCT_IDS[2])) {
			Log.e("Stock Market Game", "Purchased 200 Transactions");
			Message msg = new Message();
			msg.what = 3;
			msg.arg1 = 200;
			if(gameHandler != null) {
				gameHandler.postMessage(msg);
			}
		} else if(purchase.getSku().equals(PRODUCT_IDS[3])) {
			Log.e("Stock Market Game", "Purchased 60 Transactions");
			Message msg = new Message();
			msg.what = 3;
			msg.arg1 = 60;
			if(gameHandler != null) {
				gameHandler.postMessage(msg);
			}
		} else if(purchase.getSku().equals(PRODUCT_IDS[4])) {
			Log.e("Stock Market Game", "Purchased 100 Transactions");
			Message msg = new Message();
			msg.what = 3;
			msg.arg1 = 100;
			if(gameHandler != null) {
				gameHandler.postMessage(msg);
			}
		} else if(purchase.getSku().equals(PRODUCT_IDS[5])) {
			Log.e("Stock Market Game", "Purchased 200 Transactions");
			Message msg = new Message();
			msg.what = 3;
			msg.arg1 = 200;
			if(gameHandler != null) {
				gameHandler.postMessage(msg);
			}
		} else {
			Log.e("Stock Market Game", "Purchased Unknown Item");
		}
		// Returns to the list after every successful consume, whether or not the id was
		// recognised.
		callback.returnToList();
		return;
	}
	public void setGameHandler(GameThread gameHandler) {
		this.gameHandler = gameHandler;
	}
	public void setCallback(AdButtonListener callback) {
		this.callback = callback;
	}
	/**
	 * Does nothing when no game thread is set or sku is null. For an id not in PRODUCT_IDS it logs
	 * and returns before any flow starts.
	 */
	public void purchase(String sku) {
		if(gameHandler == null) {
			Log.e("Stock Market Game", "Error Purchasing - Game Thread doesn't exist.");
		} else {
			if(sku != null) {
				boolean exists = false;
				for(int i = 0; i < PRODUCT_IDS.length; i++) {
					if(PRODUCT_IDS[i].equals(sku)) {
						exists = true;
						break;
					}
				}
				if (!exists) {
					Log.e("Stock Market Game", "Error Purchasing - Product SKU doesn't exist in this version of the app.");
					return;
				}
				billingHelper.launchPurchaseFlow(activity, sku, 10001, this, "");
				callback.showPurchasing();
			}
		}
	}
	@Override
	public void onConsumeMultiFinished(List<Purchase> purchases, List<BillingResult> results) {
		// Called for purchases found in the inventory that were not consumed earlier.
		if(purchases == null || results == null) {
			return;
		}
		// Reads purchases and results at the same index, so results must be at least as long as
		// purchases. The first failed result shows the error and returns, so later purchases in
		// the batch are not credited and returnToList is skipped.
		for(int i = 0; i < purchases.size(); i++) {
			Purchase purchase = purchases.get(i);
			BillingResult result = results.get(i);
			if(result.isFailure()) {
				// handle error
				Log.e("Stock Market Game", "Error consuming purchase: " + result);
				callback.showList(result);
				return;
			}
			if(purchase.getSku().equals(PRODUCT_IDS[0])) {
				Log.e("Stock Market Game", "Purchased 25 Transactions");
				Message msg = new Message();
				msg.what = 3;
				msg.arg1 = 25;
				if(gameHandler != null) {
					gameHandler.postMessage(msg);
				}
			} else if(purchase.getSku().equals(PRODUCT_IDS[1])) {
				Log.e("Stock Market Game", "Purchased 60 Transactions");
				Message msg = new Message();
				msg.what = 3;
				msg.arg1 = 60;
				if(gameHandler != null) {
					gameHandler.postMessage(msg);
				}
			} else if(purchase.getSku().equals(PRODUCT_IDS[2])) {
				Log.e("Stock Market Game", "Purchased 200 Transactions");
				Message msg = new Message();
				msg.what = 3;
				msg.arg1 = 200;
				if(gameHandler != null) {
					gameHandler.postMessage(msg);
				}
			} else {
				Log.e("Stock Market Game", "Purchased Unknown Item");
			}
		}
		callback.returnToList();
	}
	/**
	 * Delegates to the helper, so it needs a prior connect; billingHelper is null before connect
	 * and after dispose.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return billingHelper.handleActivityResult(requestCode, resultCode, data);
	}
	public ErrorCode getError() {
		return error;
	}
	/**
	 * Acts only from UNINITIALIZED, so repeat calls while connecting or connected are ignored. A
	 * null activity records INVALID_ACTIVITY and creates no helper.
	 */
	public void connect() {
		if(activity == null) {
			state = ConnectionState.UNINITIALIZED;
			error = ErrorCode.INVALID_ACTIVITY;
		} else if(state == ConnectionState.UNINITIALIZED) {
			String publicKey = buildPublicKey();
			billingHelper = new BillingHelper(activity, publicKey);
			// State is set before startSetup, so if onSetupFinished runs before startSetup
			// returns, its state is not overwritten afterwards.
			state = ConnectionState.CONNECTING_WITH_PLAY_STORE_APP;
			error = ErrorCode.NO_ERROR;
			billingHelper.startSetup(this);
			if(callback != null) {
				callback.showInitializing();
			}
		}
	}
	/**
	 * Asks for all known product ids; the result arrives in onQueryInventoryFinished.
	 */
	public void queryInventory() {
		if(state == ConnectionState.CONNECTED_WITH_PLAY_STORE_APP) {
			state = ConnectionState.CONNECTING_WITH_PLAY_STORE;
			error = ErrorCode.NO_ERROR;
			if(callback != null) {
				callback.showConnecting();
			}
			List<String> skus = new LinkedList<String>();
			for(int i = 0; i < PRODUCT_IDS.length; i++) {
				skus.add(PRODUCT_IDS[i]);
			}
			billingHelper.queryInventoryAsync(true, skus, this);
		}
	}
	public Inventory getInventory() {
		return inventory;
	}
	/**
	 * Leaves state unchanged, so connect will only build a new helper once state is back to
	 * UNINITIALIZED.
	 */
	public void dispose() {
		if(billingHelper != null) {
			billingHelper.dispose();
		}
		billingHelper = null;
	}
}
