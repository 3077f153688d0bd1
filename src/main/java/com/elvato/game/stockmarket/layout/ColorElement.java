/*
 * Fills its bounds with one fixed ARGB color; release only defers to the parent.
 */
package com.elvato.game.stockmarket.layout;

import android.graphics.Canvas;

import com.elvato.game.stockmarket.view.ElementView;

/**
 * Draws a solid color 
 * 
 *
 */
public class ColorElement extends Widget {
	private int color;
	
	public ColorElement(int color, ElementView view, Widget parent) {
		super(view, parent);
		this.color = color;
	}
	
	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		canvas.clipRect(this.getBounds());
		
		// drawColor fills the whole clip, so the clip set above limits the fill to the bounds.
		canvas.drawColor(this.color);
		
		canvas.restore();
	}
	
	@Override
	public void release() {
		super.release();
	}

}
