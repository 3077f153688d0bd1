/*
 * Nine anchor positions: the center, then eight points around the edge, listed clockwise from the
 * top-left corner.
 */
package com.elvato.game.stockmarket.model.text;

public enum Anchor {
	CENTER,
	TOP_LEFT,
	TOP_CENTER,
	TOP_RIGHT,
	RIGHT_CENTER,
	BOTTOM_RIGHT,
	BOTTOM_CENTER,
	BOTTOM_LEFT,
	LEFT_CENTER;

}
