/*
 * Base for stored receipts, holding the code, quantity and price that every subclass writes first,
 * as short, int and int, before its own fields.
 */
package com.elvato.game.stockmarket.storage.receipts;

import com.elvato.game.stockmarket.records2.BinaryRecord;

public abstract class Receipt extends BinaryRecord {
	private short code;
	private int quantity;
	private int price;

	public Receipt(short code, int quantity, int price) {
		this.code = code;
		this.quantity = quantity;
		this.price = price;
	}

	public short getCode() {
		return code;
	}

	public int getQuantity() {
		return quantity;
	}

	public int getPrice() {
		return price;
	}
}
