/*
 * Holds the SHORT_MARKET segment as a list of Position records with a timestamp and sequence
 * number. It serialises as a type byte, an 8-byte timestamp, a 2-byte sequence, a signed count
 * byte and then each position. getSize predicts write's output, and read checks the leading type
 * byte before parsing.
 */
package com.elvato.game.stockmarket.marketdata;

import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * ShortMarket data records contain a list of positions.
 */
public class ShortMarket extends Market {

	/** Current list of positions. */
	Position[] positions;

	long timestamp;

	short sequence;

	/**
	 * Creates a ShortMarket representation from full set of data.
	 */
	public ShortMarket(int slotCount, Position[] positions, long timestamp, short sequence) {
		// slotCount is stored as the Market slot and serves as the bound in positionAt.
		super(MarketType.SHORT_MARKET, slotCount);
		this.positions = positions;
		this.timestamp = timestamp;
		this.sequence = sequence;
	}

	public static ShortMarket read(final ByteBuffer buffer) {
		ShortMarket obj = null;
		if (buffer != null) {
			byte marketCode = buffer.get();
			MarketType marketType = MarketType.fromCode(marketCode);
			// A wrong type byte aborts the read with BufferUnderflowException, leaving the buffer
			// just past that byte.
			if (marketType != MarketType.SHORT_MARKET) {
				throw new BufferUnderflowException();
			}
			long timestamp = buffer.getLong();
			short sequence = buffer.getShort();
			Position[] positions = null;
			byte count = buffer.get();
			if (count > 0) {
				positions = new Position[count];
				for (int i = 0; i < count; i++) {
					positions[i] = Position.read(buffer);
				}
			}
			obj = new ShortMarket(count, positions, timestamp, sequence);
		}
		return obj;
	}

	@Override
	public int getSize() {
		if (positions != null) {
			// The 12 header bytes are type 1, timestamp 8, sequence 2 and count 1; each position
			// adds 10, so 3 positions give 42.
			int size = 12;
			for (int i = 0; i < positions.length; i++) {
				if (positions[i] != null)
					size += positions[i].getSize();
				else
					size += new Position(new MarketCode((short) 0), 0, 0).getSize();
			}
			return size;
		}
		return 12;
	}

	@Override
	public int write(final ByteBuffer buffer) {
		if (buffer == null)
			return (-1);
		int startPos = buffer.position();

		buffer.put(getMarketType().getCode());
		buffer.putLong(timestamp);
		buffer.putShort(sequence);
		if (positions != null) {
			buffer.put((byte) positions.length);
			for (int i = 0; i < positions.length; i++) {
				if (positions[i] != null) {
					positions[i].write(buffer);
				} else {
					// A null entry is written as a zeroed 10-byte position so the count byte still
					// matches the records that follow.
					new Position(new MarketCode((short) 0), 0, 0).write(buffer);
				}
			}
		} else {
			buffer.put((byte) 0);
		}

		int endPos = buffer.position();
		return (endPos - startPos);
	}

	@Override
	public long valueAt(MarketCode marketCode, short value) {
		// Positions carry no series values, so every lookup reports none.
		return Long.MIN_VALUE;
	}

	public Position positionAt(int index) {
		return (index >= 0 && index < getSlot()) ? positions[index] : null;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public short getSequence() {
		return sequence;
	}
}
