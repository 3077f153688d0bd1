package com.elvato.game.stockmarket.cycle;

import com.elvato.game.stockmarket.marketdata.PriceSeries;

/**
 * Cycle tracker for GDP data. Keeps a node list of past periods
 * and the start of the current phase.
 *
 */
public class CycleTracker {
	
	private PeriodList periods;
	private short start;
	private CyclePhase phase;
	
	/** Default constructor. Starts in a normal phase at period 0. */
	public CycleTracker() {
		periods = new PeriodList();
		start = 0;
		phase = CyclePhase.NORMAL;
	}
	
	/** Classify a downturn by a given range of periods. 
	 * @param start = the first cycle within a range, measured by GDP.
	 */
	private CyclePhase classifyRange(short[] changes, short start, short end) {
		// A negative start is the -1 from findDownturnStart when the current change is not a
		// decline.
		if (start < 0) {
			return CyclePhase.NORMAL;
		}
		// Find the length of the range.
		int period = (end - start) + 1;
									
		// Flag if collapsing, or return recession at 2 consecutive decays.
		if (period >= 8) {
			return CyclePhase.DEPRESSION;
		} else {
			for (int i = start; i <= end; i++) {
				// In a shorter run, any single change of -8500 or less also makes it a depression.
				if (changes[i] <= -8500) return CyclePhase.DEPRESSION;
			}
			// A single decline stays NORMAL.
			return (period >= 2)? CyclePhase.RECESSION : CyclePhase.NORMAL;
		}
		
	}
	
	/** Traces back a change corresponding to a boom. Measures average growth.
	 *  @param series = series of changes.
	 *  @return the start of the boom, or -1 if no boom.
	 */
	private short findBoomStart(short[] series, short period) {
		// Fewer than 4 changes cannot fill the 4-period window.
		if (series.length < 4) return -1;
		
		// Reject if the current point is a negative change.
		if (series[period] < 0) return -1;
		
		// Measure over the last 4 periods, or over the whole running boom.
		int plateau = 4;
		if (phase == CyclePhase.BOOM) {
			// While a boom runs, the window spans the whole boom, so it ends only when the boom's
			// full average drops under 6%.
			plateau = period - start + 1;
		}
		
		double factor = 1.0;
		for (int i=0; i < plateau; i++) { 
			// Changes are scaled by 100000: 6000 adds 6%. Four changes of 6000 give a geometric
			// mean of 1.06, which counts as a boom.
			factor *= (series[period - i] / 100000.0) + 1.0; 
		}
		double yearly = Math.pow(factor, 1.0 / plateau);
		if (yearly >= 1.06) { // 6% or more measures as a boom phase.
			// First period of the window, e.g. period 9 with a window of 4 gives 6.
			return (short)(period - plateau + 1);
		} else {
			return -1;
		}
	}
	
	/** Traces back a change corresponding to a recession or depression. */
	private short findDownturnStart(short[] series, short period) {
		// Not a downturn if the current change is non-negative.
		if (series[period] >= 0) return -1;
		
		// Mark the start.
		int index = period;
		
		// Trace back to the first of the consecutive negative changes.
		boolean found = false;
		// Stops at index 0 or after a non-negative change. With changes at 3..5 negative and at 2
		// positive, period 5 gives 3.
		while ((!found) && (index > 0)) { 
			if (series[index-1] >= 0) {
				found = true;
			} else {
				index--;
			}
		}
		return (short)index;
	}
	
	/** Gets a period by index, 0 -> ...
	 */
	public Period getPeriod(int index) {
		return periods.getPeriod(index);
	}
	
	/** Gets the currently active phase. */
	public CyclePhase getPhase() { return phase; }
	
	/** Updates the cycle-tracking state. 
	 * @return if the call changed state */
	public boolean update(PriceSeries series) {
		if (series == null) return false;
		short[] changes = series.getPrices();
		if (changes == null) return false;
		
		// Get the last price change.
		int period = changes.length - 1;
		// The last entry is taken as the current period.
		short change = changes[period];
		
		// Determine a new phase.
		CyclePhase newPhase = CyclePhase.NORMAL;
		short newStart = (short)period;
		if (change >= 0) {
			// Find the start of a boom, if any.
			newStart = findBoomStart(changes,(short)period);
			if (newStart > 0) {
				newPhase = CyclePhase.BOOM;
			} else {
				newStart = (short)period;
			}
		} else {
			// Find the start of a downturn.
			newStart = findDownturnStart(changes,(short)period);
			newPhase = classifyRange(changes,newStart,(short)period);
			// A lone decline resets the start to the current period.
			if ((newPhase != CyclePhase.RECESSION) && (newPhase != CyclePhase.DEPRESSION)) {
				newStart = (short)period;
			}
		}
		
		// Update on a phase shift.
		boolean result = false;
		if (phase != newPhase) {
			// Log the old phase if it has a different start.
			if (start != newStart) {
				periods.add(new Period(start, (short)(newStart - 1), phase));
			}
			start = newStart;
			phase = newPhase;
			result = true;
		}
		
		return result;
	}

	public int getPeriodCount() { return periods.getSize(); }
}
