/*
 * Paints the backdrop of MarketNewsPanel into its bitmap in three steps: clear to transparent,
 * fill a top-to-bottom gradient with 8 pixel corners, then draw a black rounded outline.
 */
package com.elvato.game.stockmarket.trade;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;

import com.elvato.game.stockmarket.layout.BitmapElement;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

class RoundedPanelBackground extends BitmapElement {

	final MarketNewsPanel owner;
	
	public RoundedPanelBackground(MarketNewsPanel owner, ElementView host, Widget parent) {
		super(host, parent);
		this.owner = owner;
	}

	@Override
	public void drawContent(Canvas c) {
		// Clearing first keeps the corners outside the rounded shape transparent each time the
		// bitmap is redrawn.
		c.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
		GradientDrawable bg = new GradientDrawable(Orientation.TOP_BOTTOM, MarketNewsPanel.GRADIENT_COLORS);
		bg.setDither(true);
		bg.setBounds(0, 0, getContentWidth(), getContentHeight());
		bg.setCornerRadius(8);
		bg.draw(c);
		
		Paint edge = new Paint();
		edge.setColor(0xFF000000);
		edge.setAntiAlias(true);
		edge.setStrokeWidth(4);
		edge.setStyle(Style.STROKE);
		// The 4 pixel stroke is centered on its path, so insetting the rectangle by 2 keeps the
		// whole line inside the bitmap.
		c.drawRoundRect(new RectF(2, 2, getContentWidth() - 2, getContentHeight() - 2), 8, 8, edge);
	}

}
