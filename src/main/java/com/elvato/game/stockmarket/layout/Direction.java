/*
 * Traversal direction for ViewList: UP starts lowest order, DOWN highest.
 */
package com.elvato.game.stockmarket.layout;

public enum Direction {
	UP,
	DOWN
}
