/*
 * The scrolling axis along which a scrollbar style measures and places its thumb.
 */
package com.elvato.game.stockmarket.layout;

public enum Orientation {
	VERTICAL,
	HORIZONTAL
}
