/*
 * Plain value holder for a bought product, built from an item type and SKU and read back through
 * two getters.
 */
package com.elvato.game.stockmarket.billing;

/**
 * A product bought in the store, known by its item type and SKU.
 */
public class Purchase {

	String itemType;
	String sku;

	public Purchase(String itemType, String sku) {
		this.itemType = itemType;
		this.sku = sku;
	}

	public String getItemType() { return itemType; }

	public String getSku() { return sku; }
}
