package com.elvato.game.stockmarket.account;

/**
 * Holds a level that is never negative: the constructor clamps it to 0, and setLevel ignores
 * negative values.
 */
public class Tier {
	private byte level;
	
	public Tier(byte level) {
		this.level = level;
		
		if (this.level < 0) {
			this.level = 0;
		}
	}

	/**
	 * @return the level
	 */
	public byte getLevel() {
		return level;
	}

	/**
	 * @param level the level to set
	 */
	public void setLevel(byte level) {
		if (level >= 0) {
			this.level = level;
		} // else ignore
	}
}
