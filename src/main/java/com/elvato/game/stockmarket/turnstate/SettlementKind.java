/*
 * The slot budget a logged transaction was charged to: quarterly or general.
 */
package com.elvato.game.stockmarket.turnstate;

public enum SettlementKind {

	QUARTERLY,
	GENERAL
}
