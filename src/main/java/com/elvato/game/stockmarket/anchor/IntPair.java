/*
 * Wraps two ints as a Value that callers can read and change directly.
 */
package com.elvato.game.stockmarket.anchor;

/**
 * Holds two ints as a Value; both fields are public and mutable.
 */
public class IntPair extends Value {
	public int first, second;
	
	public IntPair(int first, int second) {
		this.first = first;
		this.second = second;
	}

}
