package com.elvato.game.stockmarket.chart;

/**
 * Undo or Redo
 */
public enum HistoryAction
{
	/**
	 * Only UNDO is tested in UndoRedoBar; every other value means redo.
	 */
	UNDO,
	REDO;
}
