/*
 * Adds an interest amount to the base receipt and stores it as a fixed 18-byte record: the code
 * short, the quantity and price ints, then the interest long.
 */
package com.elvato.game.stockmarket.storage.receipts;

import java.nio.ByteBuffer;

public class MarginReceipt extends Receipt {
	private long interest;

	public MarginReceipt(short code, int quantity, int price, long interest) {
		super(code, quantity, price);
		this.interest = interest;
	}

	public static MarginReceipt decode(ByteBuffer buf) {
		MarginReceipt rct = null;
		short code;
		int quantity;
		int price;
		long interest;

		// A null buffer yields null; otherwise the four fields are read in the order write puts
		// them.
		if (buf == null)
			return rct;

		code = buf.getShort();
		quantity = buf.getInt();
		price = buf.getInt();
		interest = buf.getLong();
		rct = new MarginReceipt(code, quantity, price, interest);
		return rct;
	}

	@Override
	public int getSize() {
		return (Short.SIZE / Byte.SIZE) + (Integer.SIZE / Byte.SIZE) * 2
				+ (Long.SIZE / Byte.SIZE);
	}

	@Override
	public int write(ByteBuffer buf) {
		if (buf == null)
			return -1;
		int orig = buf.position();

		buf.putShort(getCode());
		buf.putInt(getQuantity());
		buf.putInt(getPrice());
		buf.putLong(interest);

		return (buf.position() - orig);
	}

	public long getInterest() {
		return interest;
	}
}
