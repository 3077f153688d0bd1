/*
 * Base for turn states: a type tag fixed at construction, a dirty flag that starts false, and a
 * save-packet hook.
 */
package com.elvato.game.stockmarket.turnstate;

import com.elvato.game.stockmarket.messages2.Packet;

public abstract class State {

	StateType type;
	boolean dirty;

	public State(StateType type) {
		this.type = type;
		this.dirty = false;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public abstract Packet toSaveState();

	public StateType getType() {
		return type;
	}
}
