package com.elvato.game.stockmarket.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.elvato.game.stockmarket.view.ElementView;

/**
 * A scrollable view group which has a scrollbar "thumbnail" as part of its foreground
 * 
 *
 */
public abstract class Scrollbar extends ViewList {
	private ScrollbarStyle style;  
	private Paint paint;
	
	public Scrollbar(ElementView view, Widget parent) {
		super(view, parent);
		
		// Defaults: thumb thickness of 6% of the cross dimension, translucent white, vertical, on
		// the left edge.
		this.style = new ScrollbarStyle(
				this, 
				0.06F, 
				0x60FFFFFF, 
				Orientation.VERTICAL, 
				Edge.LEFT_OR_TOP);
		this.paint = null;
	}
	
	/**
	 * Copies the values into this scrollbar's own style object, so later edits to the argument
	 * have no effect.
	 */
	public void setStyle(ScrollbarStyle style) {
		this.style.copyFrom(style);
	}
	
	protected void drawThumb(int offset, int contentLength, Canvas canvas) {
		int viewLength;
		// Get the length of the view along its direction of scrolling
		if (this.style.orientation == Orientation.VERTICAL) {
			viewLength = this.getContentHeight();
		} else
			viewLength = this.getContentWidth();
		
		// Clamped to the scroll range so the thumb stays inside the view during overscroll.
		if (offset < 0) {
			offset = 0;
			
		} else if (offset > contentLength - viewLength) {
			offset = contentLength - viewLength;
		}
		
		// The narrow dimension of the thumb (pixels)
		int scrollbarThickness;
		
		// Get the size
		if (this.style.orientation == Orientation.VERTICAL) {
			scrollbarThickness = (int) (this.style.thumbSizeRatio * this.getContentWidth());
		} else
			scrollbarThickness = (int) (this.style.thumbSizeRatio * this.getContentHeight());
		
		// The long dimension of the thumb (pixels)
		int thumbLength = (int) (viewLength * ((float) viewLength / contentLength));
		// The thumb is at least twice as long as it is thick. For example, height 100 gives
		// thickness 6 and a minimum length of 12.
		if (thumbLength < scrollbarThickness * 2)
			thumbLength = scrollbarThickness * 2; // Ensure it's round
		
		// For example, offset 300 in a range of 600 with a 240-pixel track places the thumb at
		// 120.
		int thumbOffset = (int) (((float) offset / 
					(contentLength - viewLength)) * 
					(viewLength - thumbLength));
		
		// Set thumbRect (size and position of the thumb)
		RectF thumbRect = new RectF();
		if (this.style.orientation == Orientation.VERTICAL) {
			if (this.style.edge == Edge.RIGHT_OR_BOTTOM) {
				thumbRect.set(
						this.getRight() - scrollbarThickness, 
						this.getTop() + thumbOffset, 
						this.getRight(), 
						this.getTop() + thumbOffset + thumbLength);
			} else
				thumbRect.set(
						this.getLeft(), 
						this.getTop() + thumbOffset, 
						this.getLeft() + scrollbarThickness, 
						this.getTop() + thumbOffset + thumbLength);
			
		} else {
			if (this.style.edge == Edge.RIGHT_OR_BOTTOM) {
				thumbRect.set(
						this.getLeft() + thumbOffset, 
						this.getBottom() - scrollbarThickness, 
						this.getLeft() + thumbOffset + thumbLength, 
						this.getBottom());
			} else
				thumbRect.set(
						this.getLeft() + thumbOffset, 
						this.getTop(),
						this.getLeft() + thumbOffset + thumbLength, 
						this.getTop() + scrollbarThickness);
		}
		
		// Create the Paint, if one doesn't exist yet
		if (this.paint == null) {
			// The color is read only here, so style color changes after the first draw do not
			// show.
			this.paint = new Paint();
			this.paint.setColor(this.style.color);
			this.paint.setAntiAlias(true);
		}
		
		// Draw the thumb
		canvas.drawRoundRect(thumbRect, 
				(float) scrollbarThickness / 2f, 
				(float) scrollbarThickness / 2f,
				this.paint);
	}
	
	/**
	 * Returns an independent copy to edit and then pass back to setStyle.
	 */
	public ScrollbarStyle copyStyle() {
		return new ScrollbarStyle(this, this.style);
	}
	
}
