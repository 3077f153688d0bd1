package com.elvato.game.stockmarket.trade;

import android.graphics.Canvas;

import com.elvato.game.stockmarket.layout.Direction;
import com.elvato.game.stockmarket.layout.ScrollList;
import com.elvato.game.stockmarket.chart.TradeDetailPanel;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.view.ElementView;

/**
 * A vertical strip of market tabs held in a scroll list.
 */
public class TradeTabBar extends TogglePanel {
	/**
	 * tabWidgets[0] sizes the market tab and the bar width, so a non-null array needs at least one
	 * entry. A null array leaves the strip empty and the content size 0 x 0.
	 */
	public TradeTabBar(ElementView host, TradeDetailPanel parentWidget, MarketType type, StockChartView[] tabWidgets) {
		super(host, parentWidget, true /* always visible */);

		// init native elements
		mStrip = new ScrollList(host, this);
		mStrip.setItemSpacing(0);
		// recycle the children
		mStrip.setRecycleChildren(true);

		// set children
		if (tabWidgets != null) {
			// tab for the all market
			mStrip.add(new MarketTab(type, tabWidgets[0].getSize(), host, this), 1);
			// other stock tabs
			for (int i = 0; i < tabWidgets.length; i++) {
				mStrip.add(tabWidgets[i], i * -1);
			}
	
			// The content size is cached here and refreshed by addTab; setBounds centres on it.
			mHeight = mStrip.computeContentHeight();
			mWidth = tabWidgets[0].getContentWidth();
		}
	}

	public int getTabCount() {
		return mStrip.getSize();
	}

	public StockChartView getTab(int index) {
		// index 0 is not a stock tab
		return index == 0 ? null : (StockChartView) mStrip.getAt(index, Direction.DOWN);
	}

	/**
	 * Centres horizontally on the content width. The height only shrinks: a box taller than the
	 * content is centred on it (top 0, bottom 1000, content 600 gives 200..800), while a shorter
	 * box is kept. Each zero size falls back to its hint field. An odd width loses a pixel: 101
	 * gives 100.
	 */
	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		// center on the given bounds
		int dx = (right - left) / 2;
		int dy = (bottom - top) / 2;
		int midY = top + dy;
		int newLeft = left + dx - mWidth/2;
		int newRight = left + dx + mWidth/2;
		if (mWidth == 0) {
			newLeft = left + dx - mTabWidthHint/2;
			newRight = left + dx + mTabWidthHint/2;
		}
		// only allow this to shrink
		int newHeight = bottom - top;
		if (newHeight > mHeight) {
			if (mHeight != 0) {
				top = midY - mHeight / 2;
				bottom = midY + mHeight / 2;
			} else {
				top = midY - mTabHeightHint / 2;
				bottom = midY + mTabHeightHint / 2;
			}
		}
		mStrip.setBounds(newLeft, top, newRight, bottom);
		super.setBounds(newLeft, top, newRight, bottom);
	}
	
	@Override
	public void draw(Canvas g) {
		if (mStrip.getSize() > 0) {
			mStrip.draw(g);
		} else {
			// no tabs: fill with dark blue
			g.save();
			g.clipRect(getBounds());
			g.drawColor(0xff000080);
			g.restore();
		}
	}
	
	public void addTab(StockChartView tab) {
		mStrip.add(tab, mStrip.getSize() * -1);
		// The bar width follows the most recently added tab.
		mWidth = tab.getContentWidth();
		mHeight = mStrip.computeContentHeight();
	}
	
	@Override
	public boolean hitTest(int x, int y) {
		// pass thru to scroll list
		return mStrip.hitTest(x, y);
	}

	@Override
	public void onTouchMove(int x, int y) {
		// pass along
		mStrip.onTouchMove(x, y);
	}

	@Override
	public Object onTouchUp(int x, int y) {
		// fall thru to the scroll-strip
		return mStrip.onTouchUp(x, y);
	}

	@Override
	public int getContentWidth() {
		// Returns the cached content width, not the width of the current bounds.
		return mWidth;
	}
		
	/*
	 * Current content size
	 */
	private int mWidth = 0;
	private int mHeight = 0;

	/*
	 * Hints for tab sizing
	 */
	private int mTabWidthHint = 0;
	private int mTabHeightHint = 0;
	
	/*
	 * Container for sub-tabs
	 */
	private ScrollList mStrip;
}
