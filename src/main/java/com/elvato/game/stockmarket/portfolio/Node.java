package com.elvato.game.stockmarket.portfolio;

/**
 * One link of a Portfolio2 fund list. The owner is fixed when the node is created.
 */
class Node {
	public Node next;
	public Strategy fund;
	final Portfolio2 owner;
	
	Node(Portfolio2 owner) {
		this.owner = owner;
	}
}
