/*
 * Pairs a level index with its quote, which may be null, as the result of releasing a tile in the
 * grid.
 */
package com.elvato.game.stockmarket.levelpanel;

import com.elvato.game.stockmarket.records.Quote;

public class LevelSelection {

	private int levelIndex;
	private Quote stock;
	
	public LevelSelection(int levelIndex, Quote stock) {
		this.levelIndex = levelIndex;
		this.stock = stock;
	}
	
	public int getLevelIndex() {
		return levelIndex;
	}
	
	public Quote getStock() {
		return stock;
	}
}
