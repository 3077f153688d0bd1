/*
 * Stores a series of short prices plus two trailing extra shorts, serialised as a short count, the
 * prices and then the extras.
 */
package com.elvato.game.stockmarket.marketdata;

import com.elvato.game.stockmarket.records2.BinaryRecord;

import java.nio.ByteBuffer;

public class PriceSeries extends BinaryRecord {

	/** Array of price points. */
	short[] prices;

	/** Two extra values stored after the prices. */
	short[] extras;

	public PriceSeries(short[] prices, short[] extras) {
		this.prices = prices;
		this.extras = extras;
	}

	public static PriceSeries read(final ByteBuffer buffer) {
		PriceSeries obj = null;
		if (buffer != null) {
			short count = buffer.getShort();
			// A count of zero or less yields null, so a series written with null prices reads back
			// as null rather than as an empty series.
			if (count > 0) {
				short[] prices = new short[count];
				for (int i = 0; i < count; i++) {
					prices[i] = buffer.getShort();
				}
				short[] extras = new short[2];
				for (int i = 0; i < 2; i++) {
					extras[i] = buffer.getShort();
				}
				obj = new PriceSeries(prices, extras);
			}
		}
		return obj;
	}

	@Override
	public int getSize() {
		// Two bytes for the count, two per price and four for the extras; for 5 prices this is 2 +
		// 10 + 4 = 16.
		int size = 2;
		if (prices != null) {
			size += (prices.length * 2);
			size += 2 * 2;
		}
		return size;
	}

	@Override
	public int write(final ByteBuffer buffer) {
		if (buffer == null)
			return (-1);
		int startPos = buffer.position();

		if (prices != null) {
			short count = (short) prices.length;
			buffer.putShort(count);
			for (int i = 0; i < count; i++) {
				buffer.putShort(prices[i]);
			}

			// extras needs at least two elements whenever prices is set.
			for (int i = 0; i < 2; i++) {
				buffer.putShort(extras[i]);
			}
		} else {
			// no prices set
			buffer.putShort((short) 0);
		}

		int endPos = buffer.position();
		return (endPos - startPos);
	}

	public short priceAt(short index) {
		return (prices != null && index >= 0 && index < prices.length) ? prices[index] : Short.MIN_VALUE;
	}

	public short[] getPrices() {
		return prices;
	}

	public short[] getExtras() {
		return extras;
	}
}
