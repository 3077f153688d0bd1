/*
 * Draws a badge anchored to its right edge. The badge holds a fixed label and a small count sprite
 * in its upper right corner, all rendered into the element's cached bitmap. setBounds sizes the
 * badge from the measured label, and drawContent paints the gradient, the outline, the label and
 * the sprite in that order. setCount stores the count and redraws.
 */
package com.elvato.game.stockmarket.chart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;

import com.elvato.game.stockmarket.DeviceInfo;
import com.elvato.game.stockmarket.layout.BitmapElement;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

public class NotificationBadge extends BitmapElement {
	/**
	 * Indexed by DeviceInfo.largeScreen, so that value must be 0 or 1. The chosen scale multiplies
	 * padding for both the badge width and the sprite's inset from the right.
	 */
	private static final int[] paddingScales = {2, 4};
	private static final int[] gradientColors = {0xff606060, 0xff404040};
	// Square cells of the count sprite strip, scaled by the bitmap height when drawn
	private static final Rect[] segmentRects = {
		new Rect(0, 0, 1, 1), 
        new Rect(1, 0, 2, 1),
        new Rect(2, 0, 3, 1),
        new Rect(3, 0, 4, 1),
        new Rect(4, 0, 5, 1),
        new Rect(5, 0, 6, 1),
        new Rect(6, 0, 7, 1),
        new Rect(7, 0, 8, 1),
        new Rect(8, 0, 9, 1),
        new Rect(9, 0, 10, 1)};
	
	private String label = "Notifications";
	private int padding;
	private int textSize = 10;
	private int textColor = 0xffefefef;
	private Typeface typeface;
	private int count;
	private int cornerRadius;
		
	public NotificationBadge(ElementView host, Widget parent) 
	{
		super(host, parent);
		
		typeface = 
		    Typeface.createFromAsset(host.getContext().getAssets(), "OpenSans-Bold.ttf");
		padding = 10;
		count = 0;
	}
	
	public void setCount(int value) 
	{
		// Negative values are ignored, which keeps the previous count and bitmap.
		if (value >= 0) {
			count = value;
			refreshBitmap();
		}
	}
	
	@Override
	public void setBounds(int left, int top, int right, int bottom) 
	{
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		paint.setTypeface(typeface);
		
		int textWidth = (int)(paint.measureText(label) + 0.5f);
		// The incoming left is discarded and the width becomes the label width plus padding on
		// both sides. For example, a 60 px label with padding 10 and scale 2 gives left = right -
		// 100.
		left = right - (textWidth + paddingScales[DeviceInfo.largeScreen] * 2 * padding);
		
		// A quarter of the height, so a 40 px badge gets 10 px corners.
		cornerRadius = (int)((bottom - top) * 0.25f);
		super.setBounds(left, top, right, bottom);
	}
	
	public void setTextSize(int newSize) {
		// Only stored here; it is used by the next setBounds measurement and the next drawContent.
		textSize = newSize;
	}
	
	@Override
	public void drawContent(Canvas canvas) {
		float canvasWidth = canvas.getWidth();
		float canvasHeight = canvas.getHeight();
		RectF rect = new RectF(0, 0, canvasWidth, canvasHeight);
		
		GradientDrawable gradient = new GradientDrawable(
			GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
		gradient.setDither(true);
		gradient.setBounds(0, 0, getContentWidth() - 1, getContentHeight());
		gradient.setCornerRadius(cornerRadius);
		gradient.draw(canvas);
		
		Paint paint = new Paint();
		paint.setColor(0xff000000);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		rect.right -= 1;
		rect.bottom -= 1;
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
		
		paint.setColor(textColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(textSize);
		paint.setTypeface(typeface);
		paint.setTextAlign(Paint.Align.CENTER);
		int x = getContentWidth() / 2;
		// Approximately centres the baseline: a height of 40 and a text size of 16 give 21 + 6 =
		// 27.
		int y = (getContentHeight() + 3) / 2 + (textSize * 3) / 8;
		canvas.drawText(label, x, y, paint);
		
		// Count 1 picks the first cell, and counts above ten all pick the last cell. Count 0 gives
		// -1, so no sprite is drawn.
		int index = count - 1;
		if (index >= segmentRects.length) {
			index = segmentRects.length - 1;
		}
		
		if (index >= 0) {
			Paint drawPaint = new Paint();
			drawPaint.setFilterBitmap(true);
			int pixelW = (canvas.getHeight() / 2);
			// The destination is a square half the canvas height wide, in the top half, centred at
			// padding times scale from the right edge.
			int left = canvas.getWidth() - padding * paddingScales[DeviceInfo.largeScreen] - pixelW / 2;
			int right = canvas.getWidth() - padding * paddingScales[DeviceInfo.largeScreen] + pixelW / 2;
			int top = 0;
			int bottom = canvas.getHeight() / 2;
			
			Rect rcDest = new Rect(left, top, right, bottom);
			// If the square would pass the content width, it is shifted left so it ends at the
			// edge.
			if (rcDest.right > getContentWidth()) {
				rcDest.offset(getContentWidth() - rcDest.right, 0);
			}
			
			Bitmap numBitmap = getHost().getBitmapCache().getBitmap(20);
			if (numBitmap != null) {
				Rect rcSource = segmentRects[index];
				Rect rcMatrix = new Rect(rcSource);
				// Unit cells are scaled by the strip height, so cell 3 of a 32 px strip becomes
				// (96, 0, 128, 32).
				rcMatrix.left *= numBitmap.getHeight();
				rcMatrix.top *= numBitmap.getHeight();
				rcMatrix.right *= numBitmap.getHeight();
				rcMatrix.bottom *= numBitmap.getHeight();
				canvas.drawBitmap(numBitmap, rcMatrix, rcDest, drawPaint);
			}
		}
	}	
}
