package com.elvato.game.stockmarket.chart;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.elvato.game.stockmarket.R;
import com.elvato.game.stockmarket.command.RedoCommand;
import com.elvato.game.stockmarket.command.UndoCommand;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.trade.GameMenu;
import com.elvato.game.stockmarket.view.ElementView;

/**
 *  UndoRedoBar is a three region toolbar, with undo and redo in the sides and game menu in the center panel.
 *  The undo and redo buttons can be enabled or disabled at runtime.
 */
public class UndoRedoBar extends Widget
{
	/** Indicates which button was touched. */
	private Widget pressedButton = null;
	private ToggleIconView undoButton;
	private ArrowButton redoButton;
	private MenuButton menuButton;
	private TradeDetailPanel listener;
	int buttonHeight;

	/**
	 * undoColors fill the menu button and an enabled redo button; redoColors fill a disabled one.
	 */
	static final int[] undoColors = { 0xFF404040, 0xFF303030 };
	static final int[] redoColors = { 0xFF303030, 0xFF202020 };

	/**
	 * Read by ArrowButton through its owner reference.
	 */
	Bitmap enabledBitmap;
	Bitmap disabledBitmap;
	
	public UndoRedoBar(ElementView host, Widget parent, TradeDetailPanel value)
	{
		super(host, parent);
		listener = value;
		undoButton = new ToggleIconView(this, host, this);
		redoButton = new ArrowButton(this, host, this);
		menuButton = new MenuButton(this, host, this);

		enabledBitmap = BitmapFactory.decodeResource(host.getResources(), R.drawable.icon_undo_en);
		disabledBitmap = BitmapFactory.decodeResource(host.getResources(), R.drawable.icon_undo_dis);
	}

	/**
	 * @return The undo region,
	 */
	public Rect getUndoBounds()
	{
		return undoButton == null ? null : new Rect(undoButton.getBounds());
	}

	/**
	 * Update the button bounds. The bar is split into three equal regions; the
	 * button corner radius is 20% of the bar height.
	 */
	@Override
	public void setBounds(int left, int top, int w, int h)
	{
		super.setBounds(left, top, w, h);

		// Rounds the third boundaries; a width of 301 gives offsets 100 and 201.
		int undoLeft = getLeft() + (int) ((float) getContentWidth() * 1f / 3f + 0.5f);
		int redoLeft = getLeft() + (int) ((float) getContentWidth() * 2f / 3f + 0.5f);
		// Used as the corner radius of the button gradients; a 50 px bar gives 10.
		buttonHeight = (int) ((float) getContentHeight() * .2f + 0.5f);

		// Buttons are given edge coordinates: undo up to undoLeft, menu up to redoLeft, redo up to
		// the bar's end.
		undoButton.setBounds(left, top, undoLeft, h);
		menuButton.setBounds(undoLeft, top, redoLeft, h);
		redoButton.setBounds(redoLeft, top, w, h);
	}

	@Override
	public void draw(Canvas gc)
	{
		gc.save();
		gc.clipRect(getBounds());
		undoButton.draw(gc);
		menuButton.draw(gc);
		redoButton.draw(gc);
		gc.restore();
	}

	/**
	 * Set button enabled. Redraws if the state transitioned.
	 * 
	 * @param type Undo or redo.
	 */
	public void setButtonEnabled(HistoryAction type, boolean enabled)
	{
		StatefulButton button;
		
		// Any value other than UNDO selects the redo button.
		if (type == HistoryAction.UNDO)
		{
			button = undoButton;
		}
		else
		{
			button = redoButton;
		}
		// Redraws the cached bitmap only on an actual state change.
		if (enabled != button.isEnabled())
		{
			button.setEnabled(enabled);
			button.refreshBitmap();
		}
	}

	/**
	 * Assign the button that is under the specified point. Undo and redo are only
	 * hit tested while enabled; the game menu button always is.
	 * 
	 * @return pressed True if the point is inside the bar.
	 */
	@Override
	public boolean hitTest(int x, int y)
	{
		boolean retval = false;

		/*
		 * Any touch inside the bar is consumed, including the space between buttons.
		 */
		if (getBounds().contains(x, y))
		{
			// A touch on a disabled button is still consumed by the bar but selects nothing.
			if (undoButton.isEnabled() && 
				undoButton.getBounds().contains(x, y))
			{
				pressedButton = undoButton;
			}
			else if (redoButton.isEnabled() &&
				redoButton.getBounds().contains(x, y))
			{
				pressedButton = redoButton;
			}
			else if (menuButton.getBounds().contains(x, y))
			{
				pressedButton = menuButton;
			}

			retval = true;
		}
		else
		{
			pressedButton = null;
		}
		
		return retval;
	}

	/**
	 * Release element resources.
	 */
	@Override
	public void release()
	{
		if (undoButton != null)
		{
			undoButton.release();	
		}
		if (redoButton != null)
		{
			redoButton.release();
		}
		if (menuButton != null)
		{
			menuButton.release();
		}
		if (enabledBitmap != null)
		{
			// These bitmaps are drawn by the redo button, so no button may draw after this.
			enabledBitmap.recycle();
		}
		if (disabledBitmap != null)
		{
			disabledBitmap.recycle();
		}
		
		undoButton = null;
		redoButton = null;
		menuButton = null;
		enabledBitmap = null;
		disabledBitmap = null;
	}

	/**
	 * Acts upon pressed state and returns the object for the pressed button.
	 * 
	 * @return command Undo or redo command, or the game menu; null if nothing was pressed.
	 */
	@Override
	public Object onTouchUp(int x, int y)
	{
		Object retval = null;

		// The command depends only on which button was pressed, not on where the touch is
		// released.
		if (pressedButton != null)
		{
			if (pressedButton == undoButton)
			{
				retval = new UndoCommand();
			}
			else if (pressedButton == redoButton)
			{
				retval = new RedoCommand();
			}
			else if (pressedButton == menuButton)
			{
				retval = new GameMenu(getHost(), listener);
			}
			
			pressedButton = null;
		}

		return retval;
	}
	
	/**
	 * @return The menu button Rect
	 */
	public Rect getMenuBounds()
	{
		return menuButton == null ? null : new Rect(menuButton.getBounds());
	}
	
	/**
	 * @return The redo button Rect
	 */
	public Rect getRedoBounds()
	{
		return redoButton == null ? null : new Rect(redoButton.getBounds());
	}
}
