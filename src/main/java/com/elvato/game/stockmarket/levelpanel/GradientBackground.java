/*
 * Fills its content area with a vertical gradient from a lighter to a darker gray each time its
 * content is drawn, and serves as the backdrop LevelGrid paints behind its tiles.
 */
package com.elvato.game.stockmarket.levelpanel;

import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;

import com.elvato.game.stockmarket.layout.BitmapElement;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

class GradientBackground extends BitmapElement {

	/**
	 * Top and bottom colors, in that order, for the TOP_BOTTOM orientation.
	 */
	private static final int[] gradientColors = new int[] {
		0xff404040,    
		0xff202020,    
	};
	
	public GradientBackground(ElementView ev, Widget host) {
		super(ev, host);
	}

	@Override
	public void drawContent(Canvas canvas) {
		GradientDrawable gradient = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM,
				gradientColors
		);
		gradient.setDither(true);
		gradient.setBounds(0, 0, getContentWidth() - 1, getContentHeight()); 
		gradient.draw(canvas);
	}

}
