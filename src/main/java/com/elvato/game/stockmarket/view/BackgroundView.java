package com.elvato.game.stockmarket.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * A "view" to fill the background with the UI's standard background color
 * 
 *
 */
public class BackgroundView extends View {
	
	public BackgroundView(Context context) {
		super(context);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Same opaque black that ElementView uses as its background.
		canvas.drawColor(0xFF000000);
	}
	
}
