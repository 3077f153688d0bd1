/*
 * Wraps one Market constant as a Value subtype; the field stays reassignable.
 */
package com.elvato.game.stockmarket.anchor;

public class MarketValue extends Value {
	public Market market;
	
	public MarketValue(Market market) {
		this.market = market;
	}

}
