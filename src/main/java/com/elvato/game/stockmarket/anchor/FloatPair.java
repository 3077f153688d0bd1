package com.elvato.game.stockmarket.anchor;

public class FloatPair extends Value {
	public float minValue, maxValue;
	
	/**
	 * Both values are stored as given; their order is not checked.
	 */
	public FloatPair(float minValue, float maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

}
