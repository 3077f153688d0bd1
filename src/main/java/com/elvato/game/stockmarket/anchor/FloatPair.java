/*
 * Holds two public, mutable floats as a Value subtype.
 */
package com.elvato.game.stockmarket.anchor;

public class FloatPair extends Value {
	public float first, second;
	
	public FloatPair(float first, float second) {
		this.first = first;
		this.second = second;
	}

}
