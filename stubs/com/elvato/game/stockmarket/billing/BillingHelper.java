// Stand-in for the store connection (the in-app billing helper that talks to the Play Store app),
// which is not available as a library. It sets up, lists the game's products and answers every
// purchase "not purchased"; only a test's own call (setPaidForTest, addUnconsumedPurchaseForTest)
// makes it answer paid, and only setUnavailableForTest makes its setup fail. Answers arrive later
// on the main thread, as the store's do.
package com.elvato.game.stockmarket.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Store connection stand-in: no store is reached and nothing is charged.
 */
public class BillingHelper {

	/** Item type of one-time (consumable) products. */
	static final String ITEM_TYPE_INAPP = "inapp";

	/**
	 * Fixed prices, picked by the product's place in BillingManager.PRODUCT_IDS, where a store
	 * gives each product the price set for it.
	 */
	private static final String[] PRICES = {"$0.99", "$1.99", "$4.99"};

	/** Short, as the list row draws the description between the label and the Buy button. */
	private static final String[] DESCRIPTIONS = {"Starter pack", "Value pack", "Best value"};

	/** Set only by a test: purchase flows answer paid. */
	private static boolean paid = false;

	/** Set only by a test: setup answers that billing is unavailable, as without the store app. */
	private static boolean unavailable = false;

	/** Paid purchases not consumed yet, by SKU; only a test's own calls fill it. */
	private static final Map<String, Purchase> unconsumed = new LinkedHashMap<String, Purchase>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean disposed = false;

	/** For tests only: true makes later purchase flows answer paid, false "not purchased". */
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	/** For tests only: true makes later setups fail as "billing unavailable", false succeed. */
	public static void setUnavailableForTest(boolean isUnavailable) {
		unavailable = isUnavailable;
	}

	/** For tests only: a paid purchase of sku that was never consumed, as left by an earlier run. */
	public static void addUnconsumedPurchaseForTest(String sku) {
		unconsumed.put(sku, new Purchase(ITEM_TYPE_INAPP, sku));
	}

	/** The key is not used: nothing is signed or verified here. */
	public BillingHelper(Context context, String key) {
	}

	public void startSetup(final SetupListener listener) {
		answer(new Runnable() {
			public void run() {
				listener.onSetupFinished(unavailable
						? new BillingResult(3, "Billing service unavailable on device.")
						: new BillingResult(0, "Setup successful."));
			}
		});
	}

	/** Lists each asked product with its label, a price and a description, and the unconsumed purchases. */
	public void queryInventoryAsync(boolean querySkuDetails, final List<String> skus, final InventoryListener listener) {
		final Inventory inventory = new Inventory();
		for (Purchase p : unconsumed.values()) {
			inventory.addPurchase(p);
		}
		BillingResult result = new BillingResult(0, "Inventory refresh successful.");
		if (querySkuDetails && skus != null) {
			try {
				for (String sku : skus) {
					String label = BillingManager.getProductLabel(sku);
					if (label == null) {
						continue;
					}
					int i = 0;
					while (!BillingManager.PRODUCT_IDS[i].equals(sku)) {
						i++;
					}
					JSONObject o = new JSONObject();
					o.put("productId", sku);
					o.put("type", ITEM_TYPE_INAPP);
					o.put("price", PRICES[i % PRICES.length]);
					o.put("title", label);
					o.put("description", DESCRIPTIONS[i % DESCRIPTIONS.length]);
					inventory.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, o.toString()));
				}
			} catch (JSONException e) {
				result = new BillingResult(-1002, "Bad product details: " + e.getMessage());
			}
		}
		final BillingResult answer = result;
		answer(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(answer, inventory);
			}
		});
	}

	/** Answers "not purchased" unless a test has set paid. */
	public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
			final PurchaseListener listener, String extraData) {
		answer(new Runnable() {
			public void run() {
				if (paid) {
					Purchase purchase = new Purchase(ITEM_TYPE_INAPP, sku);
					unconsumed.put(sku, purchase);
					listener.onPurchaseFinished(new BillingResult(0, "Success"), purchase);
				} else {
					listener.onPurchaseFinished(new BillingResult(1, "Not purchased."), null);
				}
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final ConsumeListener listener) {
		answer(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, consume(purchase));
			}
		});
	}

	public void consumeAsync(List<Purchase> purchases, final ConsumeMultiListener listener) {
		final List<Purchase> given = new ArrayList<Purchase>(purchases);
		answer(new Runnable() {
			public void run() {
				List<BillingResult> results = new ArrayList<BillingResult>();
				for (Purchase p : given) {
					results.add(consume(p));
				}
				listener.onConsumeMultiFinished(given, results);
			}
		});
	}

	/** No purchase screen is ever started, so no activity result is ours. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Only stops later answers from being delivered; there is no store service to unbind.
	 */
	public void dispose() {
		disposed = true;
	}

	/** Consumes a purchase that is owned and not yet consumed. */
	private BillingResult consume(Purchase purchase) {
		if (purchase != null && unconsumed.remove(purchase.getSku()) != null) {
			return new BillingResult(0, "Successful consume of sku " + purchase.getSku());
		}
		return new BillingResult(8, "Item not owned.");
	}

	/** Delivers an answer on the main thread, unless the connection is disposed by then. */
	private void answer(final Runnable answer) {
		handler.post(new Runnable() {
			public void run() {
				if (!disposed) {
					answer.run();
				}
			}
		});
	}
}
