/*
 * The four states of a sliding panel: moving up, fully up, moving down and fully down.
 */
package com.elvato.game.stockmarket.widgets;

public enum PanelState
{
	GOING_UP, UP, GOING_DOWN, DOWN
}
