package com.elvato.game.stockmarket.cycle;

/**
 * Intermediary linked-list node for cycle period entries.
 *
 */
class PeriodNode {
	
	public Period period;
	public PeriodNode next;
	/**
	 * The list that created this node; fixed for the node's lifetime.
	 */
	final PeriodList owner;
	
	PeriodNode(PeriodList owner) { this.owner = owner; }
}
