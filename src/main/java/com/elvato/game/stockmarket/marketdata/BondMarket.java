/*
 * Holds the bond market's quotes and converts them to and from a byte buffer as one market type
 * byte, one quote count byte, then each BondQuote in order. write and getSize follow the same
 * layout so a caller can size a buffer before writing, and a null slot is written as an empty
 * placeholder quote.
 */
package com.elvato.game.stockmarket.marketdata;

import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class BondMarket extends Market {
	
	BondQuote[] quotes;

	public BondMarket(int count, BondQuote[] quotes) {
		super(MarketType.BOND_MARKET, count);
		this.quotes = quotes;
	}
	
	public static BondMarket read(ByteBuffer buf) {
		if (buf == null) return(null);
		
		// The type byte is consumed before the check, and any other market type is reported as
		// BufferUnderflowException.
		if (MarketType.fromCode(buf.get()) != MarketType.BOND_MARKET) {
			throw new BufferUnderflowException();
		}
		
		// The count is a signed byte; a value of zero or below leaves quotes null, and the raw
		// value is still passed to the superclass.
		int bonds = buf.get();
		BondQuote[] quotes = null;
		if (bonds > 0) {
			quotes = new BondQuote[bonds];
			for (int i = 0; i < bonds; ++i) {
				quotes[i] = BondQuote.read(buf);
			}
		}
		
		return new BondMarket(bonds, quotes);
	}

	@Override
	public int getSize() {
		// Two bytes for the type and count; each null quote adds the 4 bytes of an empty
		// placeholder.
		int len = 2;
		if (quotes != null) {
			for (int i = 0; i < quotes.length; ++i) {
				if (quotes[i] != null) {
					len += quotes[i].getSize();
				} else {
					len += (new BondQuote(new MarketCode((short) 0), null, null)).getSize();
				}
			}
		}
		return len;
	}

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
					(new BondQuote(new MarketCode((short) 0), null, null)).write(buf);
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
		
		if (code.getMarket() != MarketType.BOND_MARKET || 
			code.getLevel() < 0    || code.getLevel() >= quotes.length) return(Long.MIN_VALUE);
		
		// The level selects the quote and index selects the price within it; priceAt returns -1
		// for an index outside its prices.
		return(quotes[code.getLevel()].priceAt(index));
	}

	public BondQuote getQuote(int index) {
		if (quotes == null || index < 0 || index >= quotes.length) return(null);
		return(quotes[index]);
	}
}
