package com.elvato.game.stockmarket.anchor;

/**
 * Holds two ints as a Value; both fields are public and mutable.
 */
public class Point extends Value {
	public int first, second;
	
	public Point(int first, int second) {
		this.first = first;
		this.second = second;
	}

}
