package com.elvato.game.stockmarket.portfolio;

import com.elvato.game.stockmarket.receipts.Receipt;

/**
 * Link for a linked-list.
 *
 */
class ReceiptNode {
    
	/**
	 * The list that created this node; never reassigned.
	 */
	final SortedReceiptList owner;

	ReceiptNode(SortedReceiptList owner) {
		this.owner = owner;
	}

	/** CONTENT*/
	public Receipt receipt;

	/**NEXT LINK*/
	public ReceiptNode next;

	/**PREVIOUS LINK*/
	public ReceiptNode previous;
}
