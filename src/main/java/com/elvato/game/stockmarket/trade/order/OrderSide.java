package com.elvato.game.stockmarket.trade.order;

/**
 * @enum OrderSide
 * 
 * @desc
 * Indicates whether an order is a BUY or a SELL
 * 
 *
 */
public enum OrderSide 
{
	/**
	 * Selects the Buy or Sell labels and the BuyCommand or SellCommand in OrderListPanel.
	 */
	BUY, SELL;
}
