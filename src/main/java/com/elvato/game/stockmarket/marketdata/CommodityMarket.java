/*
 * Holds the commodities market's quotes and reads or writes them as a type byte, a signed count
 * byte and each CommodityQuote in turn. getSize walks the same quotes as write and counts a null
 * slot as the 4-byte empty placeholder that write emits, so the two agree on length.
 */
package com.elvato.game.stockmarket.marketdata;

import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class CommodityMarket extends Market {
	
	CommodityQuote[] quotes;

	public CommodityMarket(int count, CommodityQuote[] quotes) {
		super(MarketType.COMMODITIES_MARKET, count);
		this.quotes = quotes;
	}
	
	/*
	 * read Commodities market record from a buffer
	 */	
	public static CommodityMarket read(ByteBuffer buf) {
		if (buf == null) return(null);
		
		// The type byte is consumed even when it does not match, and a mismatch surfaces as
		// BufferUnderflowException.
		if (MarketType.fromCode(buf.get()) != MarketType.COMMODITIES_MARKET) {
			throw new BufferUnderflowException();
		}
		
		// Read as a signed byte, so only counts 1 to 127 build quotes; any other value leaves
		// quotes null.
		int snouts = buf.get();
		CommodityQuote[] quotes = null;
		if (snouts > 0) {
			quotes = new CommodityQuote[snouts];
			for (int i = 0; i < snouts; ++i) {
				quotes[i] = CommodityQuote.read(buf);
			}
		}
		
		return new CommodityMarket(snouts, quotes);
	}

	/*
	 * compute total market record buffer size
	 */
	@Override
	public int getSize() {
		int len = 2;
		if (quotes != null) {
			for (int i = 0; i < quotes.length; ++i) {
				if (quotes[i] != null) {
					len += quotes[i].getSize();
				} else {
					len += (new CommodityQuote(new MarketCode((short) 0), null, null, null, null)).getSize();
				}
			}
		}
		return len;
	}

	/*
	 * write market record into buffer
	 */
	@Override
	public int write(ByteBuffer buf) {
		if (buf == null) return(-1);

		int initial = buf.position();
		
		buf.put(getMarketType().getCode());
		if (quotes != null) {
			buf.put((byte) quotes.length);
			for (int i = 0; i < quotes.length; ++i) {
				if (quotes[i] != null) {
					quotes[i].write(buf);
				} else {
					(new CommodityQuote(new MarketCode((short) 0), null, null, null, null)).write(buf);
				}
			}
		} else {
			buf.put((byte) 0);
		}
		
		return(buf.position() - initial);
	}
	

	@Override
	public long valueAt(MarketCode code, short index) {
		if (code == null) return(Long.MIN_VALUE);
		
		// The level doubles as the quote index, so only levels 0 to quotes.length - 1 reach
		// priceAt; anything else yields Long.MIN_VALUE.
		if (code.getMarket() != MarketType.COMMODITIES_MARKET || 
			code.getLevel() < 0    || code.getLevel() >= quotes.length) return(Long.MIN_VALUE);
		
		return(quotes[code.getLevel()].priceAt(index));
	}

	public CommodityQuote getQuote(int index) {
		if (quotes == null || index < 0 || index >= quotes.length) return(null);
		return(quotes[index]);
	}
}
