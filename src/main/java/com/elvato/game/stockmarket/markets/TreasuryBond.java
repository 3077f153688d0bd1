/*
 * Keeps a per-cycle series of scaled rates in a ShortList, seeded from the calendar or from a
 * replayed BondQuote, and fills later cycles lazily. yieldAt calls extend until the asked cycle
 * holds a value and divides it by 1000, and quoteAt calls it before getValues reads the series, so
 * the quote includes what was filled. Quantity is a flat 10000 per valid cycle, and getWeights
 * repeats it over the full series length.
 */
package com.elvato.game.stockmarket.markets;

import com.elvato.game.stockmarket.pricing.StockSeries;
import com.elvato.game.stockmarket.collections.ShortList;
import com.elvato.game.stockmarket.marketdata.BondQuote;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;

/**
 * TreasuryBond: tier 2 bond market series. Values are calendar rates
 * scaled by 1000 and are extended from the calendar on demand.
 *
 */
public class TreasuryBond extends Security {
		
		ShortList history; // series data using a random-access list implementation.
	
		/** Empty series creator.
		 *  Starts with a single entry taken from the calendar, or 4800 without one.
		 */
		public TreasuryBond(StockSeries context) {
			super((short)28, (byte)2, context);
			history = new ShortList();
			if (getCalendar() == null) {
				// 4800 equals toScaledRate at the 3.25 pivot, so a series without a calendar sits
				// at that value.
				history.add((short)4800);
			} else {
				history.add(toScaledRate(getCalendar().getPrice((short)0)));
			}
		}
		
	    /** Pre-initialization series creator.
	     *  @param quote tradable quote to retrieve series data from.
	     *  	initializes an empty series if the quote is null.
	     */
		public TreasuryBond(BondQuote quote, StockSeries context) {
			// The super arguments match the first constructor, so both build the same kind of
			// security.
			super((short)28, (byte)2, context);
			// A fresh one-entry series is built when the quote is null, its security is not on the
			// bond market, or its level is not 2. Any other quote supplies the stored changes.
			if ((quote == null) || (quote.getSecurity().getMarket() != MarketType.BOND_MARKET)
					|| (quote.getSecurity().getLevel() != 2)) {
				history =  new ShortList();
				if (getCalendar() == null) {
					history.add((short)4800);
				} else {
					history.add(toScaledRate(getCalendar().getPrice((short)0)));
				}
			} else {
				// The quote's changes become the series, so later extend calls continue after its
				// last entry.
				history = new ShortList(quote.getChanges());
			}
			
		}
		
	    /** Maps a rate of 3.25 or more onto 4.8..6.99 and a lower rate
	     *  onto 1.1..4.8, then scales the result by 1000.
	     */
		private short toScaledRate(float rate) {
			float result;
			
			if (rate >= 3.25f) {
				// Both branches give 4.8 at rate 3.25. Rate 16.25 gives 6.99 and rate -9.75 gives
				// 1.1; rates outside -9.75..16.25 map past those ends.
				result = 4.8f + ((rate - 3.25f) / 13.0f) * (6.99f - 4.8f);
			} else {
				// For example, rate 0 gives 3.7 × 0.75 + 1.1 = 3.875, scaled to 3875; rate 9.75
				// gives 5.895, scaled to 5895.
				result = (4.8f - 1.1f) * ((rate - -9.75f) / 13.0f) + 1.1f;
			}
			
			// Adding 0.5 before the cast rounds positive results to the nearest unit, e.g. 4.8
			// becomes 4800.
			return (short)((result * 1000.0f) + 0.5f);
		}
    
	    /** Appends data from the calendar to fill in beyond the existing series. */
	    private void extend() {
	    	// One past the last entry, so each call appends the calendar rate for the next cycle.
	    	short index = (short)(history.getLastIndex()+1);
	    	
	    	if (getCalendar() == null) {
	    		// Without a calendar every added cycle repeats 4800.
	    		history.add((short)4800);
	    	} else {
		    	short rate = toScaledRate(getCalendar().getPrice(index));
		    	history.add(rate);
	    	}
	    }
	    
	    /** Quantity implementation (10000) */
		@Override
		public int quantityAt(short cycle) {
			// An invalid cycle gives -1; a valid one gives 10000 without reading the stored value
			// or extending the series.
			if (!history.isValidIndex(cycle)) return -1;
			return 10000;
		}
		
	    /** Yield implementation, extending the series until the cycle is filled in. */
		@Override
		public float yieldAt(short cycle) {
			if (history.isValidIndex(cycle)) {				
				short index = history.get(cycle);
				// Short.MIN_VALUE marks an unfilled entry; calendar values keep being appended
				// until get(cycle) returns anything else.
				while (index == Short.MIN_VALUE) {
					extend();
					index = history.get(cycle);
				}
				// Undoes the scaling: 4800 gives 4.8.
				return (index / 1000.0f);
			} else {
				// -32768.0 signals a cycle outside the series.
				return -32768.0f;
			}
		}
		
	    /** Gets a snapshot with all known information up to the given cycle. */
		@Override
		public BondQuote quoteAt(short cycle) {
			
			// The market code pairs the bond market with this security's getTier().
			MarketCode code = new MarketCode(MarketType.BOND_MARKET,getTier());
			// Results are discarded; yieldAt runs so that any extension of the series happens
			// before getValues copies it.
			quantityAt(cycle);
			yieldAt(cycle);
			// Built after yieldAt, so its length counts any entries extend just added.
			int[] amounts = getWeights(cycle);
			short[] changes = getValues(cycle);
			
			return new BondQuote(code,amounts,changes);
		}
	
		/** Gets the number of units over time. */
		public int[] getWeights(short cycle) {
			// Null for an invalid cycle, matching the -1 from quantityAt.
			if (!history.isValidIndex(cycle)) return null;
			// The length covers the whole series, not just up to cycle, and every entry is the
			// fixed 10000.
			int qtyIndex = history.getLastIndex() + 1;
			
			int[] result = new int[qtyIndex];
			for (int i=0; i < qtyIndex; i++) {
				result[i] = 10000;
			}
			return result;
		}
		
		/**
		 * Reads the series as it stands and never extends it; quoteAt runs yieldAt first so the
		 * cycle is filled.
		 */
		public short[] getValues(short cycle) { return history.toArray(cycle); }
		 
}
