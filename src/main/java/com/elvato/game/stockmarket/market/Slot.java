package com.elvato.game.stockmarket.market;

public class Slot {
	public MarketCode code;
	public int count;
	public long value;
	
	/**
	 * Initialize a slot
	 */
	public Slot(MarketCode code, int count, long value) {
		this.code = code;
		this.count = count;
		this.value = value;
	}
	
	/**
	 * Shallow copy constructor
	 */
	public Slot(Slot other) {
		// A null source leaves code null and count and value at 0.
		if (other != null) {
			code = other.code;
			count = other.count;
			value = other.value;
		}
	}
	
	/**
	 * Size of a serialized slot in bytes
	 */
	public static int byteSize() {
		// 14 = 2 + 4 + 8, the sizes of a short, an int and a long.
		return 14;
	}
}
