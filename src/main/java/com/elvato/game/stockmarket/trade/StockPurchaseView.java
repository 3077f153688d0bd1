/*
 * Shows a bond's name, price, yield, yield change, term and short series chart, plus a Purchase
 * button when at least one unit is affordable. The constructor passes the cash on as the start
 * value and sets the name label. setBounds places the button's touch rectangle, and hitTest marks
 * a press only inside an affordable button. onTouchUp turns a release inside that same rectangle
 * into a SliderScrollView running from 1 to the whole units getStartTime buys.
 */
package com.elvato.game.stockmarket.trade;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elvato.game.stockmarket.DeviceInfo;
import com.elvato.game.stockmarket.chart.TradeDetailPanel;
import com.elvato.game.stockmarket.headlines.SecurityNames;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.marketdata.BondQuote;
import com.elvato.game.stockmarket.view.ElementView;

public class StockPurchaseView extends StockChartView {

	private BondQuote quotes;
	private short stockIndex;
	
	/**
	 * Set when getStartTime divided by the current price is at least 1; it stays true when no
	 * quotes are given.
	 */
	private boolean affordable;
	private Rect purchaseBounds;
	private boolean pressed;
	
	/**
	 * Security of the quotes, used for the name label, the term level and the slider.
	 */
	private MarketCode termInfo;
	
