/*
 * A list node of ActionQueue, holding one Quote, its two neighbours and the owning queue.
 */
package com.elvato.game.stockmarket.engine;

import com.elvato.game.stockmarket.records.Quote;

class QueueNode {
	final ActionQueue queue;
	public Quote action;
	public QueueNode prev;
	public QueueNode next;

	QueueNode(ActionQueue queue)
	{
		this.queue = queue;
	}
}
