/*
 * Holds one symbol's history as parallel arrays of int levels, short volumes and byte flags, plus
 * a 2-byte trailer, keyed by a packed MarketCode. The binary form is the code, a short count, all
 * levels, all volumes, all flags and the trailer, and read, write and getSize follow that layout.
 * Accessors return sentinel values for out-of-range indices, and getDelta derives the latest
 * change in level.
 */
package com.elvato.game.stockmarket.marketdata;

import com.elvato.game.stockmarket.headlines.SecurityNames;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.markets.LargeCapMarket;
import com.elvato.game.stockmarket.markets.MidCapMarket;
import com.elvato.game.stockmarket.records2.BinaryRecord;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Represents a Stock Market symbol and history of values recorded in one of the market segments.
 */
public class StockSeries extends BinaryRecord {

	/** Packed identifier of market segment and symbol level. */
	MarketCode marketId;

	/** Array of market values. */
	int[] levels;

	/** Array of volume values. */
	short[] volumes;

	/** A byte of flags, one for each element of the levels series. */
	byte[] flags;

	/** Two trailing bytes written after the series. */
	byte[] trailer;

	public StockSeries(MarketCode marketId, int[] levels, short[] volumes, byte[] flags, byte[] trailer) {
		this.marketId = marketId;
		this.levels = levels;
		this.volumes = volumes;
		this.flags = flags;
		this.trailer = trailer;

		// Null code and trailer are replaced with defaults so write can always emit the code and,
		// when the arrays are set, the trailer.
		if (this.marketId == null)
			this.marketId = new MarketCode((short) 0);
		if (this.trailer == null)
			this.trailer = new byte[2];
	}

	public static StockSeries read(final ByteBuffer buffer) {
		if (buffer != null) {
			MarketCode marketCode = new MarketCode(buffer.getShort());
			short count = buffer.getShort();
			// Each entry takes 7 bytes (4 + 2 + 1) and the trailer 2, so count 10 needs 72
			// remaining bytes; the check runs before any array is allocated.
			if (count < 0 || (count * 7) + 2 > buffer.remaining()) {
				throw new BufferUnderflowException();
			}
			int[] levels = new int[count];
			for (int i = 0; i < count; i++) {
				levels[i] = buffer.getInt();
			}
			short[] volumes = new short[count];
			for (int i = 0; i < count; i++) {
				volumes[i] = buffer.getShort();
			}
			byte[] flags = new byte[count];
			for (int i = 0; i < count; i++) {
				flags[i] = buffer.get();
			}
			byte[] trailer = new byte[2];
			for (int i = 0; i < 2; i++) {
				trailer[i] = buffer.get();
			}
			return new StockSeries(marketCode, levels, volumes, flags, trailer);
		}
		return null;
	}

	@Override
	public int getSize() {
		// 4 bytes is the code plus a zero count, the form write uses when any array is null.
		int size = 4;
		if (levels != null && volumes != null && flags != null && trailer != null) {
			int count = levels.length;
			assert count == volumes.length;
			assert count == flags.length;
			// This equals 7 * count + 6; for count 3 it gives 3 + 16 + 6 + 2 = 27.
			size = count + ((count * 4) + 4) + (count * 2) + 2;
		}
		return size;
	}

	@Override
	public int write(final ByteBuffer buffer) {
		if (buffer == null)
			return (-1);
		int startPos = buffer.position();

		buffer.putShort(marketId.getPacked());

		if (levels != null && volumes != null && flags != null && trailer != null) {
			// Writing uses levels.length for every array, so volumes and flags need at least that
			// many entries.
			short count = (short) levels.length;
			buffer.putShort(count);
			for (int i = 0; i < count; i++) {
				buffer.putInt(levels[i]);
			}
			for (int i = 0; i < count; i++) {
				buffer.putShort(volumes[i]);
			}
			for (int i = 0; i < count; i++) {
				buffer.put(flags[i]);
			}
			for (int i = 0; i < 2; i++) {
				buffer.put(trailer[i]);
			}
		} else {
			// empty series
			buffer.putShort((short) 0);
		}

		int endPos = buffer.position();
		return (endPos - startPos);
	}

	public int levelAt(short index) {
		// Null levels or an out-of-range index give -1.
		return (levels != null && (index >= 0 && index < levels.length)) ? levels[index] : -1;
	}

	public MarketCode getMarketId() {
		return marketId;
	}

	public short volumeAt(short index) {
		return (volumes != null && (index >= 0 && index < volumes.length)) ? volumes[index] : Short.MIN_VALUE;
	}

	public byte flagAt(short index) {
		return (flags != null && (index >= 0 && index < flags.length)) ? flags[index] : Byte.MIN_VALUE;
	}

	public String getName() {
		return SecurityNames.securityName(marketId);
	}

	public int[] getLevels() {
		return levels;
	}

	/**
	 * @return The difference between the last reported series value and the next-to-last, or for a single
	 *         value the difference from the segment's base price.
	 */
	public int getDelta() {
		int delta = 0;
		if (levels == null) {
			delta = 0;
		} else if (levels.length == 0) {
			delta = 0;
		} else if (levels.length == 1) {
			// A single level is compared with a per-segment base table indexed by level 0 to 3;
			// other segments or levels leave the delta at 0.
			int base = 0;
			if (marketId.getMarket() == MarketType.LARGE_CAP_STOCK_MARKET) {
				if (marketId.getLevel() >= 0 && marketId.getLevel() < 4) {
					base = LargeCapMarket.BASE_PRICES[marketId.getLevel()];
					delta = levels[0] - base;
				}
			} else if (marketId.getMarket() == MarketType.MID_CAP_STOCK_MARKET) {
				if (marketId.getLevel() >= 0 && marketId.getLevel() < 4) {
					base = MidCapMarket.basePrices[marketId.getLevel()];
					delta = levels[0] - base;
				}
			}
		} else {
			// With two or more levels the delta is last minus next-to-last, so {100, 104, 101}
			// gives -3.
			delta = levels[levels.length - 1] - (levels[levels.length - 2]);
		}
		return delta;
	}

	public short[] getVolumes() {
		return volumes;
	}

	public byte[] getFlags() {
		return flags;
	}

	public byte[] getTrailer() {
		return trailer;
	}
}
