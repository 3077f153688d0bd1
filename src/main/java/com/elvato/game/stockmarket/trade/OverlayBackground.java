package com.elvato.game.stockmarket.trade;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;

import com.elvato.game.stockmarket.layout.BitmapElement;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

class OverlayBackground extends BitmapElement {
	public OverlayBackground(NewsItemView parent, ElementView host, Widget parentWidget) {
		super(host, parentWidget);
		this.parent = parent;
	}

  /**
   * Paints the whole canvas, covers (0, 0, getContentWidth(), getContentHeight()) with a left-to-right
   * gradient of parent.colors, then draws an opaque black line on the last pixel row.
   */
  @Override public void drawContent(Canvas g) {
  	// fill the background
    g.drawColor(0xffff0000);

    // gradient fill in the box
    GradientDrawable box = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, parent.colors);
    box.setDither(true);
    box.setBounds(0, 0, getContentWidth(), getContentHeight());
    box.draw(g);

    // draw a line along the bottom edge
    Paint paint = new Paint();
    paint.setColor(0xff000000);
    // The last visible row is getHeight() - 1, since rows are counted from 0.
    g.drawLine(0, g.getHeight() - 1, g.getWidth(), g.getHeight() - 1, paint);
  }

	final NewsItemView parent;
}
