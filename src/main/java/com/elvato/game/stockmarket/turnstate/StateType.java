/*
 * The kinds of turn state, each carrying a fixed byte code.
 */
package com.elvato.game.stockmarket.turnstate;

public enum StateType {

	HALT_STATE((byte)0),
	PLAYER_TURN_STATE((byte)1);

	private byte code;

	private StateType(byte code) {
		this.code = code;
	}

	public byte getCode() {
		return code;
	}
}
