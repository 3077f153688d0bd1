/*
 * Byte codes for buy and sell orders; fromCode reads 0 as BUY and every other byte as SELL.
 */
package com.elvato.game.stockmarket.turnstate;

public enum OrderSide {

	BUY((byte)0),
	SELL((byte)1);

	private byte code;

	private OrderSide(byte code) {
		this.code = code;
	}

	public static OrderSide fromCode(byte code) {
		return (code != BUY.code ? SELL : BUY);
	}

	public byte getCode() {
		return code;
	}
}
