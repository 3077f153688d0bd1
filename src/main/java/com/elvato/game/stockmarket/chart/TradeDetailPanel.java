/*
 * Lays out a trading screen made of a header board, a position list, an undo/redo toolbar and a
 * tab handle, and pushes game messages into them. The bind methods take account, market and
 * history data from advance, update, trade and transfer messages and hand it to each child. The
 * index in the children array sets draw order (3 down to 0) and hit order (0 up to 3). A touch
 * picks a focused child in hitTest; moves and the release go to that child. A TogglePanel returned
 * on release becomes an overlay, drawn over a dimmed screen, that gets hits first.
 */
package com.elvato.game.stockmarket.chart;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.elvato.game.stockmarket.DeviceInfo;
import com.elvato.game.stockmarket.headlines.Toggles;
import com.elvato.game.stockmarket.holdings.Bar;
import com.elvato.game.stockmarket.holdings.MarginPosition;
import com.elvato.game.stockmarket.holdings.FundPosition;
import com.elvato.game.stockmarket.holdings.Position;
import com.elvato.game.stockmarket.layout.Direction;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.messages3.AdvanceUpdate;
import com.elvato.game.stockmarket.messages3.BuySellUpdate;
import com.elvato.game.stockmarket.messages3.TransferUpdate;
import com.elvato.game.stockmarket.messages3.UpdateMessage;
import com.elvato.game.stockmarket.portfolio.ExposureType;
import com.elvato.game.stockmarket.portfolio.StrategyType;
import com.elvato.game.stockmarket.trade.TogglePanel;
import com.elvato.game.stockmarket.view.ElementView;

public class TradeDetailPanel extends Widget {

	/**
	 * Rows are picked by DeviceInfo.largeScreen, which must therefore be 0 or 1. Columns hold the
	 * list's left and right edges as fractions of the width.
	 */
	private static final float[][] listBoundsRatios = {
		{ 0.0000f, 0.3000f, },
		{ 0.0000f, 0.2000f, }
	};
	
	/**
	 * Fraction of the height given to the toolbar strip at the bottom of the list column.
	 */
	private static final float[] listBottomRatios = {
		0.125f,
		0.075f
	};

	/**
	 * Side of the square tab handle as a fraction of the height.
	 */
	private static final float[] tabsSizeRatios = {
		0.5f,
		0.3f,
	};

	// widgets.
	private Widget[] children;
	private UndoRedoBar toolbar;
	
	private HandleWidget tabs;
	private PositionListView list;
	private MarketBoardView header;
	
	
	
	// state.
	private Widget focused;
	
	/**
	 * Owned here: replacing it with setOverlay releases the previous one.
	 */
	private TogglePanel overlay;

	
	  // ~ * ~ * ~ * ~ * ~ * ~ * ~
	 // *  C O N S T R U C T O R
	// ~ * ~ * ~ * ~ * ~ * ~ * ~
	public TradeDetailPanel(ElementView owner, Widget parent) {
		super(owner, parent);

		// widgets.
		header = new MarketBoardView(owner, this);
		list = new PositionListView(owner, this);
		tabs = new HandleWidget(owner, this);
		toolbar = new UndoRedoBar(owner, this, this);
		
		// children are drawn from last to first.
		children = new Widget[4];
		children[0] = list;
		children[1] = tabs;
		// The header spans the whole panel, so index 3 draws it first (underneath) and hit-tests
		// it last.
		children[3] = header;
		children[2] = toolbar;
	}

	  // ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~
	 // *  U T I L I T Y   A C C E S S O R S
	// ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~
	
	public PositionListView getList() {
		return list;
	}
	
