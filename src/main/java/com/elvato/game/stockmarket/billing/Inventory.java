/*
 * Holds one query's product details and owned purchases, each in its own map keyed by product id,
 * so a second entry with the same id replaces the first. BillingManager calls hasPurchase and
 * getPurchase for each known id to find packs that still need consuming. The package-private
 * constructor and adders mean only code in the billing package can build and fill an Inventory.
 */
package com.elvato.game.stockmarket.billing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

	Map skuMap = new HashMap();
	Map purchaseMap = new HashMap();

	Inventory() { }

	public SkuDetails getSkuDetails(String sku) { return (SkuDetails) skuMap.get(sku); }

	void addPurchase(Purchase p) { purchaseMap.put(p.getSku(), p); }

	void addSkuDetails(SkuDetails d) { skuMap.put(d.getProductId(), d); }

	public Purchase getPurchase(String sku) { return (Purchase) purchaseMap.get(sku); }

	public boolean hasPurchase(String sku) { return purchaseMap.containsKey(sku); }

	/**
	 * Collects the ids of owned purchases whose item type equals productType; the order follows
	 * the HashMap and is not defined.
	 */
	List getProductIdsByType(String productType) {
		List list = new ArrayList();
		for(Purchase p : (Collection<Purchase>) purchaseMap.values()) {
			if(p.getItemType().equals(productType)) {
				list.add(p.getSku());
			}
		}
		return list;
	}

}
