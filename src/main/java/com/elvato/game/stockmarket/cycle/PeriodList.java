package com.elvato.game.stockmarket.cycle;

/**
 * List of past market phases.
 * Linked list structure of cycle periods, newest first.
 *
 */
public class PeriodList {
	
	// Nodes
	private PeriodNode head = null;
	private int size = 0;

	public PeriodList() { }
	
	// ------------------------------------------------------------------------
	
	public int getSize() { return size; }
	
	// Random access.
	public Period getPeriod(int index) {
		// Index 0 is the most recently added period. Out-of-range indexes return null.
		if ((index < 0) || (index >= size) || (head == null)) return null;
		Period period = null;
		
		// Find the node.
		PeriodNode node = head;
		for (int i=0; i < index; i++) {
			if (node == null) return period;
			node = node.next;
		}
		
		// If found, return its period.
		if (node != null) period = node.period;
		return period;
	}
	
	// Mutator methods.
	public boolean add(Period period) {
		// Null is rejected, so size counts only real periods.
		if (period == null) return false;
		PeriodNode node = new PeriodNode(this);// Define node.
		node.period = period;
		
		// Insert at head.
		node.next = head;
		head = node;
		size++;
		
		return true;
	}

}
