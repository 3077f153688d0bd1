/*
 * Serializes a Position whose holdings are Portfolio lots to and from a ByteBuffer. decode reads,
 * field for field, the layout that write emits, and getSize adds up the same fields, so a change
 * to one of the three has to be made in all of them. Lots are written, sized and returned by
 * getLot only up to lotCount, while getProfit sums quantities over the whole lots array.
 */
package com.elvato.game.stockmarket.holdings;

import com.elvato.game.stockmarket.portfolio.StrategyType;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Position made of Portfolio lots. The number of lots travels as a single signed byte after the
 * two price lists.
 */
public class FundPosition extends Position {
	/**
	 * Only the first lotCount entries are written, sized or returned by getLot.
	 */
	Portfolio[] lots;
	byte lotCount;

	public FundPosition(StrategyType type, long[] basePrices,
			long[] currentPrices, short period, boolean open,
			Portfolio[] lots, int lotCount) {
		super(type, basePrices, currentPrices, period, open);
		this.lots = lots;
		// The count is narrowed to a byte, so values above 127 wrap. For example, 200 is stored as
		// -56 and later decodes as no lots.
		this.lotCount = (byte) lotCount;
	}

	public static FundPosition decode(ByteBuffer buf) {
		// Stays null when buf is null, so a null buffer decodes to null.
		FundPosition pos = null;
		StrategyType type;
		short period;
		short slen;
		byte bval;
		boolean open;
		long[] basePrices = null;
		long[] currentPrices = null;
		Portfolio[] lots = null;

		if (buf != null) {
			// MARGIN, SHORT and UNKNOWN codes are rejected here, after the type byte has already
			// been consumed.
			type = StrategyType.fromCode(buf.get());
			if (type == StrategyType.MARGIN || type == StrategyType.SHORT
					|| type == StrategyType.UNKNOWN) {
				throw new BufferUnderflowException();
			}
			// Each get advances the position; a buffer that runs out throws
			// BufferUnderflowException, the same exception a rejected type gets.
			period = buf.getShort();
			bval = buf.get();
			// Any nonzero byte reads as open; write emits 1 or 0.
			open = (bval != 0);
			slen = buf.getShort();
			// A zero or negative length leaves the array null. This matches the 0 that write emits
			// for a null array.
			if (slen > 0) {
				basePrices = new long[slen];
				for (int i = 0; i < slen; i++) {
					// Each price takes 8 bytes, so a length of 3 consumes 24.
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
			bval = buf.get();
			// This is a signed byte, so a stored count of 128 or more reads negative and no lots
			// are decoded.
			if (bval > 0) {
				lots = new Portfolio[bval];
				for (int i = 0; i < bval; i++) {
					// Portfolio.read consumes one lot at a time, so the lots must lie back to back
					// after the count.
					lots[i] = Portfolio.read(buf);
				}
			}
			// bval is passed as the count, so a negative stored count leaves lots null and
			// lotCount negative.
			pos = new FundPosition(type, basePrices, currentPrices,
					period, open, lots, bval);
		}
		return pos;
	}

	@Override
	public int getSize() {
		// Fixed part: type 1 + short 2 + open flag 1 + two length shorts 4 = 8 bytes. For example,
		// 2 base and 2 current prices with no lots give 8 + 32 + 1 = 41.
		int ret = 8;

		/* basePrices, currentPrices section */
		if (getBasePrices() != null) {
			// Long.SIZE / Byte.SIZE is 8 bytes per price.
			ret += getBasePrices().length * Long.SIZE / Byte.SIZE;
		}
		if (getCurrentPrices() != null) {
			ret += getCurrentPrices().length * Long.SIZE / Byte.SIZE;
		}
		// Lot count byte.
		ret++;

		// Uses lotCount, not lots.length, just as write does, so the two stay in step.
		for (int i = 0; i < lotCount; i++) {
			ret += lots[i].getSize();
		}

		return ret;
	}

	@Override
	public int write(ByteBuffer buf) {
		// Returns -1 for a null buffer, otherwise the number of bytes written.
		if (buf == null)
			return -1;
		int orig = buf.position();

		// Order must mirror decode: type, short, open flag, base prices, current prices, lot
		// count, lots.
		buf.put(getType().getCode());
		buf.putShort(getPeriod());
		if (isOpen())
			buf.put((byte) 1);
		else
			buf.put((byte) 0);

		long[] basePrices = getBasePrices();

		/* basePrice section */
		if (basePrices != null) {
			// The length is cast to short, so e.g. 40000 prices would be written as -25536 and
			// their array decode as null.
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

		// Bytes added since orig; getSize counts the same fields.
		return (buf.position() - orig);
	}

	public Portfolio getLot(int ind) {
		// Bounded by lotCount, so array slots past it are never returned.
		if (ind >= 0 && ind < lotCount && lots != null) {
			return lots[ind];
		}
		return null;
	}

	@Override
	public long getProfit() {
		// Sums getTotalQuantity over every non-null entry of the whole array, not just the first
		// lotCount.
		long quant = 0;
		if (lots != null) {
			for (int i = 0; i < lots.length; i++) {
				if (lots[i] == null)
					continue;
				quant += lots[i].getTotalQuantity();
			}
		}
		return quant;
	}

	/**
	 * The stored byte, which may be negative after a wrapped count.
	 */
	public int getLotCount() {
		return lotCount;
	}
}
