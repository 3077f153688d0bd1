/*
 * Wraps one public, mutable int as a Value subtype.
 */
package com.elvato.game.stockmarket.anchor;

public class IntValue extends Value {
	public int value;
	
	public IntValue(int value) {
		this.value = value;
	}

}
