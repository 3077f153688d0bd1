/*
 * A mutable record for one PortfolioView item: its bounds, label, origin, strategy type, market
 * code and selection flag. It starts with an empty Rect and is unselected.
 */
package com.elvato.game.stockmarket.chart;

import android.graphics.Rect;

import com.elvato.game.stockmarket.layout.EllipsizedLabel;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.portfolio.StrategyType;

class ItemHolder {
	
	public Rect bounds;
	public EllipsizedLabel view;
	public int originX, originY;
	public StrategyType source;
	public MarketCode tint;
	public boolean selected;
	
	final PortfolioView owner;
	
	public ItemHolder(PortfolioView owner) {
		super();
		this.owner = owner;
		bounds = new Rect();
		selected = false;
	}
}
