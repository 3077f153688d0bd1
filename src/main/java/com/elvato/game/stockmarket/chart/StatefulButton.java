package com.elvato.game.stockmarket.chart;

import com.elvato.game.stockmarket.layout.BitmapElement;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

/**
 * Base for the buttons of the undo/redo bar that can be enabled or disabled.
 */
abstract class StatefulButton extends BitmapElement
{
	/**
	 * Starts enabled; UndoRedoBar changes it and redraws only when the value differs.
	 */
	private boolean enabled = true;
	
	/**
	 * Gives subclasses access to the bar's shared bitmaps and corner radius.
	 */
	final UndoRedoBar owner;

	public StatefulButton(UndoRedoBar owner, ElementView host, Widget parent)
	{
		super(host, parent);

		this.owner = owner;
	}
		
	/**
	 * @param value True for enabled, false for disabled.
	 */
	public void setEnabled(boolean value)
	{
		enabled = value;
	}
	
	/**
	 * @return enabled True if the button accepts touches.
	 */
	public boolean isEnabled()
	{
		return enabled;
	}
}
