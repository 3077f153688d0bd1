/*
 * Stores one commodity's prices, changes, per-index flag bytes and two extra bytes under its
 * MarketCode, and serialises them as contiguous blocks. read, getSize and write share the layout
 * packed code, count, prices, changes, flags, then two extras. Accessors return -1,
 * Short.MIN_VALUE or Byte.MIN_VALUE for a missing array or an out-of-range index, and the negated
 * getters build new arrays through negate without altering the stored ones.
 */
package com.elvato.game.stockmarket.marketdata;

import com.elvato.game.stockmarket.headlines.SecurityNames;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.records2.BinaryRecord;
import com.elvato.game.stockmarket.markets.CommoditiesMarket;

import java.nio.ByteBuffer;

public class CommodityQuote extends BinaryRecord {
	
	MarketCode security;
	int[] prices;
	short[] changes;
	byte[] flags;
	byte[] extras;
	
	public CommodityQuote(MarketCode code, int[] prices, short[] chg, byte[] sentiment, byte[] ext) {
		security = code;
		this.prices = prices;
		changes = chg;
		flags = sentiment;
		extras = ext;
	}
	
/*
 *		Negates a byte; Byte.MIN_VALUE has no positive counterpart
 *		and is returned unchanged
 */
	private static byte negate(byte code) {
		if (code == Byte.MIN_VALUE) {
			return(Byte.MIN_VALUE);
		} else {
			return (byte) -code;
		}
	}
	

	/*
	 * read commodity record; fields are stored in contiguous blocks
	 * instead of interleaved for each index
	 */	
	public static CommodityQuote read(ByteBuffer buf) {
		if (buf == null) return null;
		
		MarketCode code = new MarketCode(buf.getShort());
		short size = buf.getShort();
		int[] prices = new int[size];
		for (int i = 0; i < size; ++i) {
			prices[i] = buf.getInt();
		}
		short[] chgs = new short[size];
		for (int i = 0; i < size; ++i) {
			chgs[i] = buf.getShort();
		}
		// The flags block uses the shared count, while read takes exactly two bytes for the extras
		// block.
		byte[] flags = new byte[size];
		for (int i = 0; i < size; ++i) {
			flags[i] = buf.get();
		}
		byte[] extras = new byte[2];
		for (int i = 0; i < 2; ++i) {
			extras[i] = buf.get();
		}
		
		return new CommodityQuote(code, prices, chgs, flags, extras);
	}
	

	@Override
	public int getSize() {
		// If any array is null, only the code and a zero count are written, giving 4 bytes.
		int len = 4;
		if (prices != null && changes != null && flags != null && extras != null) {
			len = prices.length;
			assert(len == changes.length);
			assert(len == flags.length);
			
			// This totals 7n + 6 bytes; for four entries 2 + 16 + 2 + 8 + 4 + 2 = 34.
			len = 2 + (len * 4) + 2 + (len * 2) + len + 2;
		}
		return len;
	}

	@Override
	public int write(ByteBuffer buf) {
		if (buf == null) return(-1);
		
		int initial = buf.position();
		
		buf.putShort(security.getPacked());
		if (prices != null && changes != null && flags != null && extras != null) {
			short size = (short) prices.length;
			buf.putShort(size);
			for (int i = 0; i < size; ++i) {
				buf.putInt(prices[i]);
			}
			for (int i = 0; i < size; ++i) {
				buf.putShort(changes[i]);
			}
			for (int i = 0; i < size; ++i) {
				buf.put(flags[i]);
			}
			// Exactly two extras are written to match read, so extras must hold at least two
			// entries.
			for (int i = 0; i < 2; ++i) {
				buf.put(extras[i]);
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

	public byte flagAt(short index) {
		if (flags == null || index < 0 || index >= flags.length) return(Byte.MIN_VALUE);
		return(flags[index]);
	}
	
	public String getName() {
		return (SecurityNames.securityName(security));
	}

	public int[] getPrices() {
		return prices;
	}

	/*
	 * difference between the last two prices, or between the only
	 * price and the market's base price
	 */
	public int getLastChange() {
		int diff = 0;
		if (prices == null || prices.length == 0) return(diff);
		if (prices.length == 1) {
			// Only levels 0–3 have a BASE_PRICES entry, so a single price at any other level gives
			// 0.
			if (security.getLevel() >= 0 && security.getLevel() < 4) {
				int base = CommoditiesMarket.BASE_PRICES[security.getLevel()];
				diff = prices[0] - base;
			}
		} else {
			// Uses prices rather than changes; for prices {100, 112} this gives 12.
			diff = prices[prices.length - 1] - prices[prices.length - 2];
		}
		
		return(diff);
	}

	public short[] getChanges() {
		return changes;
	}

	public byte[] getFlags() {
		return flags;
	}

	public byte[] getExtras() {
		return extras;
	}

	/**
	 * Each flag goes through negate, so 5 becomes -5 and -128 stays -128; the stored flags are
	 * unchanged.
	 */
	public byte[] getNegatedFlags() {
		if (flags == null) return(null);
		byte[] negated = new byte[flags.length];
		for (int i = 0; i < flags.length; ++i) {
			negated[i] = negate(flags[i]);
		}
		return(negated);
	}

	public byte[] getNegatedExtras() {
		if (extras == null) return(null);
		byte[] negated = new byte[extras.length];
		for (int i = 0; i < extras.length; ++i) {
			negated[i] = negate(extras[i]);
		}
		return(negated);
	}
}
