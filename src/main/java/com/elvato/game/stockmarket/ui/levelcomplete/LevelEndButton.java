/*
 * Identifies which end-of-level button a touch went down on, or NONE when no button was pressed.
 */
package com.elvato.game.stockmarket.ui.levelcomplete;

enum LevelEndButton
{
	MAIN_MENU, REPLAY_LEVEL, NEXT_LEVEL, NONE,
}
