/*
 * Target pressed on touch down in MainMenuScreen; EMPTY means none.
 */
package com.elvato.game.stockmarket.widgets.menu;

enum MenuChoice {
	START_GAME,
	EMPLOYEE_RECORDS,
	TUTORIAL,
	CREDITS,
	FACEBOOK,
	YOUTUBE,
	EMPTY
}
