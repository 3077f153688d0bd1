/*
 * Extends the base receipt with an optional payout and stores it as a variable-length record whose
 * flag byte says whether payout fields follow. decode and write both follow that flag, and getSize
 * counts the extra bytes only when a payout is present.
 */
package com.elvato.game.stockmarket.storage.receipts;

import com.elvato.game.stockmarket.receipts.PayFrequency;
import com.elvato.game.stockmarket.receipts.Payout;

import java.nio.ByteBuffer;

public class PurchaseReceipt extends Receipt {
	private Payout fill;

	public PurchaseReceipt(short code, int quantity, int price, Payout fill) {
		super(code, quantity, price);
		this.fill = fill;
	}

	public static PurchaseReceipt decode(ByteBuffer buf) {
		PurchaseReceipt rct = null;
		int amount;
		PayFrequency freq;
		short code;
		int quantity;
		int price;
		boolean divid;
		Payout payout = null;

		if (buf == null)
			return rct;

		code = buf.getShort();
		quantity = buf.getInt();
		price = buf.getInt();
		// Any nonzero flag means a payout amount int and a frequency byte follow.
		divid = (buf.get() != 0);
		if (divid) {
			amount = buf.getInt();
			freq = PayFrequency.fromCode(buf.get());
			payout = new Payout(amount, freq);
		}
		rct = new PurchaseReceipt(code, quantity, price, payout);
		return rct;
	}

	@Override
	public int getSize() {
		// 2 + 4 + 4 plus the flag byte gives 11 bytes without a payout and 16 with one.
		return (Short.SIZE / Byte.SIZE) + (Integer.SIZE / Byte.SIZE) * 2
				+ ((fill != null) ? (Integer.SIZE / Byte.SIZE) + 1 : 0) + 1;
	}

	@Override
	public int write(ByteBuffer buf) {
		if (buf == null)
			return -1;
		int orig = buf.position();

		buf.putShort(getCode());
		buf.putInt(getQuantity());
		buf.putInt(getPrice());
		if (fill != null) {
			buf.put((byte) 1);
			buf.putInt(fill.getAmount());
			buf.put(fill.getFrequency().getCode());
		} else {
			buf.put((byte) 0);
		}
		return (buf.position() - orig);
	}

	/** The saved payout, or null when the receipt has none. */
	public Payout getPayout() {
		return fill;
	}
}
