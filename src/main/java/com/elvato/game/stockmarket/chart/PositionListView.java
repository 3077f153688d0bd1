package com.elvato.game.stockmarket.chart;

import java.util.Iterator;

import com.elvato.cache.CacheScheduler;
import com.elvato.cache.Validatable;
import com.elvato.collections.UniqueObjectList;
import com.elvato.game.stockmarket.marketdata.MarketSnapshot;
import com.elvato.game.stockmarket.holdings.Bar;
import com.elvato.game.stockmarket.holdings.Position;
import com.elvato.game.stockmarket.layout.Direction;
import com.elvato.game.stockmarket.layout.ScrollList;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

/**
 * Scrolling list of PortfolioView rows. Rows in items are stepped every tick, and the list stays
 * scheduled while any remain.
 */
public class PositionListView extends ScrollList implements Validatable {

	
	// constants.
	private static final int slotHeight = CacheScheduler.getTicksPerSecond() / 4;
	
	// variables.
	private UniqueObjectList items;
	
	
	public PositionListView(ElementView owner, Widget parent) {
		super(owner, parent);
		items = new UniqueObjectList();
	}
	
	
	  // **********************************
	 // *  W I D G E T   O V E R R I D E
	// **********************************
	
	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		// Rows receive the list's bounds only when the width changes. A height-only change leaves
		// them as they are.
		if (right - left != getContentWidth()) {
			for (int i = 0; i < getSize(); ++i) {
				Widget futp = getAt(i, Direction.DOWN);
				futp.setBounds(left, top, right, bottom);
			}
		}
		super.setBounds(left, top, right, bottom);
	}
	
	
	
	  // ***************************************
	 // *  L I S T   A P I
	// ***************************************
	
	/**
	 * Update the view of a position.
	 */
	public void updateItem(Position sector) {
		if (sector != null) {
			for (int i = 0; i < getSize(); ++i) {
				PortfolioView collectionView = (PortfolioView) getAt(i, Direction.DOWN);
				if (collectionView != null) {
					// Rows are matched by identity of the position type. Only the first match is
					// updated, then the method returns.
					if (collectionView.getOwner() == sector.getType()) {
						collectionView.setPortfolio(sector);
						refresh();
						return;
					}
				}
			}
		} else return;
	}

	
	/**
	 * Update the view of a position together with a new value;
	 * all other views only receive the new value.
	 */
	public void updateItemValue(Position sector, long newValue) {
		if (sector != null) {
			for (int i = 0; i < getSize(); ++i) {
				PortfolioView collectionView = (PortfolioView) getAt(i, Direction.DOWN);
				if (collectionView != null) {
					if (collectionView.getOwner() == sector.getType()) {
						// Every row is visited. The matching row gets both the position and the
						// value; the others get only the value.
						collectionView.setPortfolioAndTime(sector, newValue);
						refresh();
					} else collectionView.setTimestamp(newValue);
				}
			}
		}
	}
	
	public void setData(Bar store, MarketSnapshot ledger) {
		if (store != null) {
			// Existing rows are rebound by index, so row i shows store.getPosition(i).
			for (int i = 0; i < getSize(); ++i) {
				Widget futp = getAt(i, Direction.DOWN);
				if (futp instanceof PortfolioView) {
					PortfolioView portfView = (PortfolioView) futp;
					portfView.setPortfolioLedgerAndTime(
							store.getPosition(i), ledger, store.getOpen());
				}
			}

			int size0 = getSize();
			boolean anythingAdded = false;
			int itemsAdded = 0;
			// Creates one row for each position beyond the current row count. Rows are never
			// removed here.
			for (int i = size0; i < store.getPositionCount(); ++i) {
				PortfolioView fundView = new PortfolioView(this.getHost(), this, (TradeDetailPanel) this.getParent());
				add(fundView, i * -1);
				anythingAdded = true;
				itemsAdded++;
			}
			if (anythingAdded) {
				setBounds(getLeft(), getTop(), getRight(), getBottom());
				for (int i = 0; i < itemsAdded; ++i) {
					Widget futp = getAt(i + size0, Direction.DOWN);
					if (futp instanceof PortfolioView) {
						PortfolioView pv = (PortfolioView) futp;
						pv.setPortfolioLedgerAndTime(
								store.getPosition(i + size0), ledger, store.getOpen());
						// New rows start one list width to the left. Slide targets are staggered:
						// the first new row waits 3 slots, the next 4, and so on.
						pv.setScrollOffset(getContentWidth() * -1);
						pv.setSlideTarget((i + 3) * slotHeight);
						// add to animation scheduler if necessary.
						if (getContentWidth() > 0) {
							CacheScheduler.getInstance().add(pv);
						}
					}
				}
			}
			invalidate();
		} else return;
	}

	
	
	  // ***************************************
	 // *  V A L I D A T A B L E   A P I . . .
	// ***************************************
	
	@Override
	public boolean isValid() {
		boolean retval = super.isValid();
		
		if (items.size() > 0) {
			Iterator<Object> iter = items.iterator();
			while (iter.hasNext()) {
				PortfolioView next = (PortfolioView) iter.next();
				// A row leaves the set once stepHeight returns false.
				boolean valid = next.stepHeight();
				if (!valid) {
					items.remove(next);
				}
			}
			
			if (!retval) {
				// Keeps ticking while any row still animates. The bounce check runs only after
				// they all finish and the base class is idle.
				if (items.size() > 0) retval = true;
				else {
					// "bounce" when reaching page length...
					int contentHeight = computeContentHeight();
					// Scrolled above the top: animate back to offset 0.
					if (scrollOffset < 0) {
						animFrame = 0;
						animTarget = 0;
						animDistance = scrollOffset;
						animating = true;
						retval = true;
					} else if (scrollOffset > (contentHeight - getContentHeight())) {
						animFrame = 0;
						// Past the end: settle on the last full page, or on 0 when the content is
						// shorter than the view. E.g. content 500 in a 300 view gives target 200.
						// animDistance is stored relative to that target.
						animTarget = (contentHeight < getContentHeight()) ? 0 : contentHeight - getContentHeight();
						animDistance = scrollOffset - animTarget;
						animating = true;
						retval = true;
					}
				}
			}
			
			setBounds(getLeft(), getTop(), getRight(), getBottom());
		}
		return retval;
	}

	
	
	  // ***************************************
	 // *  W I D G E T   A P I
	// ***************************************
	 
	
	public boolean addItem(PortfolioView subject) {
		// Adding a row already in the set returns false and schedules nothing.
		boolean modified = items.add(subject);
		if (modified) {
			CacheScheduler.getInstance().add(this);
		}
		return modified;
	}
	
	@Override
	public void release() {
		super.release();
		items.clear();
		items = null;
	}
	
	
	public PortfolioView getItem(int index) {
		return (PortfolioView) getAt(index, Direction.DOWN);
	}
}
