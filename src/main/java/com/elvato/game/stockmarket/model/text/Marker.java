/*
 * Pairs a name with an Anchor and a float weight; the three values are set once by the constructor
 * and can only be read afterwards.
 */
package com.elvato.game.stockmarket.model.text;

public class Marker {
	
	private String name;
	private Anchor anchor;
	private float weight;
	
	public Marker(String name, Anchor anchor, float weight) {
		this.name = name;
		this.anchor = anchor;
		this.weight = weight;
	}

	public String getName() {
		return this.name;
	}
	
	public Anchor getAnchor() {
		return this.anchor;
	}
	
	public float getWeight() {
		return this.weight;
	}
	
	
}
