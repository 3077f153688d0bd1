/*
 * Wraps one public, mutable float as a Value subtype.
 */
package com.elvato.game.stockmarket.anchor;

public class FloatValue extends Value {
	public float value;
	
	public FloatValue(float value) {
		this.value = value;
	}

}
