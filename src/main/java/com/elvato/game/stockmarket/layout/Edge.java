/*
 * Picks which side of the view the scrollbar thumb sits on, for either orientation.
 */
package com.elvato.game.stockmarket.layout;

public enum Edge {
	LEFT_OR_TOP,
	RIGHT_OR_BOTTOM
}
