package com.elvato.game.stockmarket.portfolio;

/**
 * One link of a PlayerPortfolio fund list. The owner is fixed when the node is created.
 */
class Node {
	public Node next;
	public Strategy fund;
	final PlayerPortfolio owner;
	
	Node(PlayerPortfolio owner) {
		this.owner = owner;
	}
}
