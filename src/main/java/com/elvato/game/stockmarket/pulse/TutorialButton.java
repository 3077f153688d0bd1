package com.elvato.game.stockmarket.pulse;

/**
 * NONE means the current press started on no active button.
 */
enum TutorialButton {
	/* touch targets of the tutorial overlay */
	START, NEXT, PREVIOUS, NONE
}
