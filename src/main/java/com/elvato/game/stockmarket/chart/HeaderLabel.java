/*
 * Configures a ticker strip that scrolls up to eight names from a message's name table. Each
 * advance or update message clears the strip, refills it and rebuilds its bitmaps. The scroll
 * speed is recomputed from the content width whenever the bounds change.
 */
package com.elvato.game.stockmarket.chart;

import android.graphics.Typeface;

import com.elvato.cache.CacheScheduler;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.lists.NameTable;
import com.elvato.game.stockmarket.messages3.AdvanceUpdate;
import com.elvato.game.stockmarket.messages3.UpdateMessage;
import com.elvato.game.stockmarket.view.ElementView;

public class HeaderLabel extends TickerView {

	public HeaderLabel(ElementView owner, Widget parent) {
		super(owner, parent);
		setBackgroundColor(0xFF202020);
		setTextColor(0xFFFFC90E);
		setTypeface(Typeface.create("Helvetica", Typeface.BOLD));
		
		setCircleSeparator(true);
		setSeparatorVisible(true);
		// Integer division, so with 30 ticks per second this gives 2. It is only a starting value,
		// because setBounds replaces it.
		setScrollSpeed(60 / CacheScheduler.getTicksPerSecond());
		setMaxItems(8);
	}

	private void addNames(NameTable nt) {
		if (nt != null) {
			// Capped at 8 to match setMaxItems; a table with fewer names adds them all.
			int count = (nt.getCount() < 8) ? nt.getCount() : 8;
			// Walks from the last name down to the first, so the names are added in reverse table
			// order. A null table adds nothing and leaves the strip empty.
			for (int i = count - 1; i >= 0; --i) {
				addText(nt.getName(i));
			}
		}
	}
	
	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		// Speed scales with width: for example, width 640 at 30 ticks per second gives 0.046875 ×
		// 640 / 30 = 1. The float result is truncated, so narrow strips can get 0.
		setScrollSpeed((int) (0.046875f * getContentWidth() / CacheScheduler.getTicksPerSecond()));
	}
	
	public void addEntries(AdvanceUpdate messages3) {
		// Clearing first keeps names from earlier messages from piling up; refreshBitmaps must
		// come after the names are added.
		clearItems();
		addNames(messages3.getSecurity());
		refreshBitmaps();
	}

	public void showUpdate(UpdateMessage messages3) {
		clearItems();
		addNames(messages3.getSecurity());
		refreshBitmaps();
	}
	
}
