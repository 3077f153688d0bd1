/*
 * Holds three public, mutable ints as a Value subtype; the one-argument constructor stores its
 * value in low and sets mid and high to zero.
 */
package com.elvato.game.stockmarket.anchor;

public class IntTriple extends Value {
	public int low, mid, high;
	
	public IntTriple(int value) {
		this.low = value;
		this.mid = 0;
		this.high = 0;
	}
	
	public IntTriple(int low, int mid, int high) {
		this.low = low;
		this.mid = mid;
		this.high = high;
	}
	

}
