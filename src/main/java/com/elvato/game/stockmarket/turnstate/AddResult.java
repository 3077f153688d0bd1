/*
 * Outcome of TransactionLog.add: a new entry, an extra reference, or a rejected null.
 */
package com.elvato.game.stockmarket.turnstate;

public enum AddResult {

	ADDED_NEW_TRANSACTION,
	ADDED_REFERENCE,
	FAILED
}
