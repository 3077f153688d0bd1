/*
 * Action onTouchUp returns when a press is released on its target.
 */
package com.elvato.game.stockmarket.widgets.menu;

public enum MenuItem {
	EMPLOYEE_RECORDS,
	START_GAME,
	TUTORIAL,	
	CREDITS,	
	FACEBOOK,	
	YOUTUBE
}
