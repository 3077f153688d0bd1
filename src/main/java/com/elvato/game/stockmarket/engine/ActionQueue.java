/*
 * Keeps Quote records in a doubly linked list sorted by ascending quote id, with at most one node
 * per id; adding an id already present merges the new record into the stored one. The tail of the
 * list gives the next free id and the latest timestamp, and a counter tracks the length for
 * indexed access.
 */
package com.elvato.game.stockmarket.engine;

import com.elvato.game.stockmarket.records.Quote;

public class ActionQueue {
	private QueueNode head;
	private int count;

	public ActionQueue()
	{
		head = null;
		count = 0;
	}

	/**
	 * Walks to the tail, which holds the highest id, and returns one past it; an empty queue gives
	 * 0. For example, ids 0, 1 and 2 give 3.
	 */
	public int nextIndex()
	{
		QueueNode node;
		if(null != head)
		{
			for(node = head; null != node.next; node = node.next)
				;
			return node.action.getQuoteId()+1;
		}
		else
			return 0;
	}

	/**
	 * Position-based, not id-based: index 0 is the lowest id, and any index outside 0..count-1
	 * returns null.
	 */
	public Quote get(int index)
	{
		if(index < 0 || index >= count)
			return null;

		QueueNode node = head;

		if(null == node)
			return null;

		for(int i = 0; i < index; ++i)
		{
			node = node.next;

			if(null == node)
				return null;
		}

		return node.action;
	}

	public boolean add(Quote action)
	{
		if(null == action)
			return false;

		// always insert in order of index
		QueueNode node = head;
		QueueNode prev = null;
		boolean done = false;

		while(!done && null != node)
		{
			// A matching id updates the stored record in place, so count does not grow.
			if(node.action.getQuoteId() == action.getQuoteId())
			{
				node.action.update(action);
				return true;
			}
			else
			if(node.action.getQuoteId() > action.getQuoteId())
			{
				// don't advance node so that this action will be added
				// before this node
				done = true;
			}
			else
			{
				prev = node;
				node = node.next;
			}
		}

		QueueNode newNode = new QueueNode(this);
		newNode.action = action;
		newNode.prev = prev;

		if(null == prev)
			head = newNode;
		else
			prev.next = newNode;

		newNode.next = node;

		if(null != node)
			node.prev = newNode;

		++count;

		return true;
	}

	/**
	 * Timestamp of the tail record, the one with the highest id, or 0 when the queue is empty.
	 */
	public long lastTime()
	{
		QueueNode node;

		if(null != head)
		{
			for(node = head; null != node.next; node = node.next)
				;
			return node.action.getTimestamp();
		}
		else
			return 0;
	}

	public Quote findByIndex(int qid)
	{
		for(QueueNode node = head; null != node; node = node.next)
		{
			if(node.action.getQuoteId() == qid)
				return node.action;
		}

		return null;
	}

	public int size()
	{
		return count;
	}

	public void clear()
	{
		QueueNode next;
		for(QueueNode node = head; null != node; )
		{
			next = node.next;
			node.action = null;
			node.next = null;
			node.prev = null;
			node = next;
		}

		head = null;
		count = 0;
	}
}
