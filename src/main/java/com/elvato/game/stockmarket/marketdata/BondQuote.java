/*
 * Stores one bond's price and change history under its MarketCode and serialises it as packed
 * code, count, all prices, then all changes. getName resolves the display name through
 * SecurityNames, and getLastChange works from the changes array.
 */
package com.elvato.game.stockmarket.marketdata;

import com.elvato.game.stockmarket.headlines.SecurityNames;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.records2.BinaryRecord;

import java.nio.ByteBuffer;

public class BondQuote extends BinaryRecord {
	
	MarketCode security;
	int[] prices;
	short[] changes;
	
	public BondQuote(MarketCode code, int[] prices, short[] chg) {
		security = code;
		this.prices = prices;
		changes = chg;
	}
	
	
	public static BondQuote read(ByteBuffer buf) {
		if (buf == null) return null;
		
		MarketCode code = new MarketCode(buf.getShort());
		// Both arrays share this count, and the whole prices block is read before the changes
		// block starts.
		short size = buf.getShort();
		int[] prices = new int[size];
		for (int i = 0; i < size; ++i) {
			prices[i] = buf.getInt();
		}
		short[] chgs = new short[size];
		for (int i = 0; i < size; ++i) {
			chgs[i] = buf.getShort();
		}
		
		return new BondQuote(code, prices, chgs);
	}
	

	@Override
	public int getSize() {
		// If either array is null, only the packed code and a zero count are written, giving 4
		// bytes.
		int len = 4;
		if (prices != null && changes != null) {
			len = prices.length;
			assert(len == changes.length);
			
			// For three entries: 2 + 12 + 2 + 6 = 22 bytes.
			len = 2 + (len * 4) + 2 + (len * 2);
		}
		return len;
	}

	@Override
	public int write(ByteBuffer buf) {
		if (buf == null) return(-1);
		
		int initial = buf.position();
		
		buf.putShort(security.getPacked());
		if (prices != null && changes != null) {
			short size = (short) prices.length;
			buf.putShort(size);
			for (int i = 0; i < size; ++i) {
				buf.putInt(prices[i]);
			}
			for (int i = 0; i < size; ++i) {
				buf.putShort(changes[i]);
			}
		} else {
			buf.putShort((short) 0);
		}
		
		return(buf.position() - initial);
	}
	
	
	public int priceAt(short index) {
		if (prices == null || index < 0 || index >= prices.length) return(-1);
		return(prices[index]);
	}

	public MarketCode getSecurity() {
		return security;
	}


	public short changeAt(short index) {
		if (changes == null || index < 0 || index >= changes.length) return(Short.MIN_VALUE);
		return(changes[index]);
	}
	
	public String getName() {
		return (SecurityNames.securityName(security));
	}

	public int[] getPrices() {
		return prices;
	}

	public short[] getChanges() {
		return changes;
	}

	/**
	 * With changes {5, 8} the result is 3. A single change is compared with the COUPON_RATES entry
	 * for levels 0–2, any other level gives 0, and the difference is narrowed to a short.
	 */
	public short getLastChange() {
		short diff = 0;
		if (changes == null || changes.length == 0) return(diff);
		if (changes.length == 1) {
			if (security.getLevel() >= 0 && security.getLevel() < 3) {
				short coup = com.elvato.game.stockmarket.markets.BondMarket.COUPON_RATES[security.getLevel()];
				diff = (short) (changes[0] - coup);
			}
		} else {
			diff = (short) (changes[changes.length - 1] - changes[changes.length - 2]);
		}
		
		return(diff);
	}
}
