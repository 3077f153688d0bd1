/*
 * Abstract market base whose tranche count is a fixed number given at construction, so subclasses
 * do not compute trancheCount themselves.
 */
package com.elvato.game.stockmarket.markets;

import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.pricing.StockSeries;

public abstract class FixedSlotMarket extends Market {
	private int count;
	
	public FixedSlotMarket(MarketType marketType, int numberOfSlots, StockSeries calendar) {
		super(marketType, calendar);
		count = numberOfSlots;
	}

	@Override
	public int trancheCount() {
		return count;
	}
	
}
