/*
 * Shows a stock quote with up to two order buttons, Purchase and Margin, and turns a completed tap
 * on one into a SliderScrollView for picking a share count. The constructor decides once which
 * buttons exist from getStartTime, getEndTime and the price at stockIndex. setBounds places their
 * touch rectangles and drawContent paints them in bitmap coordinates. hitTest records which button
 * a touch began on, and onTouchUp returns a slider only when the release lands in that same
 * button.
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
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.marketdata.CommodityQuote;
import com.elvato.game.stockmarket.portfolio.StrategyType;
import com.elvato.game.stockmarket.view.ElementView;

/**
 * A combination of StockQuoteView and StockPurchaseView
 *
 */
public class StockOrderView extends StockQuoteView {

	/**
	 * Touch rectangle of the Purchase button, right-aligned along the bottom; filled in setBounds.
	 */
	private Rect buyBounds;
	private boolean canBuyShares = true;
	private boolean pressedBuy = false;
	/**
	 * Touch rectangle of the Margin button, spanning from getSize() plus sideInset to just left of
	 * the Purchase button.
	 */
	private Rect marginBounds;
	private boolean canBuyMargin = true;
	private boolean pressedMargin = false;
	/**
	 * Largest share count offered in the margin slider, fixed in the constructor.
	 */
	private long marginShares;
	
	public StockOrderView(CommodityQuote quote, short stockIndex, long availableCash, long heldPrice, ElementView host,
			Widget parent, int time, int position) {
		super(quote, stockIndex, availableCash, heldPrice, host, parent, time, position);

		// If the security was initialized correctly...
		if(quotes != null) {

			// ... then check if any shares can be bought outright
			if((getStartTime() / quotes.priceAt(stockIndex))>0) {
				canBuyShares = true;
			} else {
				canBuyShares = false;
			}
			
			// Check how many shares can be bought on margin
			long availCreditEst = (long)(getEndTime() / .5f);
			long availCashEst;
			if(getStartTime() < (long)(availCreditEst * .5f)) {
				availCashEst = (long)(getStartTime() / .5f);
			} else {
				availCashEst = availCreditEst;
			}
			marginShares = availCashEst / quotes.priceAt(stockIndex);
			if(marginShares>0) {
				canBuyMargin = true;
			} else {
				canBuyMargin = false;
			}
		}
		
		// Created after the checks, and empty until setBounds fills them.
		buyBounds = new Rect();
		marginBounds = new Rect();
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);

		// The Purchase button starts a scaled fraction of getSize() in from the right edge and
		// ends rightInset from it. The Margin button ends rightInset plus sideInset to its left.
		// Both share one top and bottom, buttonBottomMargin above the bottom.
		final int buyLeft = getRight() - (int) (getSize() * SCALE_FACTORS[DeviceInfo.largeScreen]) + sideInset;
		final int buyTop = getBottom() - buttonHeight - buttonBottomMargin;
		buyBounds.set(buyLeft, buyTop, getRight() - rightInset, getBottom() - buttonBottomMargin);
		
		final int marginRight = buyLeft - rightInset - sideInset;
		final int marginLeft = getSize() + sideInset;
		marginBounds.set(marginLeft, buyTop, marginRight, getBottom() - buttonBottomMargin);
		
		// The bitmap is redrawn so the painted buttons follow the new size.
		refreshBitmap();
	}

	@Override
	public boolean hitTest(int x, int y) {
		// An enabled Purchase button wins over Margin. Every miss clears the matching flag, so
		// only the button hit in the latest hitTest can complete on release.
		if(canBuyShares && buyBounds.contains(x, y)) {
			pressedBuy = true;
			pressedMargin = false;
			return true;
		}
		pressedBuy = false;
		if(canBuyMargin && marginBounds.contains(x, y)) {
			pressedMargin = true;
			return true;
		}
		pressedMargin = false;
		return false;
	}

	@Override
	public void release() {
		super.release();
		buyBounds = null;
		marginBounds = null;
	}

	@Override
	public void drawContent(Canvas c) {
		super.drawContent(c);
		RectF buttonBounds = new RectF();
		
		if(canBuyShares) {
			// Buy button
			buttonBounds.set(buyBounds);
			// The stored rectangle keeps its size but is moved to the same place relative to the
			// canvas width and height, which puts it in the bitmap's own coordinates.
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
			// The label is centered horizontally. Its baseline sits half the spare height plus a
			// quarter of the text size above the bottom; a height of 40 with text size 20 gives
			// bottom minus 15.
			c.drawText("Purchase", (int) buttonBounds.left + (((int) buttonBounds.width()) / 2), (int) buttonBounds.bottom - ((buttonHeight - buttonTextSize) / 2 + (buttonTextSize / 4)), paint);
		}
		if(canBuyMargin) {
			// Margin button, drawn with the size of the buy button
			buttonBounds.set(buyBounds);
			// The left edge matches marginBounds, while the width is taken from the Purchase
			// button.
			buttonBounds.offsetTo(getSize() + sideInset, c.getHeight() - buttonHeight - buttonBottomMargin);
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
			c.drawText("Margin", (int) buttonBounds.left + (((int) buttonBounds.width()) / 2), (int) buttonBounds.bottom - ((buttonHeight - buttonTextSize) / 2 + (buttonTextSize / 4)), paint);
		}
	}
	
	@Override
	public Object onTouchUp(int x, int y) {
		// Put up the buy slider
		if(pressedBuy && buyBounds.contains(x, y)) {
			if(quotes!=null) {
				long secPrice = quotes.priceAt(stockIndex);
				// The slider runs from 1 to the whole shares that getStartTime covers, e.g. 1000
				// at price 300 gives 3. It is sized to fill the parent, which must be a
				// TradeDetailPanel for the cast to succeed.
				long maxPurchase = getStartTime() / secPrice;
				TradeDetailPanel parent = (TradeDetailPanel) getParent();
				SliderScrollView slider = new SliderScrollView(1, (int) maxPurchase, secPrice, quotes.getSecurity(), SliderMode.BUY_MULTIPLE, null, getHost(), parent, getSize());
				slider.setBounds(parent.getLeft(), parent.getTop(), parent.getRight(), parent.getBottom());
				return slider;
			}
			return null;
		} else {
			if(pressedMargin && marginBounds.contains(x, y)) {
				if(quotes!=null) {
					long secPrice = quotes.priceAt(stockIndex);
					TradeDetailPanel parent = (TradeDetailPanel) getParent();
					// Caps the slider at marginShares from the constructor and uses the margin
					// form of the security, single-buy mode and the MARGIN strategy.
					SliderScrollView slider = new SliderScrollView(1, (int) marginShares, secPrice, quotes.getSecurity().toMargin(), SliderMode.BUY_SINGLE, StrategyType.MARGIN, getHost(), parent, getSize());
					slider.setBounds(parent.getLeft(), parent.getTop(), parent.getRight(), parent.getBottom());
					return slider;
				}
				return null;
			}
		}
		// A release outside the pressed button returns nothing.
		return null;
	}

}
