/*
 * Shows one held security as a card, built on the base card. It adds the security name as the
 * label and three text lines (price, money change, percent change) in the band right of the left
 * square. It then draws a line chart of the series' flags and trailer over the grid. When the
 * series is null, nothing past the base card is drawn and the label text is never set.
 */
package com.elvato.game.stockmarket.trade;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.elvato.game.stockmarket.marketdata.StockSeries;
import com.elvato.game.stockmarket.headlines.SecurityNames;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

public class HoldingView extends StockChartView {

	protected int padding = 15;
	protected int margin = 10;
	
	protected StockSeries holding;	
	protected short quoteIndex;
		
	public HoldingView(StockSeries s, short quoteIndex, long startTime, long endTime, ElementView host, Widget parent, int size, int itemIndex) {
		super(host, parent, size, itemIndex);
		
		this.holding = s;

		if (this.holding != null) {
			this.quoteIndex = quoteIndex;

			// The time range is recorded only when a series is given.
			setTimeRange(startTime, endTime);

			label.setText(SecurityNames.securityName(this.holding.getMarketId()));
			label.refreshBitmap();
		}
	}
		
	@Override
    public void release() {
		super.release();
		
        this.holding = null;
    }
	
	@Override
    public void drawContent(Canvas canvas) {
		super.drawContent(canvas);
		
		if (this.holding != null) {			
			label.draw(canvas);

			// Example: with size 128, getSize() 128 plus textOffsetX 5 gives x = 133.
			int textX = getSize() + this.textOffsetX;
			int textY = label.getBottom() + largeTextSize * 3 / 4 - this.bottomPadding + this.lineSpacing;
					
	    	Paint textPaint = new Paint();
	    	textPaint.setColor(0xFFEFEFEF);
	    	textPaint.setAntiAlias(true);

	    	textPaint.setTextSize(largeTextSize);
	    	textPaint.setTypeface(this.extraBoldTypeface);
	    	
	    	// levelAt is read as cents, so 12345 prints as "$123.45".
	    	canvas.drawText(String.format("$%d.%02d", (holding.levelAt(quoteIndex) / 100), (holding.levelAt(quoteIndex) % 100)), textX, textY, textPaint);

	    	textY += smallTextSize * 3 / 4 + lineSpacing;

	    	textPaint.setTextSize(smallTextSize);
	    	textPaint.setTypeface(this.semiboldTypeface);
	    	
	    	if (holding.getDelta() >= 0)
	    		canvas.drawText(String.format("+$%d.%02d", (holding.getDelta() / 100), (holding.getDelta() % 100)), textX, textY, textPaint);
	    	
	    	else
	    		canvas.drawText(String.format("-$%d.%02d", Math.abs(holding.getDelta()) / 100, Math.abs(holding.getDelta() % 100)), textX, textY, textPaint);

	    	textY += smallTextSize * 3 / 4 + lineSpacing;

	    	// The sign is written separately so that changes between -1.0% and 0% keep their minus sign
	    	int change = holding.volumeAt(quoteIndex);
	    	// The change is in tenths of a percent: 123 prints "+12.3%" and -5 prints "-0.5%".
	    	canvas.drawText(String.format("%s%d.%01d%%", change < 0 ? "-" : "+", Math.abs(change) / 10, Math.abs(change % 10)), textX, textY, textPaint);
		
	    	drawByteSeries(holding.getFlags(), holding.getTrailer(), canvas);
		}
	}	
}
