package com.elvato.game.stockmarket.collections;

/**
 * Represents a single slot in a PriceHistory object.
 *
 */
class Slot {

	 /**
	  * Long.MIN_VALUE in start or end marks that half unset.
	  */
	 public long start;
	 public long end;
	 final PriceHistory owner;

	/**
	 * Constructor.
	 *
	 * @param owner The parent PriceHistory object.
	 */
	Slot(PriceHistory owner) {

		// Accept and store the parameter.
		this.owner = owner;

	}

}
