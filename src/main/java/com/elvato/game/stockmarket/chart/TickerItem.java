/*
 * Holds one ticker entry's text and color, plus the bitmap TickerView renders from them and later
 * recycles.
 */
package com.elvato.game.stockmarket.chart;

import android.graphics.Bitmap;

public class TickerItem
{
	final TickerView owner;
	public String text;
	public Bitmap bitmap;
	int color;

	protected TickerItem(TickerView owner)
	{
		this.owner = owner;
	}
}
