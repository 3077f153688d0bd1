/*
 * Names four display precisions, from whole numbers up to three decimal places.
 */
package com.elvato.game.stockmarket.chart;

public enum ScaleMode2
{
	NO_SCALE,		// 0
	TENTHS,			// 0.0
	HUNDREDTHS,		// 0.00
	THOUSANDTHS;	// 0.000
}
