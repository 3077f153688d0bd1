/*
 * Market kinds, each with a one-byte code that MarketCode places in the high byte of its packed
 * short. fromCode compares a byte with each constant's code in turn.
 */
package com.elvato.game.stockmarket.market;

/**
 * Market types and their byte codes
 */
public enum MarketType {
	UNKNOWN_MARKET((byte) 0x00),
	BOND_MARKET((byte) 0x01),
	LARGE_CAP_STOCK_MARKET((byte) 0x02),
	COMMODITIES_MARKET((byte) 0x03),
	MID_CAP_STOCK_MARKET((byte) 0x04),
	SHORT_MARKET((byte) 0x05),
	MARGIN_MARKET((byte) 0x06),
	/**
	 * 0xFF cast to byte is -1, so fromCode only returns ANY_MARKET for the signed byte -1.
	 */
	ANY_MARKET((byte) 0xFF);
	
	private byte code;

	public static MarketType fromCode(byte value) {
		return value == BOND_MARKET.code ? BOND_MARKET
				: value == LARGE_CAP_STOCK_MARKET.code ? LARGE_CAP_STOCK_MARKET
						: value == COMMODITIES_MARKET.code ? COMMODITIES_MARKET
								: value == MID_CAP_STOCK_MARKET.code ? MID_CAP_STOCK_MARKET
										: value == SHORT_MARKET.code ? SHORT_MARKET
												: value == MARGIN_MARKET.code ? MARGIN_MARKET
														: value == ANY_MARKET.code ? ANY_MARKET
																: UNKNOWN_MARKET;
	}

	private MarketType(byte code) {
		this.code = code;
	}

	public byte getCode() {
		return code;
	}
}
