package com.elvato.game.stockmarket.marketdata;

import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.records2.BinaryRecord;

/**
 * Each subclass writes its type code as its first byte, which MarketSnapshot peeks at to choose a
 * reader.
 */
public abstract class Market extends BinaryRecord {

	private MarketType marketType;

	private byte slot;

	public Market(MarketType marketType, int slot) {
		this.marketType = marketType;
		// Stored as a byte, so slots above 127 wrap to negative.
		this.slot = (byte) slot;
	}

	/** Returns the value for the given market code and index, or Long.MIN_VALUE if there is none. */
	public abstract long valueAt(MarketCode marketCode, short value);

	public MarketType getMarketType() {
		return marketType;
	}

	public int getSlot() {
		return slot;
	}
}
