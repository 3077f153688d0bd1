package com.elvato.game.stockmarket.portfolio;

import com.elvato.game.stockmarket.market.MarketCode;

/*
 * One asset's entry in a saved bucket: the asset, the quantity held
 * in its receipt list and its value as of the last valuation.
 */
public class AssetPosition {
	// the asset's market code
	public MarketCode asset;
	// quantity held in the asset's receipt list
	public int transactionCount;
	// current value of the position
	public long value;
	
	public AssetPosition() {
		
	}
	
	/**
	 * A fixed 14 that does not depend on any field.
	 */
	public static int getPeriodCount() {
		return 14;
	}
}
