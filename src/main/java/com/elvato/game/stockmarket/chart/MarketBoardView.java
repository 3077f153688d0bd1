package com.elvato.game.stockmarket.chart;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.elvato.cache.CacheScheduler;
import com.elvato.game.stockmarket.DeviceInfo;
import com.elvato.game.stockmarket.messages3.BuySellUpdate;
import com.elvato.game.stockmarket.lists.NameTable;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.marketdata.BondMarket;
import com.elvato.game.stockmarket.marketdata.BondQuote;
import com.elvato.game.stockmarket.marketdata.CommodityMarket;
import com.elvato.game.stockmarket.marketdata.CommodityQuote;
import com.elvato.game.stockmarket.marketdata.EquityMarket;
import com.elvato.game.stockmarket.marketdata.MarketRecord;
import com.elvato.game.stockmarket.marketdata.MarketSnapshot;
import com.elvato.game.stockmarket.marketdata.Position;
import com.elvato.game.stockmarket.marketdata.ShortMarket;
import com.elvato.game.stockmarket.marketdata.StockSeries;
import com.elvato.game.stockmarket.trade.EmptyPositionView;
import com.elvato.game.stockmarket.trade.MarketNewsPanel;
import com.elvato.game.stockmarket.trade.ShortHoldingView;
import com.elvato.game.stockmarket.trade.ShortOrderView;
import com.elvato.game.stockmarket.trade.StockChartView;
import com.elvato.game.stockmarket.trade.StockOrderView;
import com.elvato.game.stockmarket.trade.StockPurchaseView;
import com.elvato.game.stockmarket.trade.TogglePanel;
import com.elvato.game.stockmarket.trade.TradeButtons;
import com.elvato.game.stockmarket.trade.TradeTabBar;
import com.elvato.game.stockmarket.view.ElementView;

public class MarketBoardView extends ZoomPanView {
	/**
	 * Row gradients alternate by index parity.
	 */
	private static final int[][] MARKET_COLORS = {
		{ 0xF3303030, 0xF3101010 },
		{ 0xF3404040, 0xF3202020 }
	};
	/**
	 * Indexed by DeviceInfo.largeScreen, so that value must be 0 or 1.
	 */
	private static final float[] LABEL_SIZES = {
		7.5F,
		10.0F,
	};
	/**
	 * Per screen size: {left, right, top, bottom} fractions of the parent panel's bounds, used to
	 * place the news panel.
	 */
	private static final float[][] HIT_AREAS = {
		{ 0.1F, 0.9F, 0.05F, 0.95F },
		{ 0.15F, 0.9F, 0.05F, 0.85F },
	};
	private int itemHeight = 128;
	private Rect[] hitRects = new Rect[6];
	private int selectedIndex;

	private MarketRecord market;
	private NameTable callback;
	private MarketSnapshot marketSet;
	private long startTime;
	private long endTime;

	/**
	 * Construct a view of the market board.
	 * @param host Parent view layout on which to draw.
	 * @param parent Parent widget to this one in the group.
	 */
	public MarketBoardView(ElementView host, TradeDetailPanel parent) {
		super(host, parent);

		for (int i=0; i<hitRects.length; i++) hitRects[i] = new Rect();
		selectedIndex = -1;		
	}

	/**
	 * Create a page containing market news.
	 * @return Panel containing news pages.
	 */
	private TogglePanel buildNewsPanel() {
		// Returns before suspend(), so every suspend() is paired with a resume().
		if (market == null || callback == null) return null;

		CacheScheduler.getInstance().suspend();
		
	    // This local shadows the field; the field is reached through this.market.
	    TradeDetailPanel market = (TradeDetailPanel) getParent();
	    
	    final TogglePanel panel = new MarketNewsPanel(this.market, callback, getHost(), market);
	    // For a 1000-wide parent on a small screen, left is parent left + 100 and right is parent
	    // left + 900.
	    int left = market.getLeft() + (int) ((float) market.getContentWidth() *
		HIT_AREAS[DeviceInfo.largeScreen][0]);
	    int top = market.getTop() + (int) ((float) market.getContentHeight() *
		HIT_AREAS[DeviceInfo.largeScreen][2]);
	    int right = market.getLeft() + (int) ((float) market.getContentWidth() *
	    HIT_AREAS[DeviceInfo.largeScreen][1]);
	    int bottom = market.getTop() + (int) ((float) market.getContentHeight() *
	    HIT_AREAS[DeviceInfo.largeScreen][3]);
	    panel.setBounds(left, top, right, bottom);
	    CacheScheduler.getInstance().resume();
		return panel;
	}
	
