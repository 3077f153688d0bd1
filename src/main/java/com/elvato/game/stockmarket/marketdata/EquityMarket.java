/*
 * Holds one equity segment as an array of StockSeries and converts it to and from a ByteBuffer as
 * a type byte, a signed instrument count byte, then each series in turn. read and write mirror
 * each other, and getSize predicts the byte count write produces so a buffer can be sized first.
 * valueAt looks up a series by the level of a MarketCode and a point within that series.
 */
package com.elvato.game.stockmarket.marketdata;

import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;

import java.nio.ByteBuffer;

/**
 * Records the market data of a stock market segment, containing history levels for stock symbols of all
 * companies traded in the segment.
 */
public class EquityMarket extends Market {

	/** Data series for stock symbols included in this market segment. */
	StockSeries[] instruments;

	/**
	 * numInstruments becomes the Market slot, stored as a byte, separately from the array length.
	 */
	public EquityMarket(MarketType marketType, int numInstruments, StockSeries[] instruments) {
		super(marketType, numInstruments);
		this.instruments = instruments;
	}

	public static EquityMarket read(final ByteBuffer buffer) {
		EquityMarket obj = null;
		if (buffer != null) {
			byte marketCode = buffer.get();
			MarketType marketType = MarketType.fromCode(marketCode);
			byte count = buffer.get();
			StockSeries[] instruments = null;
			// The count is a signed byte, so zero or counts above 127 leave instruments null while
			// the raw count still goes to the constructor.
			if (count > 0) {
				instruments = new StockSeries[count];
				for (int i = 0; i < count; i++) {
					instruments[i] = StockSeries.read(buffer);
				}
			}
			obj = new EquityMarket(marketType, count, instruments);
		}
		return obj;
	}

	@Override
	public int getSize() {
		if (instruments != null) {
			int size = 2;
			for (int i = 0; i < instruments.length; i++) {
				if (instruments[i] != null) {
					size += instruments[i].getSize();
				} else {
					// A null entry counts as an empty series of 4 bytes, matching the placeholder
					// that write emits for it.
					size += new StockSeries(new MarketCode((short) 0), null, null, null, null).getSize();
				}
			}
			return size;
		}
		return 2;
	}

	@Override
	public int write(final ByteBuffer buffer) {
		if (buffer == null)
			return (-1);
		int startPos = buffer.position();

		buffer.put(getMarketType().getCode());
		if (instruments != null) {
			buffer.put((byte) instruments.length);
			for (int i = 0; i < instruments.length; i++) {
				if (instruments[i] != null) {
					instruments[i].write(buffer);
				} else {
					new StockSeries(new MarketCode((short) 0), null, null, null, null).write(buffer);
				}
			}
		} else {
			buffer.put((byte) 0);
		}

		int endPos = buffer.position();
		return (endPos - startPos);
	}

	@Override
	public long valueAt(MarketCode marketCode, short index) {
		long value = Long.MIN_VALUE;
		// The code's level picks the series; a level outside the array gives Long.MIN_VALUE, while
		// an index outside that series gives -1 from levelAt.
		if (marketCode != null && marketCode.getMarket() == instruments[0].getMarketId().getMarket()) {
			if ((marketCode.getLevel() >= 0) && (marketCode.getLevel() < instruments.length)) {
				value = instruments[marketCode.getLevel()].levelAt(index);
			}
		}
		return value;
	}

	public StockSeries instrumentAt(int seriesIndex) {
		return (instruments != null) && (seriesIndex >= 0) && (seriesIndex < instruments.length) ? instruments[seriesIndex] : null;
	}
}
