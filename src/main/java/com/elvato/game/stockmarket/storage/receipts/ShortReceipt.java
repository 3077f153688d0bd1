/*
 * Extends the base receipt with a borrowed short and stores it as a fixed 12-byte record: the code
 * short, the quantity and price ints, then borrowed.
 */
package com.elvato.game.stockmarket.storage.receipts;

import java.nio.ByteBuffer;

public class ShortReceipt extends Receipt {
	private short borrowed;

	public ShortReceipt(short code, int quantity, int price, short borrowed) {
		super(code, quantity, price);
		this.borrowed = borrowed;
	}

	public static ShortReceipt decode(ByteBuffer buf) {
		ShortReceipt rct = null;
		short code;
		int quantity;
		int price;
		short borrowed;

		// Returns null for a null buffer; otherwise it reads the fields in the same order write
		// emits them.
		if (buf == null)
			return rct;

		code = buf.getShort();
		quantity = buf.getInt();
		price = buf.getInt();
		borrowed = buf.getShort();
		rct = new ShortReceipt(code, quantity, price, borrowed);
		return rct;
	}

	@Override
	public int getSize() {
		return (Short.SIZE / Byte.SIZE) * 2 + (Integer.SIZE / Byte.SIZE) * 2;
	}

	@Override
	public int write(ByteBuffer buf) {
		if (buf == null)
			return -1;
		int orig = buf.position();

		buf.putShort(getCode());
		buf.putInt(getQuantity());
		buf.putInt(getPrice());
		buf.putShort(borrowed);

		return (buf.position() - orig);
	}
}
