/*
 * Paints a tooltip bubble: a top-to-bottom light-grey gradient with rounded corners, a black
 * rounded border and the wrapped caption on top. Corner radius and border width are read from the
 * owning Tooltip. drawFaded draws the element's bitmap clipped to its bounds, with a paint whose
 * alpha follows progress, where 0 is transparent and 1 is opaque.
 */
package com.elvato.game.stockmarket.tutorial2;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;

import com.elvato.game.stockmarket.layout.BitmapElement;
import com.elvato.game.stockmarket.layout.WrappedText;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

class TooltipFrame extends BitmapElement {
	final Tooltip tooltip;
	private WrappedText text;
	
	private final int[] colors = { 0xFFEFEFEF, 0xFFC0C0C0 };
	
	public TooltipFrame(Tooltip tooltip, WrappedText text, ElementView host,
			Widget widget) {
		super(host, widget);
		this.tooltip = tooltip;
		this.text = text;
	}
	
	public void drawFaded(Canvas canvas, float progress) {
		canvas.save();
		canvas.clipRect(getBounds());
		
		// Example: progress 0.5 gives (int)(127.5 + 0.5) = 128, which the shift moves into the
		// alpha byte, leaving the colour bits at 0.
		int dim = (int) ((255f * progress) + 0.5f);
		if (dim > 255)
			dim = 255;
		dim = dim << 24;
		
		Paint paint = new Paint();
		paint.setColor(dim);
		
		if (bitmap != null)
			canvas.drawBitmap(bitmap, getLeft(), getTop(), paint);
		canvas.restore();
	}

	@Override
	public void drawContent(Canvas canvas) {
		Paint paint;
		
		GradientDrawable gd = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, colors);
		gd.setDither(true);
		gd.setBounds(1, 1, getContentWidth() - 1, getContentHeight() - 1);
		gd.setCornerRadius(tooltip.cornerRadius);
		gd.draw(canvas);
		
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(tooltip.borderWidth);
		paint.setAntiAlias(true);
		
		RectF bounds = new RectF(0f, 0f, (float) getContentWidth(),
				(float) getContentHeight());
		// The rectangle is inset by half the stroke width so the stroke, which is centred on the
		// path, stays inside the content. Integer division means an odd width of 5 insets by 2.
		bounds.left += (float) (tooltip.borderWidth / 2);
		bounds.top += (float) (tooltip.borderWidth / 2);
		bounds.right -= (float) (tooltip.borderWidth / 2);
		bounds.bottom -= (float) (tooltip.borderWidth / 2);
		canvas.drawRoundRect(bounds, tooltip.cornerRadius, tooltip.cornerRadius,
				paint);
		
		if (text != null) {
			text.draw(canvas);
		}
	}
}