	/**
	 * Create a tab bar page containing bond trade buttons.
	 * @return Tab bar containing bond buttons.
	 */
	private TradeTabBar buildBondPanel() {
		if (marketSet == null) return null;
		
		final BondMarket bonds = (BondMarket)marketSet.findMarket(MarketType.BOND_MARKET);
		if (bonds == null) return null;
		
		CacheScheduler.getInstance().suspend();
		
		StockPurchaseView[] tabButtons = new StockPurchaseView[3];
		 
		for (int i=0; i<tabButtons.length; i++) {
			BondQuote record = bonds.getQuote(i);
			// Missing quotes leave null slots in the array passed to TradeTabBar.
			if (record == null) continue;
			// The final index offsets (+2, +5, +9, +13) must match those used for the same markets
			// in buildShortPanel.
			tabButtons[i] = new StockPurchaseView(record, marketSet.getPeriod(), startTime,
					getHost(), (TradeDetailPanel) getParent(),
					itemHeight, i + 2);
			tabButtons[i].setGradientColors(MARKET_COLORS[i%2]);
		}
 
		final TradeTabBar bar = new TradeTabBar(getHost(), (TradeDetailPanel) getParent(), 
 			MarketType.BOND_MARKET, tabButtons);
 		bar.setBounds(getLeft(), getTop(), getRight(), getBottom());
		
 		CacheScheduler.getInstance().resume();
 		
		return bar;
	}

	/**
	 * Create a tab bar page containing large cap stock trade buttons.
	 * @return Tab bar containing large cap stock buttons.
	 */
	private TradeTabBar buildLargeCapPanel() {
		if (marketSet == null) return null;
		
		final EquityMarket lc = (EquityMarket)marketSet.findMarket(MarketType.LARGE_CAP_STOCK_MARKET);
		if (lc == null) return null;
		
		CacheScheduler.getInstance().suspend();

		TradeButtons[] tabButtons = new TradeButtons[4];
		for (int i=0; i<tabButtons.length; i++) {
			StockSeries record = lc.instrumentAt(i);
			if (record == null) continue;
			tabButtons[i] = new TradeButtons(record, marketSet.getPeriod(),
					startTime, endTime, getHost(), (TradeDetailPanel) getParent(),
					itemHeight, i + 5);
			tabButtons[i].setGradientColors(MARKET_COLORS[i%2]);
		}

		final TradeTabBar bar = new TradeTabBar(getHost(),  (TradeDetailPanel) getParent(), 
 			MarketType.LARGE_CAP_STOCK_MARKET, tabButtons);
 		bar.setBounds(getLeft(), getTop(), getRight(), getBottom());
		
 		CacheScheduler.getInstance().resume();
 		
		return bar;
	}
	
	
	/**
	 * Create a tab bar page containing commodity trade orders.
	 * @return Tab bar containing commodity orders.
	 */
	private TradeTabBar buildCommodityPanel() {
		if (marketSet == null) return null;
		
		CommodityMarket comps = (CommodityMarket)marketSet.findMarket(MarketType.COMMODITIES_MARKET);
		if (comps == null) return null;
		
		CacheScheduler.getInstance().suspend();

		StockOrderView[] tabButtons = new StockOrderView[4];
 		for (int i=0; i<tabButtons.length; i++) {
 			CommodityQuote record = comps.getQuote(i);
 			if (record == null) continue;
 			tabButtons[i] = new StockOrderView(record, marketSet.getPeriod(), startTime, endTime,
 					getHost(), (TradeDetailPanel) getParent(),
 					itemHeight, i + 9);
 			tabButtons[i].setGradientColors(MARKET_COLORS[i%2]);
 		}

		final TradeTabBar bar = new TradeTabBar(getHost(),  (TradeDetailPanel) getParent(), 
 			MarketType.COMMODITIES_MARKET, tabButtons);
 		bar.setBounds(getLeft(), getTop(), getRight(), getBottom());

 		CacheScheduler.getInstance().resume();
 		
		return bar;
	}

	/**
	 * Create a tab bar page containing mid cap stock trade buttons.
	 * @return Tab bar containing mid cap stock buttons.
	 */
	private TradeTabBar buildMidCapPanel() {
		if (marketSet == null) return null;
		
		final EquityMarket mc = (EquityMarket)marketSet.findMarket(MarketType.MID_CAP_STOCK_MARKET);
		if (mc == null) return null;
		
		CacheScheduler.getInstance().suspend();

		TradeButtons[] tabButtons = new TradeButtons[4];
		for (int i=0; i<tabButtons.length; i++) {
			StockSeries record = mc.instrumentAt(i);
			if (record == null) continue;
			tabButtons[i] = new TradeButtons(record, marketSet.getPeriod(),
					startTime, endTime, getHost(), (TradeDetailPanel) getParent(),
					itemHeight, i + 13);
			tabButtons[i].setGradientColors(MARKET_COLORS[i%2]);
		}

		final TradeTabBar bar = new TradeTabBar(getHost(),  (TradeDetailPanel) getParent(), 
 			MarketType.MID_CAP_STOCK_MARKET, tabButtons);
 		bar.setBounds(getLeft(), getTop(), getRight(), getBottom());
		
 		CacheScheduler.getInstance().resume();
 		
		return bar;
	}
	
