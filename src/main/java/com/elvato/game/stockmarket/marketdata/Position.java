/*
 * Stores one holding as a packed instrument code, a quantity and a cost, and serialises it as a
 * fixed 10-byte record: a 2-byte code then two 4-byte ints.
 */
package com.elvato.game.stockmarket.marketdata;

import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.records2.BinaryRecord;

import java.nio.ByteBuffer;

/**
 * An entry of a ShortMarket record: an instrument with a quantity and a cost.
 */
public class Position extends BinaryRecord {

	/** Packed identifier of the market and security involved. */
	private MarketCode instrument;

	private int quantity;

	private int cost;

	public Position(MarketCode instrument, int quantity, int cost) {
		this.instrument = instrument;
		this.quantity = quantity;
		this.cost = cost;
	}

	/**
	 * Reads the fields in write's order; too few remaining bytes make the ByteBuffer getters throw
	 * BufferUnderflowException.
	 */
	public static Position read(final ByteBuffer buffer) {
		if (buffer == null)
			return null;
		MarketCode instrument = new MarketCode(buffer.getShort());
		int quantity = buffer.getInt();
		int cost = buffer.getInt();
		return new Position(instrument, quantity, cost);
	}

	@Override
	public int getSize() {
		return 10;
	}

	@Override
	public int write(final ByteBuffer buffer) {
		if (buffer == null)
			return (-1);

		int startPos = buffer.position();

		// instrument must be non-null here, since its packed short is written unconditionally.
		buffer.putShort(instrument.getPacked());
		buffer.putInt(quantity);
		buffer.putInt(cost);

		int endPos = buffer.position();
		return (endPos - startPos);
	}

	public MarketCode getInstrument() {
		return instrument;
	}

	public int getQuantity() {
		return quantity;
	}

	public int getCost() {
		return cost;
	}
}
