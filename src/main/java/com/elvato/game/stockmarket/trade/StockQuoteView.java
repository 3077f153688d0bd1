/*
 * Draws a commodity quote on top of the base StockChartView content: security name, price in
 * cents, last change in cents, percent change in tenths and a byte series chart. The constructor
 * stores the quotes and index, passes startTime and endTime on through setTimeRange, and sets the
 * name label. StockOrderView adds its order buttons on top of this.
 */
package com.elvato.game.stockmarket.trade;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.elvato.game.stockmarket.headlines.SecurityNames;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.marketdata.CommodityQuote;
import com.elvato.game.stockmarket.view.ElementView;

public class StockQuoteView extends StockChartView {

	protected CommodityQuote quotes;
	protected short stockIndex;
	
	protected int defaultPriceSize = 15;
	protected int defaultYieldSize = 10;
	
	public StockQuoteView(CommodityQuote quotes, short stockIndex,
			long startTime, long endTime, ElementView host,
			Widget parent, int time,
			int position) {
		
		super(host, parent, time, position);

		this.quotes = quotes;
		// With null quotes nothing is set up, and drawContent then draws only the base content.
		if(this.quotes != null) {
			this.stockIndex = stockIndex;
			setTimeRange(startTime, endTime);
			label.setText(SecurityNames.securityName(this.quotes.getSecurity()));
			label.refreshBitmap();
		}
	}

	@Override
	public void release() {
		super.release();
		quotes = null;
	}

	@Override
	public void drawContent(Canvas c) {
		super.drawContent(c);

		if(quotes!=null) {
			// Security name
			label.draw(c);
			
			// Current price
			int textX = textOffsetX + getSize();
			int textY = label.getBottom() + ((largeTextSize * 3) / 4) - bottomPadding + lineSpacing;
			Paint paint = new Paint();
			paint.setColor(0xFFEFEFEF);
			paint.setAntiAlias(true);
			paint.setTextSize(largeTextSize);
			paint.setTypeface(extraBoldTypeface);
			c.drawText(String.format("$%d.%02d", quotes.priceAt(stockIndex) / 100, quotes.priceAt(stockIndex) % 100), textX, textY, paint);
			
			// Price change
			textY += (smallTextSize * 3) / 4 + lineSpacing;
			paint.setTextSize(smallTextSize);
			paint.setTypeface(semiboldTypeface);
			if(quotes.getLastChange() >= 0) {
				c.drawText(String.format("+$%d.%02d", quotes.getLastChange() / 100, quotes.getLastChange() % 100), textX, textY, paint);
			} else {
				// Both parts are made absolute and the sign is written by hand: -250 prints as
				// -$2.50, and -5 as -$0.05 instead of losing the minus to 0 / 100.
				c.drawText(String.format("-$%d.%02d", Math.abs(quotes.getLastChange()) / 100, Math.abs(quotes.getLastChange() % 100)), textX, textY, paint);
			}
			
			// Percent change
			textY += (smallTextSize * 3) / 4 + lineSpacing;
			// changeAt is in tenths of a percent and gets an explicit sign, so -37 prints as -3.7%
			// and -5 as -0.5%.
			c.drawText(String.format("%s%d.%01d%%", quotes.changeAt(stockIndex) < 0 ? "-" : "+", Math.abs(quotes.changeAt(stockIndex)) / 10, Math.abs(quotes.changeAt(stockIndex) % 10)), textX, textY, paint);
			
			drawByteSeries(quotes.getNegatedFlags(), quotes.getNegatedExtras(), c);
		}
	}

}
