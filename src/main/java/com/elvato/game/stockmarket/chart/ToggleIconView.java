/*
 * Draws a face for an undo/redo bar button: a rounded gradient inset by 2 pixels, with a square
 * icon centred over it. The gradient colours and the bitmap are taken from the owning UndoRedoBar
 * according to the enabled state.
 */
package com.elvato.game.stockmarket.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

class ToggleIconView extends StatefulButton {

	/**
	 * Supplies the gradient arrays, corner radius and both bitmaps that drawContent reads.
	 */
	final UndoRedoBar bar;

	public ToggleIconView(UndoRedoBar parent, ElementView owner,
			Widget parent2) {
		super(parent, owner, parent2);
		this.bar = parent;
	}

	@Override
	public void drawContent(Canvas c) {
		c.drawColor(0, PorterDuff.Mode.CLEAR);
		
		// gradient background.
		int[] grd = (isEnabled()) ? UndoRedoBar.undoColors : UndoRedoBar.redoColors;
		GradientDrawable circle = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, grd);
		circle.setDither(true);
		circle.setBounds(2, 2, getContentWidth() - 2, getContentHeight() - 2);
		circle.setCornerRadius(bar.buttonHeight);
		circle.draw(c);		
		
		// scale down icon.
		int sz = getContentHeight() - 8;
		Rect dst = new Rect(0, 0, sz, sz);
		dst.offsetTo((getContentWidth() - sz) / 2, 4);

		// draw icon.
		Paint art = new Paint();
		art.setFilterBitmap(true);
		// A null source rect draws the whole bitmap scaled into dst; filtering smooths that
		// scaling.
		if (isEnabled()) c.drawBitmap(bar.enabledBitmap, null, dst, art);
		else c.drawBitmap(bar.disabledBitmap, null, dst, art);
	}
}
