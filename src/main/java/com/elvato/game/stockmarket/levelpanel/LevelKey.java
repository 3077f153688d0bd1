/*
 * Holds the level index reported when the Play button is released.
 */
package com.elvato.game.stockmarket.levelpanel;

public class LevelKey {

	private int levelIndex;
	
	public LevelKey(int levelIndex) {
		this.levelIndex = levelIndex;
	}
	
	public int getLevelIndex() {
		return levelIndex;
	}
}