	  // ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ *
	 // *  W I D G E T   A P I   O V E R R I D E
	// ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~ * ~
	

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);

		// header.
		children[3].setBounds(left, top, right, bottom);
		
		// list.
		int leftlist = (int) (listBoundsRatios[DeviceInfo.largeScreen][0] * getContentWidth()) + left;
		// Width 1000 on a small screen gives the list columns 0 to 300.
		int rightlist = (int) (listBoundsRatios[DeviceInfo.largeScreen][1] * getContentWidth()) + left;
		// Height 800 on a small screen leaves a 100-pixel toolbar strip, so toolbarTop = bottom −
		// 100.
		int toolbarTop = bottom - (int) (listBottomRatios[DeviceInfo.largeScreen] * (float) getContentHeight());
		children[0].setBounds(leftlist, top, rightlist, toolbarTop);
		
		// undo/redo toolbar.
		children[2].setBounds(leftlist, toolbarTop, rightlist, bottom);
		
		// game tabs.
		int shortEdge = (int) ((float) getContentHeight() * tabsSizeRatios[DeviceInfo.largeScreen]);
		// A square pinned 10 pixels inside the bottom-right corner. With width 1000, height 800
		// and ratio 0.5, it spans 590,390 to 990,790.
		int tabsLeft = getContentWidth() + left - shortEdge - 10;
		int tabsTop = getContentHeight() + top - shortEdge - 10;
		int tabsRight = getContentWidth() + left - 10;
		int tabsBottom = getContentHeight() + top - 10;
		children[1].setBounds(tabsLeft, tabsTop, tabsRight, tabsBottom);
	}
	

	
	@Override
	public void draw(Canvas c) {
		c.save();
		c.clipRect(getBounds());

		// draw children in reverse order.
		for (int i = 3; i >= 0; --i) {
			children[i].draw(c);
		}
		
		if (overlay != null) {
			// draw background for overlay.
			if(overlay.isVisible()) {
				// The dimming only appears while the overlay is visible, but draw is called on the
				// overlay either way.
				c.drawColor(0xC0000000);
			}
			
			// draw overlay on top of everything.
			overlay.draw(c);
		}
		
		c.restore();
	}
	
	public void bindAdvance(AdvanceUpdate value) {
		// setData runs first so that new position rows exist before the header and tabs are
		// updated.
		Bar store = value.getAccount().getPayload();
		PositionListView list = (PositionListView) children[0];
		list.setData(store, value.getMarkets());
		long cash = value.getAccount().getPayload().getOpen();
		MarginPosition marginPosition = (MarginPosition) value.getAccount().getPayload().findPosition(StrategyType.MARGIN);
		// Borrowed amount is cash minus cost on the margin position, or 0 when the account has
		// none.
		long borrow = (marginPosition != null) ? marginPosition.getCash() - marginPosition.getCost() : 0; 
		header.setMarketData(value.getMarket(), value.getSecurity());
		header.setMarketSet(value.getMarkets(), cash, borrow);
		
		boolean cashNegative = value.getAccount().getPayload().getOpen() < 0;
		boolean hav = false;
		for (int i = 0; i < value.getAccount().getPayload().getPositionCount(); ++i) {
			Position pos = value.getAccount().getPayload().getPosition(i);
			// The exchange type is checked before the cast, so only PROPORTIONAL positions become
			// FundPosition. Any one of them reporting isOpen (needs rebalancing) sets the first flag.
			if (pos != null && pos.getExchange() == ExposureType.PROPORTIONAL) {
				FundPosition fundPosition = (FundPosition) pos;
				if (fundPosition.isOpen()) hav = true;
			}
		}
		if (hav) {
			tabs.setDirection(true, cashNegative);
		} else {
			tabs.setDirection(false, cashNegative);
		}
		// For example, period 3 with 8 quarters gives (3 + 1) / 8 = 0.5, so the first period
		// already shows some progress.
		float counter = (float) (value.getMarkets().getPeriod() + 1) / (float) Toggles.quarterCount;
		tabs.setProgress(counter);
		
		// An advance disables both history buttons.
		toolbar.setButtonEnabled(HistoryAction.UNDO, false);
		toolbar.setButtonEnabled(HistoryAction.REDO, false);
	}
	
	public void bindBuySell(BuySellUpdate effect) {
		PositionListView list = (PositionListView) children[0];
		// The matching row gets the position and price; every other row gets just the price.
		list.updateItemValue(effect.getSecurity(), effect.getPrice());
		
		header.setTickerInfo(effect);
		
		// Both tab flags come from the trade message: the price sign and the buy flag.
		boolean cashNegative = effect.getPrice() < 0;
		boolean usesMargin = effect.isBuy();
		if (usesMargin) {
			tabs.setDirection(true, cashNegative);
		} else {
			tabs.setDirection(false, cashNegative);
		}
		
		// Undo follows the settled flag and redo follows the cancelled flag.
		toolbar.setButtonEnabled(HistoryAction.UNDO, effect.isSettled());
		toolbar.setButtonEnabled(HistoryAction.REDO, effect.isCancelled());
	}
	
	public void bindTransfer(TransferUpdate move) {
		PositionListView list = (PositionListView) children[0];
		// Both ends of the transfer are refreshed. updateItem ignores a null position.
		list.updateItem(move.getSource());
		list.updateItem(move.getDestination());

		boolean designSession = move.isSourceOk();
		// The second argument is read back from the tabs rather than from the message.
		tabs.setDirection(designSession, tabs.isForward());

		toolbar.setButtonEnabled(HistoryAction.UNDO, move.isDestinationOk());
		toolbar.setButtonEnabled(HistoryAction.REDO, move.isMargin());
	}
	
	/**
	 * Repeats the steps of bindAdvance for an UpdateMessage; a change to one should be mirrored in
	 * the other.
	 */
	public void bindUpdate(UpdateMessage token) {
		Bar store = token.getAccount().getPayload();
		PositionListView list = (PositionListView) children[0];
		list.setData(store, token.getMarkets());
		long cash = token.getAccount().getPayload().getOpen();
		MarginPosition marginPosition = (MarginPosition) token.getAccount().getPayload().findPosition(StrategyType.MARGIN);
		long borrow = (marginPosition != null) ? marginPosition.getCash() - marginPosition.getCost() : 0; 
		header.setMarketData(token.getMarket(), token.getSecurity());
		header.setMarketSet(token.getMarkets(), cash, borrow);
		
		boolean cashNegative = token.getAccount().getPayload().getOpen() < 0;
		boolean hav = false;
		for (int i = 0; i < token.getAccount().getPayload().getPositionCount(); ++i) {
			Position pos = token.getAccount().getPayload().getPosition(i);
			if (pos != null && pos.getExchange() == ExposureType.PROPORTIONAL) {
				FundPosition fundPosition = (FundPosition) pos;
				if (fundPosition.isOpen()) hav = true;
			}
		}
		
		if (hav) {
			tabs.setDirection(true, cashNegative);
		} else {
			tabs.setDirection(false, cashNegative);
		}
		
		float counter = (float) (token.getMarkets().getPeriod() + 1) / (float) Toggles.quarterCount;
		tabs.setProgress(counter);
		
		toolbar.setButtonEnabled(HistoryAction.UNDO, false);
		toolbar.setButtonEnabled(HistoryAction.REDO, false);
	}
	
	
	public void setOverlay(TogglePanel value) {
		// The old overlay is released even when value is the same object, so pass a new panel or
		// null.
		if (overlay != null) {
			overlay.release();
			overlay = null;
		}
		// Through setCollapsed, an active overlay calls tabs.setOpen(false); a null or inactive
		// one calls setOpen(true).
		if (value != null && value.isActive()) {
			setCollapsed(false);
		} else {
			setCollapsed(true);
		}
		overlay = value;
	}
	
	public void setCollapsed(boolean value) {
		tabs.setOpen(value);
	}
	
	@Override
	public boolean hitTest(int x, int y) {
		// Any touch inside the bounds is consumed, even on empty space. In that case focused keeps
		// whatever value it had.
		if (getBounds().contains(x, y)) {

			// an overlay takes the hit first; a miss dismisses it.
			if (overlay != null) {
				if (overlay.hitTest(x, y)) {
					focused = overlay;
					return true;
				} else {
					// A miss dismisses the overlay, and the same touch then goes on to the
					// children.
					setOverlay(null);
					focused = null;
				}
			}
			
			// check hit against children.
			for (int i = 0; i < children.length; ++i) {
				if (children[i].hitTest(x, y)) {
					focused = children[i];
					return true;
				}
			}
			
			return true;
		} else return false;
	}
	
	@Override
	public void release() {
		if (children != null) {
			// Each child is released in index order. The header, list and tab fields are then
			// cleared together with focus and overlay.
			for (int i = 0; i < children.length; ++i) {
				if (children[i] != null) {
				}
				children[i].release();
				children[i] = null;
			}
			children = null;
		}
		
		header = null;
		list = null;
		tabs = null;
		focused = null;
		overlay = null;
		
		super.release();
	}

	@Override
	public void onTouchMove(int x, int y) {
		// Moves go only to the widget picked by the last hitTest.
		if (focused != null) {
			focused.onTouchMove(x, y);
		}
	}
	
	@Override
	public Object onTouchUp(int x, int y) {
		Object semantics = null;
		if (focused != null) {
			// Focus lasts one gesture. A TogglePanel result is installed as the overlay and hidden
			// from the caller, who gets null.
			semantics = focused.onTouchUp(x, y);
			focused = null;

			if (semantics instanceof TogglePanel) {
				setOverlay((TogglePanel) semantics);
				semantics = null;
			}
		}
		return semantics;
	}

	/**
	 * Returns the strategy type of the first row, top to bottom, whose bounds contain the point.
	 * Returns null on a miss or after release.
	 */
	public StrategyType findItemAt(int x, int y) {
		StrategyType retval = null;
		
		if (list != null) {
			for (int i = 0; i < list.getSize(); ++i) {
				Widget subject = list.getAt(i, Direction.DOWN);
				if (subject != null) {
					if (subject.getBounds().contains(x, y)) {
						if (subject instanceof PortfolioView) {
							retval = ((PortfolioView) subject).getOwner();
							break;
						}
					}
				}
			}
		}
		
		return retval;
	}

	public HandleWidget getTabs() {
		return tabs;
	}
	
	public MarketBoardView getHeader() {
		return header;
	}
	
	public TogglePanel getOverlay() {
		return overlay;
	}

	/**
	 * These bounds come straight from the toolbar, so they follow its last layout.
	 */
	public Rect getUndoBounds() {
		return toolbar.getUndoBounds();
	}
	
	public Rect getMenuBounds() {
		return toolbar.getMenuBounds();
	}
	
	public Rect getRedoBounds() {
		return toolbar.getRedoBounds();
	}
}
