package com.elvato.game.stockmarket.marketdata;

import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.messages3.BuySellUpdate;
import com.elvato.game.stockmarket.records2.BinaryRecord;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * A MarketSnapshot is a multiple-segment record containing the data set of all market segments.
 */
public class MarketSnapshot extends BinaryRecord {

	/** Period (game time) the market snapshot was taken at. */
	short period;

	/** A list of Market data snapshot sections for the various market segments. */
	Market[] markets;

	int count;

	public MarketSnapshot(short period, Market[] markets, int count) {
		this.period = period;
		this.markets = markets;
		this.count = count;
	}

	/**
	 * Layout: 2-byte period, 1-byte count, then each market in turn. The count is a signed byte, so
	 * counts above 127 read as negative and give no markets. A type code not listed here leaves
	 * that entry null.
	 */
	public static MarketSnapshot read(final ByteBuffer buffer) {
		MarketSnapshot obj = null;
		if (buffer != null) {
			short period = buffer.getShort();
			byte count = buffer.get();
			Market[] markets = null;
			if (count > 0) {
				markets = new Market[count];
				for (int i = 0; i < count; i++) {
					// peek at the market type without consuming it; each market reads its own type byte
					int startPos = buffer.position();
					MarketType marketType = MarketType.fromCode(buffer.get());
					((Buffer) buffer).position(startPos);
					if (marketType == MarketType.BOND_MARKET) {
						markets[i] = BondMarket.read(buffer);
					} else if (marketType == MarketType.LARGE_CAP_STOCK_MARKET) {
						// Both stock market types share the EquityMarket layout, which keeps the
						// type byte it reads.
						markets[i] = EquityMarket.read(buffer);
					} else if (marketType == MarketType.COMMODITIES_MARKET) {
						markets[i] = CommodityMarket.read(buffer);
					} else if (marketType == MarketType.MID_CAP_STOCK_MARKET) {
						markets[i] = EquityMarket.read(buffer);
					} else if (marketType == MarketType.SHORT_MARKET) {
						markets[i] = ShortMarket.read(buffer);
					}
				}
			}
			// The count is stored as read, so it can be zero or negative while markets stays null.
			obj = new MarketSnapshot(period, markets, count);
		}
		return obj;
	}

	@Override
	public int getSize() {
		// 3 bytes cover the period and the count byte. Null entries add nothing, which matches write
		// skipping them.
		int size = 3;
		if (markets != null) {
			for (int i = 0; i < markets.length; i++) {
				if (markets[i] != null) {
					size += markets[i].getSize();
				}
			}
		}
		return size;
	}

	@Override
	public int write(final ByteBuffer buffer) {
		if (buffer == null)
			return (-1);
		int startPos = buffer.position();

		buffer.putShort(period);
		if (markets != null) {
			int numPos = buffer.position();
			// The count is one byte, so more than 255 markets would wrap.
			buffer.put((byte) markets.length);
			byte nullCount = 0;
			for (int i = 0; i < markets.length; i++) {
				if (markets[i] != null) {
					markets[i].write(buffer);
				} else {
					nullCount++;
				}
			}
			if (nullCount > 0) {
				// rewrite the count so that skipped null markets are not included
				int endPos = buffer.position();
				((Buffer) buffer).position(numPos);
				buffer.put((byte) (markets.length - nullCount));
				((Buffer) buffer).position(endPos);
			}
		} else {
			buffer.put((byte) 0);
		}

		int endPos = buffer.position();
		return (endPos - startPos);
	}

	public Market marketAt(int index) {
		// Bounded by the stored count, not by markets.length.
		return (index >= 0 && index < count) ? markets[index] : null;
	}

	/**
	 * Returns the first market of the given type, or null if there is none.
	 */
	public Market findMarket(MarketType marketType) {
		Market obj = null;
		if (marketType != null) {
			for (int i = 0; i < count; i++) {
				if (markets[i].getMarketType() == marketType) {
					obj = markets[i];
					break;
				}
			}
		}
		return obj;
	}

	/**
	 * Replaces the ShortMarket data in this market snapshot with the one from an update record.
	 * 
	 * @param update A BuySellUpdate record with a ShortMarket replacing current data.
	 */
	public void applyUpdate(BuySellUpdate update) {
		if (update != null) {
			ShortMarket shortMarket = update.getFund();
			if (shortMarket != null && markets != null) {
				for (int i = 0; i < markets.length; i++) {
					// Every short-market entry is replaced, not just the first.
					if (markets[i].getMarketType() == MarketType.SHORT_MARKET) {
						markets[i] = shortMarket;
					}
				}
			}
		}
	}

	public short getPeriod() {
		return period;
	}

	public int getCount() {
		return count;
	}
}
