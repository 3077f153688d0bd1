package com.elvato.game.stockmarket.market;

public class MarketCode {
	private MarketType market;
	
	private byte level;
	
	private short packed;
	
	/**
	 * Creates a code from a market and its subtype
	 * 
	 * @param market
	 *            the market
	 * @param level
	 *            the market's subtype
	 */
	public MarketCode(MarketType market, byte level) {
		// For example MID_CAP_STOCK_MARKET with level 3 packs to 0x0403. A null market packs as
		// UNKNOWN_MARKET while the market field stays null.
		this.market = market;
		this.level = level;
		// market code in the high byte, level in the low byte
		this.packed = (short) (((market != null ? market.getCode()
				: MarketType.UNKNOWN_MARKET.getCode()) << 8) | (level & 0xFF));
	}
	
	/**
	 * Creates a code from its packed form
	 * 
	 * @param code
	 *            market code in the high byte, level in the low byte
	 */
	public MarketCode(short code) {
		packed = code;
		// Masking before the shift keeps only the high byte even when packed is negative. 0x0403
		// gives 4, and 0xFF00 gives 255, which casts to byte -1 and decodes as ANY_MARKET.
		this.market = MarketType.fromCode((byte) ((packed & 0xFF00) >> 8));
		// The low byte becomes the level as a signed byte.
		this.level = (byte) packed;
	}
	
	public short getPacked() {
		return packed;
	}
	
	public MarketType getMarket() {
		return market;
	}
	
	public byte getLevel() {
		return level;
	}
	
	/**
	 * Converts this code to its {@link MarketType#SHORT_MARKET} form
	 */
	public MarketCode toShort() {
		// Short levels are bands: large cap 0-3 stays 0-3, commodities 0-3 becomes 4-7 and mid cap
		// 0-3 becomes 8-11. For example, commodities level 2 becomes short level 6. Margin levels
		// 0-11 carry over unchanged.
		MarketType market = getMarket();
		
		if (market == MarketType.SHORT_MARKET) {
			// Returns a new instance, never this.
			return new MarketCode(packed);
		} else {
			byte level = getLevel();
			if (market == MarketType.LARGE_CAP_STOCK_MARKET) {
				if (level >= 0 && level <= 3) {
					return new MarketCode(MarketType.SHORT_MARKET, level);
				}
			} else if (market == MarketType.COMMODITIES_MARKET) {
				if (level >= 0 && level <= 3) {
					return new MarketCode(MarketType.SHORT_MARKET,
							(byte) (level + 4));
				}
			} else if (market == MarketType.MID_CAP_STOCK_MARKET) {
				if (level >= 0 && level <= 3) {
					return new MarketCode(MarketType.SHORT_MARKET,
							(byte) (level + 8));
				}
			} else if (market == MarketType.MARGIN_MARKET) {
				if (level >= 0 && level <= 11) {
					return new MarketCode(MarketType.SHORT_MARKET, level);
				}
			}
			// level -2 marks a code that has no short form
			return new MarketCode(MarketType.SHORT_MARKET,
					(byte) -2);
		}
	}
	
	/**
	 * Converts a {@link MarketType#SHORT_MARKET} code back to its original market
	 */
	public MarketCode fromShort() {
		if (getMarket() != MarketType.SHORT_MARKET) {
			return new MarketCode(packed);
		} else {
			// Inverse of the bands in toShort. Short level 9 becomes MID_CAP_STOCK_MARKET level 1.
			// A margin code sent through toShort comes back as one of these three markets, not as
			// margin.
			byte level = getLevel();
			if (level >= 0) {
				if (level < 4) {
					return new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET,
							level);
				} else if (level < 8) {
					return new MarketCode(MarketType.COMMODITIES_MARKET,
							(byte) (level - 4));
				} else if (level < 12) {
					return new MarketCode(MarketType.MID_CAP_STOCK_MARKET,
							(byte) (level - 8));
				}
			}

			// unmapped levels fall back to the unknown market
			return new MarketCode((short) 0x0000);
		}
	}
	
	/**
	 * Converts this code to its {@link MarketType#MARGIN_MARKET} form
	 */
	public MarketCode toMargin() {
		// Same bands as toShort, with SHORT_MARKET and MARGIN_MARKET swapped.
		MarketType market = getMarket();
		
		if (market == MarketType.MARGIN_MARKET) {
			return new MarketCode(packed);
		} else {
			byte level = getLevel();
			if (market == MarketType.LARGE_CAP_STOCK_MARKET) {
				if (level >= 0 && level <= 3) {
					return new MarketCode(MarketType.MARGIN_MARKET, level);
				}
			} else if (market == MarketType.COMMODITIES_MARKET) {
				if (level >= 0 && level <= 3) {
					return new MarketCode(MarketType.MARGIN_MARKET,
							(byte) (level + 4));
				}
			} else if (market == MarketType.MID_CAP_STOCK_MARKET) {
				if (level >= 0 && level <= 3) {
					return new MarketCode(MarketType.MARGIN_MARKET,
							(byte) (level + 8));
				}
			} else if (market == MarketType.SHORT_MARKET) {
				if (level >= 0 && level <= 11) {
					return new MarketCode(MarketType.MARGIN_MARKET, level);
				}
			}
			
			// level -2 marks a code that has no margin form
			return new MarketCode(MarketType.MARGIN_MARKET,
					(byte) -2);
		}
	}
	
	/**
	 * Converts a {@link MarketType#MARGIN_MARKET} code back to its original market
	 */
	public MarketCode fromMargin() {
		if (getMarket() != MarketType.MARGIN_MARKET) {
			return new MarketCode(packed);
		} else {
			// Same bands as fromShort. Margin level 5 becomes COMMODITIES_MARKET level 1.
			byte level = getLevel();
			if (level >= 0) {
				if (level < 4) {
					return new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET,
							level);
				} else if (level < 8) {
					return new MarketCode(MarketType.COMMODITIES_MARKET,
							(byte) (level - 4));
				} else if (level < 12) {
					return new MarketCode(MarketType.MID_CAP_STOCK_MARKET,
							(byte) (level - 8));
				}
			}
			
			// unmapped levels fall back to the unknown market
			return new MarketCode((short) 0x0000);
		}
	}
}
