/*
 * Holds one order row: the security, a price in cents as OrderListPanel displays it, and a share
 * quantity.
 */
package com.elvato.game.stockmarket.trade.order;

import com.elvato.game.stockmarket.market.MarketCode;

public class OrderEntry
{
	public MarketCode security;
	public long price;
	public int quantity;
	
	public OrderEntry(MarketCode _security, long _price, int _quantity)
	{
		security = _security;
		price = _price;
		quantity = _quantity;
	}
}
