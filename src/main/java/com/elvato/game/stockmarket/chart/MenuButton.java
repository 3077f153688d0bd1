/*
 * Paints the game menu button of the undo/redo bar: the enabled button gradient, then a list icon
 * of three dots, each with a line to its right, sized from the content size.
 */
package com.elvato.game.stockmarket.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;

import com.elvato.game.stockmarket.layout.BitmapElement;
import com.elvato.game.stockmarket.view.ElementView;
import com.elvato.game.stockmarket.layout.Widget;

/**
 * The game menu button of the undo/redo bar, drawn as a list icon.
 */
class MenuButton extends BitmapElement
{
	final UndoRedoBar owner;

	public MenuButton(UndoRedoBar owner, ElementView host, Widget parent)
	{
		super(host, parent);

		this.owner = owner;
	}

	@Override
	public void drawContent(Canvas gc)
	{
		gc.drawColor(0, PorterDuff.Mode.CLEAR);
	
		GradientDrawable gradDraw = new GradientDrawable(
			GradientDrawable.Orientation.TOP_BOTTOM,
			UndoRedoBar.undoColors);
	
		gradDraw.setDither(true);
		gradDraw.setBounds(2, 2, getContentWidth() - 2, getContentHeight() - 2);
		gradDraw.setCornerRadius(owner.buttonHeight);
		gradDraw.draw(gc);
	
		// Rows are symmetric about the middle: at height 40, deltaY is 4, midY 20 and altY 12,
		// giving rows at 12, 20 and 28.
		int deltaY = getContentHeight() / 10;
		int midY = getContentHeight() / 2;
		int altY = midY / 2 + 2;

		Paint p = new Paint();
		p.setColor(0xffebebeb);
		p.setAntiAlias(true);
		p.setStrokeWidth(deltaY);
		// Lines start right of the dots: at width 80 and deltaY 4, x0 is 20 + 6 + 5 = 31 and x1 is
		// 60.
		int x0 = getContentWidth() / 4 + (deltaY - 1) * 2 + getContentWidth() / 16;
		int x1 = getContentWidth() - getContentWidth() / 4;

		gc.drawLine(x0, altY, x1, altY, p);
		gc.drawLine(x0, midY, x1, midY, p);
		gc.drawLine(x0, getContentHeight() - altY, x1, getContentHeight() - altY, p);

		x0 = getContentWidth() / 4 + deltaY;
		gc.drawCircle(x0, altY, deltaY - 1, p);
		gc.drawCircle(x0, midY, deltaY - 1, p);
		gc.drawCircle(x0, getContentHeight() - altY, deltaY - 1, p);	
	}
}
