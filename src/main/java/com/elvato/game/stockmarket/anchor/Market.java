/*
 * Lists the six market kinds that a MarketValue can carry.
 */
package com.elvato.game.stockmarket.anchor;

public enum Market {
	FNN,
	BOND_MARKET,
	LARGE_CAP_MARKET,
	COMMODITIES_MARKET,
	MID_CAP_MARKET,
	SHORT_MARKET
}