	public StockPurchaseView(BondQuote quotes, short stockIndex,
			long availableCash, ElementView host,
			TradeDetailPanel parent, int time,
			int position) {
		
		super(host, parent, time, position);
		affordable = true;
		pressed = false;
		
		this.quotes = quotes;
		if(this.quotes != null) {
			this.stockIndex = stockIndex;
			// availableCash is passed as the start value with an end of 0. The affordability check
			// here and the slider limit in onTouchUp both divide getStartTime() by the price.
			setTimeRange(availableCash, 0);
			this.quotes = quotes;
			termInfo = quotes.getSecurity();
			label.setText(SecurityNames.securityName(termInfo));		
			label.refreshBitmap();
			// Integer division: 250 at price 300 gives 0, so the button is hidden.
			if((getStartTime() / this.quotes.priceAt(this.stockIndex))>0) {
				affordable = true;
			} else {
				affordable = false;
			}
		}
		
		purchaseBounds = new Rect();
	}
	
	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);

		// The button is right-aligned: it starts a scaled fraction of getSize() in from the right
		// edge, ends rightInset from it, and sits buttonBottomMargin above the bottom.
		final int right2 = getRight() - (int) (getSize() * SCALE_FACTORS[DeviceInfo.largeScreen]) + sideInset;
		final int bottom2 = getBottom() - buttonHeight - buttonBottomMargin;
		purchaseBounds.set(right2, bottom2, getRight() - rightInset, getBottom() - buttonBottomMargin);
		
		this.refreshBitmap();
	}

	@Override
	public boolean hitTest(int x, int y) {
		// A press counts only on an affordable button; any other point clears it.
		if(affordable && purchaseBounds.contains(x, y)) {
			pressed = true;
		} else {
			pressed = false;
		}
		return pressed;
	}

	@Override
	public void release() {
		super.release();
		boldTypeface = null;
		semiboldTypeface = null;
		quotes = null;
		termInfo = null;
	}

	@Override
	public void drawContent(Canvas c) {
		super.drawContent(c);
		
		if(quotes!=null) {
			// Security name
			label.draw(c);
			
			// Current price
			int textX = textOffsetX + getSize();
			// Lines advance by three quarters of the text size plus lineSpacing. The price is in
			// cents, so 12345 prints as $123.45.
			int textY = label.getBottom() + ((largeTextSize * 3) / 4) - bottomPadding + lineSpacing;
			Paint paint = new Paint();
			paint.setColor(0xFFEFEFEF);
			paint.setAntiAlias(true);
			paint.setTextSize(largeTextSize);
			paint.setTypeface(extraBoldTypeface);
			c.drawText(String.format("$%d.%02d", quotes.priceAt(stockIndex) / 100, quotes.priceAt(stockIndex) % 100), textX, textY, paint);
			
			// Current yield
			textY += (smallTextSize * 3) / 4 + lineSpacing;
			paint.setTextSize(smallTextSize);
			paint.setTypeface(semiboldTypeface);
			// The yield is in thousandths of a percent, so 4250 prints as Yield: 4.250%.
			c.drawText(String.format("Yield: %d.%03d%%", quotes.changeAt(stockIndex) / 1000, quotes.changeAt(stockIndex) % 1000), textX, textY, paint);
			
			// Yield change
			textY += (smallTextSize * 3) / 4 + lineSpacing;
			short change = quotes.getLastChange();
			// The sign is written by hand and both parts are made absolute, because -250 / 1000 is
			// 0 and would lose the minus. -250 prints as -0.250% and -1500 as -1.500%.
			if(change >= 0) {
				c.drawText(String.format("+%d.%03d%%", change / 1000, change % 1000), textX, textY, paint);
			} else {
				c.drawText(String.format("-%d.%03d%%", Math.abs(change / 1000), Math.abs(change % 1000)), textX, textY, paint);
			}
			
			// Term
			textY = c.getHeight() - bottomPadding - topPadding;
			int termLength = 0;
			// Levels 0, 1 and 2 map to 1, 4 and 7 years. Any other level leaves 0 and prints Term:
			// 0 Years.
			if(termInfo.getLevel()==0) {
				termLength = 1;
			} else if(termInfo.getLevel()==1) {
				termLength = 4;
			} else if(termInfo.getLevel()==2) {
				termLength = 7;
			}
			if(termLength==1) {
				c.drawText("Term: 1 Year", textX, textY, paint);
			} else {
				c.drawText(String.format("Term: %d Years", termLength), textX, textY, paint);
			}
			
			drawShortSeries(quotes.getChanges(), termInfo.getLevel(), c);
		}
		
		if(affordable) {
			// Purchase button
			final RectF buttonBounds = new RectF(purchaseBounds);
			// Moved into canvas coordinates while keeping the touch rectangle's size.
			buttonBounds.offsetTo(c.getWidth() - (int) (getSize() * SCALE_FACTORS[DeviceInfo.largeScreen]) + sideInset, c.getHeight() - buttonHeight - buttonBottomMargin);
			Paint paint = new Paint();
			paint.setColor(0xFFB2B2B2);
			paint.setAntiAlias(true);
			c.drawRoundRect(buttonBounds, buttonCornerRadius, buttonCornerRadius, paint);
			paint.setColor(0xFF000000);
			paint.setStyle(Style.STROKE);
			c.drawRoundRect(buttonBounds, buttonCornerRadius, buttonCornerRadius, paint);
			
			paint.setStyle(Style.FILL);
			paint.setColor(0xFF202020);
			paint.setTypeface(extraBoldTypeface);
			paint.setTextSize(buttonTextSize);
			paint.setTextAlign(Align.CENTER);
			c.drawText("Purchase", (int) buttonBounds.left + (((int) buttonBounds.width()) / 2), (int) buttonBounds.bottom - ((buttonHeight - buttonTextSize) / 2 + (buttonTextSize / 4)), paint);
		}
	}
	
	@Override
	public Object onTouchUp(int x, int y) {
		Object result = null;
		// The release must land in the rectangle pressed in hitTest. The slider fills the parent,
		// which must be a TradeDetailPanel, and runs from 1 to getStartTime() / price, e.g. 1000
		// at price 300 gives 3.
		if(pressed && purchaseBounds.contains(x, y)) {
			long secPrice = quotes.priceAt(stockIndex);
			long maxPurchase = getStartTime() / secPrice;
			TradeDetailPanel parent = (TradeDetailPanel) getParent();
			SliderScrollView slider = new SliderScrollView(1, (int) maxPurchase, secPrice, termInfo, SliderMode.BUY_MULTIPLE, null, getHost(), parent, getSize());
			slider.setBounds(parent.getLeft(), parent.getTop(), parent.getRight(), parent.getBottom());
			result = slider;
		}
		return result;
	}

}
