/*
 * Holds a closed range of long values, with inclusive containment, intersection and shifting.
 */
package com.elvato.game.stockmarket.trade.order;

public class PriceRange {
	private long low;
	private long high;
	
	public PriceRange () {
		low = high = 0;
	}
	
	public PriceRange (long low, long high) {
		// Swapped arguments are reordered, so low never exceeds high.
		if (low > high) {
			this.low = high;
			this.high = low;
		} else {
			this.low = low;
			this.high = high;
		}
	}
	
	/**
	 * Returns null if either range is null or they don't overlap. Touching ends count as overlap:
	 * [1,5] and [5,9] give [5,5].
	 */
	public static PriceRange intersect (PriceRange one, PriceRange two) {
		PriceRange intersection = null;
		if (one != null && two != null) {
			if ((one.low > two.high) || (two.low > one.high)) {
				//No intersection
			} else {
				intersection = new PriceRange ();
				if (one.high < two.high)
					intersection.high = one.high;
				else
					intersection.high = two.high;
				if (one.low > two.low)
					intersection.low = one.low;
				else
					intersection.low = two.low;
			}
		}
		return intersection;
	}
	
	public long getLow () {
		return low;
	}
	
	/**
	 * Both ends move by the same amount, so the width is unchanged.
	 */
	public void shiftBy (long amount) {
		low -= amount;
		high -= amount;
	}
	
	public long getHigh () {
		return high;
	}
	
	public boolean contains (long value) {
		return value >= low && value <= high;
	}
}
