/*
 * Paints the redo button of the undo/redo bar: a rounded gradient background whose colors follow
 * the enabled state, then the bar's shared undo bitmap flipped horizontally.
 */
package com.elvato.game.stockmarket.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

/**
 * The redo button of the undo/redo bar, drawn as the undo icon mirrored horizontally.
 */
class ArrowButton extends StatefulButton
{
	final UndoRedoBar bar;

	public ArrowButton(UndoRedoBar owner, ElementView host, Widget parent)
	{
		super(owner, host, parent);

		bar = owner;
	}

	@Override
	public void drawContent(Canvas gc)
	{
		gc.drawColor(0, PorterDuff.Mode.CLEAR);
	
		// The enabled state picks the lighter gradient pair; disabled picks the darker one.
		int[] table = isEnabled() ? UndoRedoBar.undoColors : UndoRedoBar.redoColors;
		GradientDrawable gradDraw = new GradientDrawable(
			GradientDrawable.Orientation.TOP_BOTTOM,
			table);
	
		gradDraw.setDither(true);
		gradDraw.setBounds(2, 2, getContentWidth() - 2, getContentHeight() - 2);
		gradDraw.setCornerRadius(bar.buttonHeight);
		gradDraw.draw(gc);
	
		int iconHeight = getContentHeight() - 8;

		Rect clip = new Rect(0, 0, iconHeight, iconHeight);
		clip.offsetTo(0, 4);

		Paint paint = new Paint();
		paint.setFilterBitmap(true);
	
		gc.save();
		// Translating and then scaling by -1 maps x to offset minus x, so the icon rect
		// 0..iconHeight lands centered: width 100 and height 40 give iconHeight 32, offset 66, and
		// an icon span of 34..66.
		gc.translate(iconHeight + (getContentWidth() - iconHeight) / 2, 0f);
		gc.scale(-1f, 1f);
	
		if (isEnabled())
		{
			gc.drawBitmap(bar.enabledBitmap, null, clip, paint);
		}
		else
		{
			gc.drawBitmap(bar.disabledBitmap, null, clip, paint);
		}
	
		gc.restore();
	}
}
