/*
 * Chooses how many implied decimal places chart values carry, from none to three.
 */
package com.elvato.game.stockmarket.chart;

public enum ScaleMode {
	NO_SCALE,
	TENTHS,
	HUNDREDTHS,
	THOUSANDTHS
}