	/**
	 * Create a tab bar page containing short positions.
	 * @return Tab bar containing short positions.
	 */
	private TradeTabBar buildShortPanel() {
		if (marketSet == null) return null;
		
		ShortMarket shorts = (ShortMarket)marketSet.findMarket(MarketType.SHORT_MARKET);
		if (shorts == null) return null;
		
		CacheScheduler.getInstance().suspend();
		
		TradeDetailPanel parent = (TradeDetailPanel)getParent();
		
		TradeTabBar bar = new TradeTabBar(getHost(),  parent, MarketType.SHORT_MARKET, null);
		
		for (int i=0; i<shorts.getSlot(); i++) {
			Position pos = shorts.positionAt(i);
			// A null position ends the list; later positions are not examined.
			if (pos == null) break;
			
			StockChartView comp = null;
			MarketCode symbol = pos.getInstrument().fromShort();
			MarketType type = symbol.getMarket();
			if (type == MarketType.LARGE_CAP_STOCK_MARKET) {
				EquityMarket lc = (EquityMarket)marketSet.findMarket(MarketType.LARGE_CAP_STOCK_MARKET);
				if (lc != null ) {
					comp = new ShortHoldingView(lc.instrumentAt(symbol.getLevel()),
							pos.getCost(), pos.getQuantity(), marketSet.getPeriod(),
							startTime, getHost(),
							parent, itemHeight, symbol.getLevel() + 5);
				}
			} else if (type == MarketType.COMMODITIES_MARKET) {
 				CommodityMarket comps = (CommodityMarket)marketSet.findMarket(MarketType.COMMODITIES_MARKET);
 				if (comps != null) {
	 				comp = new ShortOrderView(comps.getQuote(symbol.getLevel()), 
	 						pos.getCost(), pos.getQuantity(), marketSet.getPeriod(),
	 						startTime, getHost(), parent, itemHeight, symbol.getLevel() + 9);
 				}
			} else if (type == MarketType.MID_CAP_STOCK_MARKET) {
				EquityMarket mc = (EquityMarket)marketSet.findMarket(MarketType.MID_CAP_STOCK_MARKET);
				if (mc != null ) {
					comp = new ShortHoldingView(mc.instrumentAt(symbol.getLevel()),
							pos.getCost(), pos.getQuantity(), marketSet.getPeriod(),
							startTime, getHost(),
							parent, itemHeight, symbol.getLevel() + 13);
				}
			}
				
			if (comp != null) {
				// Colour follows the position index, not the number of tabs added.
				comp.setGradientColors(MARKET_COLORS[i%2]);
				bar.addTab(comp);
			}
		}
		
		// check for empty list
		if (bar.getTabCount() == 0) {
			EmptyPositionView hold = new EmptyPositionView(getHost(), 
					parent, itemHeight);
			hold.setGradientColors(MARKET_COLORS[0]);
			bar.addTab(hold);
		}
		
		bar.setBounds(getLeft(), getTop(), getRight(), getBottom());
		CacheScheduler.getInstance().resume();
 		
		return bar;
	}
	
	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		// Example: a 600-wide small-screen view gives itemHeight 600 / 7.5 = 80.
		itemHeight = (int)((float)getContentWidth() / LABEL_SIZES[DeviceInfo.largeScreen]);
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Copies the rectangles that super.draw just computed, so hit tests use the last drawn
		// marker positions.
		for (int i=0; i<6; i++) hitRects[i].set(markerRects[i]);
	}
	
	/**
	 * Assign market record needed for drawing.
	 * @param m Market record.
	 * @param c Callback to stock names.
	 */
	public void setMarketData(MarketRecord m, NameTable c) {
		market = m;
		callback = c;
	}

	/**
	 * Assign state for all market records.
	 * @param markets Regional market records.
	 */
	public void setMarketSet(MarketSnapshot markets, long start, long end) {		
		marketSet = markets;
		startTime = start;
		endTime = end;

		if (marketSet == null) return;
		
		// update marker states
		if (marketSet.findMarket(MarketType.BOND_MARKET) != null) {
			if (!markerActive[0]) {
				markerActive[0] = true;
				pulseIndex[0] = 0;
				markerPulsing[0] = true;
				CacheScheduler.getInstance().add(this);
			}
		} else {
			markerActive[0] = false;
		}
		
		if (marketSet.findMarket(MarketType.LARGE_CAP_STOCK_MARKET) != null) {
			if (!markerActive[1]) {
				markerActive[1] = true;
				pulseIndex[1] = 0;
				markerPulsing[1] = true;
				CacheScheduler.getInstance().add(this);
			}
		} else {
			markerActive[1] = false;
		}

		if (marketSet.findMarket(MarketType.COMMODITIES_MARKET) != null) {
			if (!markerActive[2]) {
				markerActive[2] = true;
				pulseIndex[2] = 0;
				markerPulsing[2] = true;
				CacheScheduler.getInstance().add(this);
			}
		} else {
			markerActive[2] = false;
		}

		if (marketSet.findMarket(MarketType.MID_CAP_STOCK_MARKET) != null) {
			if (!markerActive[3]) {
				markerActive[3] = true;
				pulseIndex[3] = 0;
				markerPulsing[3] = true;
				CacheScheduler.getInstance().add(this);
			}
		} else {
			markerActive[3] = false;
		}

		if (marketSet.findMarket(MarketType.SHORT_MARKET) != null) {
			if (!markerActive[4]) {
				markerActive[4] = true;
				pulseIndex[4] = 0;
				markerPulsing[4] = true;
				CacheScheduler.getInstance().add(this);
			}
		} else {
			markerActive[4] = false;
		}
	}
	
	/**
	 * Replace state for one interval in the current market records.
	 * @param ticker Market record block of ticker information.
	 */
	public void setTickerInfo(BuySellUpdate ticker) {
		// Requires setMarketSet to have supplied a non-null snapshot first.
		marketSet.applyUpdate(ticker);
		startTime = ticker.getPrice();
		endTime = ticker.getQuantity();
	}


	@Override
	public boolean hitTest(int x, int y) {
		// Markers take priority over panning. Markers 0 to 5 (5 is the news marker) are checked here.
		for (int i=0; i<6; i++) {
			if (markerActive[i] && hitRects[i].contains(x, y)) {
				selectedIndex = i;
				return true;
			}
		}
		
		return super.hitTest(x, y);
	}

	@Override
	public void release() {
		super.release();
		for (int i=0; i<hitRects.length; i++) hitRects[i] = null;
		hitRects = null;
	}
	
	@Override
	public void onTouchMove(int x, int y) {
		// prevent dragging of marker
		if (selectedIndex == -1) super.onTouchMove(x, y);
	}
	
	@Override
	public Object onTouchUp(int x, int y) {
		Object hit = null;
		if (selectedIndex == -1) {
			hit = super.onTouchUp(x, y);
		} else {
			// A panel is built only if the release falls inside the same marker that was pressed.
			// The marker order matches setMarketSet.
			if (hitRects[selectedIndex].contains(x, y)) {
				if (selectedIndex == 5) {
					hit = buildNewsPanel();
				} else if (selectedIndex == 0) {
					hit = buildBondPanel();
				} else if (selectedIndex == 1) {
					hit = buildLargeCapPanel();
				} else if (selectedIndex == 2) {
					hit = buildCommodityPanel();
				} else if (selectedIndex == 3) {
					hit = buildMidCapPanel();
				} else if (selectedIndex == 4) {
					hit = buildShortPanel();
				}
				invalidate();
			}
			// Selection is cleared on every release, whether or not a panel was built.
			selectedIndex = -1;
		}
		return hit;
	}

	
	/**
	 * Return the bounds of the news marker.
	 * @return Bounds of the news marker.
	 */
	public Rect getNewsRect() {
		// Returns the live rectangle, which is overwritten on each draw.
		return hitRects[5];
	}	

	/**
	 * Return the bounds of the bond category marker.
	 * @return Bounds of the bond category marker.
	 */
	public Rect getBondRect() {
		return hitRects[0];
	}

	/**
	 * Return the bounds of the large cap equities category marker.
	 * @return Bounds of the large cap equities category marker.
	 */
	public Rect getLargeCapRect() {
		return hitRects[1];
	}
	
	/**
	 * Return the bounds of the commodities category marker.
	 * @return Bounds of the commodities category marker.
	 */
	public Rect getCommodityRect() {
		return hitRects[2];
	}
	
	/**
	 * Return the bounds of the mid cap equities category marker.
	 * @return Bounds of the mid cap equities category marker.
	 */
	public Rect getMidCapRect() {
		return hitRects[3];
	}
	
	/**
	 * Return the bounds of the short position category marker.
	 * @return Bounds of the short position category marker.
	 */
	public Rect getShortRect() {
		return hitRects[4];
	}
}
