/*
 * The three hand cursor states; HandGestureStep draws the drag image only for CURSOR_DRAG.
 */
package com.elvato.game.stockmarket.tutorial;

public enum CursorState {
    CURSOR_UP,
    CURSOR_DOWN,
    CURSOR_DRAG
}
