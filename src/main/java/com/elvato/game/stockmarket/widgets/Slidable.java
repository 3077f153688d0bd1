/*
 * Contract for panels that can be slid up or toggled between positions.
 */
package com.elvato.game.stockmarket.widgets;

public interface Slidable
{
	public abstract void slideUp();

	public abstract void toggle();
}
