/*
 * Represents a short-strategy position and serializes it as a tagged binary record: a type byte,
 * the period, length-prefixed base and current price arrays, a count-prefixed run of Lot records,
 * and a length-prefixed array of marks. decode, getSize and write all walk this same layout, so a
 * change to one must be made in all three. Profit is computed from the lots alone.
 */
package com.elvato.game.stockmarket.holdings;

import com.elvato.game.stockmarket.portfolio.StrategyType;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ShortPosition extends Position {
	private Lot[] lots;
	/**
	 * Number of lots that write and getSize iterate over, so it must not exceed the length of
	 * lots.
	 */
	private byte lotCount;
	private long[] marks;

	public ShortPosition(long[] basePrices, long[] currentPrices,
			short period, Lot[] lots, byte lotCount, long[] marks) {
		super(StrategyType.SHORT, basePrices, currentPrices, period,
				false);
		this.lots = lots;
		this.lotCount = lotCount;
		this.marks = marks;
	}

	/**
	 * Returns null for a null buffer, and a type byte other than SHORT stops decoding with
	 * BufferUnderflowException. A zero or negative length or lot count leaves the matching array
	 * null.
	 */
	public static ShortPosition decode(ByteBuffer buf) {
		ShortPosition pos = null;
		StrategyType type;
		short period;
		short slen;
		long[] basePrices = null;
		long[] currentPrices = null;
		byte lotCount;
		Lot[] lots = null;
		long[] marks = null;

		if (buf != null) {
			type = StrategyType.fromCode(buf.get());
			if (type != StrategyType.SHORT) {
				throw new BufferUnderflowException();
			}
			period = buf.getShort();
			// This layout has no open-flag byte, unlike FundPosition, so the base price length
			// follows the short directly.
			slen = buf.getShort();
			if (slen > 0) {
				basePrices = new long[slen];
				for (int i = 0; i < slen; i++) {
					basePrices[i] = buf.getLong();
				}
			}
			slen = buf.getShort();
			if (slen > 0) {
				currentPrices = new long[slen];
				for (int i = 0; i < slen; i++) {
					currentPrices[i] = buf.getLong();
				}
			}
			lotCount = buf.get();
			if (lotCount > 0) {
				lots = new Lot[lotCount];
				for (int i = 0; i < lotCount; i++) {
					lots[i] = Lot.decode(buf);
				}
			}
			slen = buf.getShort();
			if (slen > 0) {
				marks = new long[slen];
				for (int i = 0; i < slen; i++) {
					marks[i] = buf.getLong();
				}
			}
			pos = new ShortPosition(basePrices, currentPrices, period,
					lots, lotCount, marks);
		}
		return pos;
	}

	@Override
	public int getSize() {
		// The fixed part is 1 type byte, 2 period bytes and two 2-byte length shorts. For example,
		// 3 base prices, 3 current prices, one lot and no marks give 7 + 24 + 24 + 1 + 26 + 2 =
		// 84.
		int ret = 7;

		/* basePrices, currentPrices section */
		if (getBasePrices() != null) {
			ret += getBasePrices().length * Long.SIZE / Byte.SIZE;
		}
		if (getCurrentPrices() != null) {
			ret += getCurrentPrices().length * Long.SIZE / Byte.SIZE;
		}
		ret++;

		for (int i = 0; i < lotCount; i++) {
			ret += lots[i].getSize();
		}

		// The marks length short is always written, even when marks is null.
		ret += 2;
		if (marks != null) {
			ret += marks.length * Long.SIZE / Byte.SIZE;
		}

		return ret;
	}

	@Override
	public int write(ByteBuffer buf) {
		if (buf == null)
			return -1;
		int orig = buf.position();

		buf.put(getType().getCode());
		buf.putShort(getPeriod());

		long[] basePrices = getBasePrices();

		/* basePrice section */
		if (basePrices != null) {
			buf.putShort((short) basePrices.length);
		} else
			buf.putShort((short) 0);
		if (basePrices != null) {
			for (int i = 0; i < basePrices.length; i++)
				buf.putLong(basePrices[i]);
		}

		long[] currentPrices = getCurrentPrices();

		/* currentPrices section */
		if (currentPrices != null) {
			buf.putShort((short) currentPrices.length);
		} else
			buf.putShort((short) 0);
		if (currentPrices != null) {
			for (int i = 0; i < currentPrices.length; i++)
				buf.putLong(currentPrices[i]);
		}

		buf.put(lotCount);
		if (lotCount > 0) {
			for (int i = 0; i < lotCount; i++)
				lots[i].write(buf);
		}

		if (marks != null) {
			buf.putShort((short) marks.length);
		} else {
			buf.putShort((short) 0);
		}
		if (marks != null) {
			for (int i = 0; i < marks.length; i++) {
				buf.putLong(marks[i]);
			}
		}

		return (buf.position() - orig);
	}

	public Lot getLot(int ind) {
		if (lots == null || ind < 0 || ind >= lots.length)
			return null;

		return lots[ind];
	}

	@Override
	public long getProfit() {
		// Adds cost minus proceeds for each non-null lot in the array; for example, a cost of 500
		// and proceeds of 800 add -300.
		long ret = 0;

		if (lots != null) {
			for (int i = 0; i < lots.length; i++) {
				if (lots[i] == null)
					continue;

				ret += (lots[i].getCost() - lots[i].getProceeds());
			}
		}

		return ret;
	}

	public int getLotCount() {
		return lotCount;
	}

	public long[] getMarks() {
		return marks;
	}
}
