/*
 * Which part of a bitmap computeCrop keeps when cropping to fit.
 */
package com.elvato.game.stockmarket.widgets.menu;

enum Anchor {
	TOP_LEFT,
	TOP_RIGHT,
	BOTTOM_RIGHT,
	BOTTOM_LEFT,	
	CENTER
}
