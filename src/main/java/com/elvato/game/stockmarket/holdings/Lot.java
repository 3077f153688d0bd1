/*
 * Holds one lot of a holding (market code, period, quantity, cost, proceeds and cover period) and
 * converts it to and from a fixed 26-byte binary layout. write puts the fields in a set order and
 * decode reads them back in that order. getSize reports the byte count a caller can reserve before
 * writing, and ShortPosition nests these records inside its own layout.
 */
package com.elvato.game.stockmarket.holdings;

import com.elvato.game.stockmarket.records2.BinaryRecord;
import com.elvato.game.stockmarket.market.MarketCode;

import java.nio.ByteBuffer;

public class Lot extends BinaryRecord {
	MarketCode symbol;
	short period;
	int quantity;
	long cost;
	long proceeds;
	short coverPeriod;

	public Lot(MarketCode symbol, short period, int quantity, long cost,
			long proceeds, short coverPeriod) {
		this.symbol = symbol;
		this.period = period;
		this.quantity = quantity;
		this.cost = cost;
		this.proceeds = proceeds;
		this.coverPeriod = coverPeriod;
	}

	/**
	 * Returns null when buf is null; otherwise it consumes exactly getSize() bytes from the
	 * current position.
	 */
	public static Lot decode(ByteBuffer buf) {
		Lot ret = null;

		if (buf != null) {
			// The read order (symbol, period, quantity, cost, proceeds, cover period) must mirror write
			// exactly.
			MarketCode code = new MarketCode(buf.getShort());
			short period = buf.getShort();
			int quantity = buf.getInt();
			long cost = buf.getLong();
			long proceeds = buf.getLong();
			short coverPeriod = buf.getShort();

			ret = new Lot(code, period, quantity, cost, proceeds, coverPeriod);
		}

		return ret;
	}

	@Override
	public int getSize() {
		// Three shorts (6 bytes), one int (4) and two longs (16) give 26 bytes, which matches what
		// write emits.
		return (Short.SIZE / Byte.SIZE) * 3 + (Integer.SIZE / Byte.SIZE)
				+ (Long.SIZE / Byte.SIZE) * 2;
	}

	@Override
	public int write(ByteBuffer buf) {
		if (buf == null)
			return -1;

		int orig = buf.position();

		buf.putShort(symbol.getPacked());
		buf.putShort(period);
		buf.putInt(quantity);
		buf.putLong(cost);
		buf.putLong(proceeds);
		buf.putShort(coverPeriod);

		return (buf.position() - orig);
	}

	public MarketCode getSymbol() {
		return symbol;
	}

	public short getPeriod() {
		return period;
	}

	public int getQuantity() {
		return quantity;
	}

	public long getCost() {
		return cost;
	}

	public long getProceeds() {
		return proceeds;
	}

	public short getCoverPeriod() {
		return coverPeriod;
	}
}
