/*
 * One headline row in the news list: a wrapped text label indented 20 pixels, a background sized
 * to that text, and a small filled bullet left of the text. setBounds lets the wrapped text decide
 * the row's height.
 */
package com.elvato.game.stockmarket.trade;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.elvato.game.stockmarket.layout.BitmapElement;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.layout.WrappedText;
import com.elvato.game.stockmarket.view.ElementView;

public class NewsItemView extends BitmapElement {

	private static final int[] ITEM_COLORS = new int[] {0xFFFFFFFF, 0xFF000000};
	
	int[] colors = ITEM_COLORS;
	private WrappedText label;
	private OverlayBackground dot;
	
	public NewsItemView(ElementView host, Widget parent, Typeface font, int hMargin, int vMargin) {
		super(host, parent);
		dot = new OverlayBackground(this, host, this);
		label = new WrappedText(host, this, true);
		label.setColor(0xFF202020);
		label.setTypeface(font);
		label.setPadding(10, 10);
	}

	public void setTextSize(int height) {
		label.setTextSize(height);
	}
	
	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		// The label is placed in row-local coordinates 20 pixels in. The row's bottom then becomes
		// top plus the label's content height, so a longer wrapped headline makes the row taller
		// whatever bottom was requested.
		label.setBounds(20, 0, right - left, bottom - top);
		dot.setBounds(0, 0, right - left, label.getContentHeight());
		super.setBounds(left, top, right, label.getContentHeight() + top);
	}

	public void setHeadline(String headline, int priceSize) {
		label.setText(headline);
		label.setTextSize(priceSize);
	}
	
	public void setColors(int[] newColors) {
		if(newColors!=null && newColors.length > 1) {
			colors = newColors;
		}
	}

	@Override
	public void release() {
		super.release();
		if(dot!=null) {
			dot.release();
			dot = null;
		}
		if(label!=null) {
			label.release();
			label = null;
		}
	}

	@Override
	public void drawContent(Canvas c) {
		dot.draw(c);
		label.draw(c);
		
		Paint paint = new Paint();
		paint.setColor(0xFF202020);
		paint.setAntiAlias(true);
		// The bullet ends at the text column's left edge. Its radius is a quarter of the text
		// size, and its center is at x = 20 minus the radius and y = 10 plus three eighths of the
		// text size plus 1. For text size 16 that gives radius 4 centered at (16, 17).
		int radius = label.getTextSize() / 4;
		c.drawCircle(20 - radius, 10 + ((label.getTextSize() * 3) / 8) + 1, radius, paint);
	}

}
