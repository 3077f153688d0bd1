package com.elvato.game.stockmarket.holdings;

import com.elvato.game.stockmarket.records2.BinaryRecord;
import com.elvato.game.stockmarket.market.MarketCode;

import java.nio.ByteBuffer;

/**
 * Fixed-length record, always 26 bytes whatever the field values.
 */
public class Lot extends BinaryRecord {
	MarketCode symbol;
	short quantity;
	int openDay;
	long cost;
	long proceeds;
	short flags;

	public Lot(MarketCode symbol, short quantity, int openDay, long cost,
			long proceeds, short flags) {
		this.symbol = symbol;
		this.quantity = quantity;
		this.openDay = openDay;
		this.cost = cost;
		this.proceeds = proceeds;
		this.flags = flags;
	}

	public static Lot decode(ByteBuffer buf) {
		Lot ret = null;

		if (buf != null) {
			// The read order (symbol, quantity, open day, cost, proceeds, flags) must mirror write
			// exactly.
			MarketCode code = new MarketCode(buf.getShort());
			short qty = buf.getShort();
			int day = buf.getInt();
			long cost = buf.getLong();
			long proceeds = buf.getLong();
			short flags = buf.getShort();

			ret = new Lot(code, qty, day, cost, proceeds, flags);
		}

		return ret;
	}

	@Override
	public int getSize() {
		// 3 shorts (6) + 1 int (4) + 2 longs (16) = 26 bytes.
		return (Short.SIZE / Byte.SIZE) * 3 + (Integer.SIZE / Byte.SIZE)
				+ (Long.SIZE / Byte.SIZE) * 2;
	}

	@Override
	public int write(ByteBuffer buf) {
		if (buf == null)
			return -1;

		int orig = buf.position();

		// symbol must be non-null when writing.
		buf.putShort(symbol.getPacked());
		buf.putShort(quantity);
		buf.putInt(openDay);
		buf.putLong(cost);
		buf.putLong(proceeds);
		buf.putShort(flags);

		return (buf.position() - orig);
	}

	public MarketCode getSymbol() {
		return symbol;
	}

	public short getQuantity() {
		return quantity;
	}

	public int getOpenDay() {
		return openDay;
	}

	public long getCost() {
		return cost;
	}

	public long getProceeds() {
		return proceeds;
	}

	public short getFlags() {
		return flags;
	}
}
