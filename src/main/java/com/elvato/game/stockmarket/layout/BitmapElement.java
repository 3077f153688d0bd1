/*
 * Keeps an offscreen ARGB bitmap the size of the widget's content area and copies it to the canvas
 * at the widget's top-left corner. Subclasses paint into the bitmap through drawContent, which
 * refreshBitmap calls on a canvas wrapping the bitmap. setBounds creates a new bitmap and repaints
 * it when the content size changes or no bitmap exists yet. release recycles the bitmap before the
 * parent's release runs.
 */
package com.elvato.game.stockmarket.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.elvato.game.stockmarket.view.ElementView;

/**
 * Draws a bitmap (supplied by the implementer) as a background
 * 
 *
 */
public abstract class BitmapElement extends Widget {
	private Paint paint;
	
	protected Bitmap bitmap;
	
	public BitmapElement(ElementView view, Widget parent) {
		super(view, parent);
	}
	
	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		// The sizes are read before super.setBounds so the check below compares the old content
		// size with the new one.
		int oldWidth = this.getContentWidth();
		int oldHeight = this.getContentHeight();
		
		super.setBounds(left, top, right, bottom);
		
		boolean changed = (oldWidth != this.getContentWidth() ||
						   oldHeight != this.getContentHeight() ||
						   this.bitmap == null);
		
		// A zero or negative size skips allocation, because Bitmap.createBitmap rejects such
		// dimensions; any existing bitmap is then kept as it is.
		if (changed && this.getContentWidth() > 0 && this.getContentHeight() > 0) {
			
			// The old bitmap is recycled before it is replaced, so its pixel memory is freed at
			// once.
			if (this.bitmap != null) 
				this.bitmap.recycle();
			
			this.bitmap = Bitmap.createBitmap(this.getContentWidth(), this.getContentHeight(), Bitmap.Config.ARGB_8888);
			this.refreshBitmap();
		}
		
	}
	
	public void drawTinted(int color, Canvas canvas) {
		canvas.save();
		// The clip keeps the copy inside the widget's bounds, and restore removes it again so
		// later drawing on the same canvas is not clipped.
		canvas.clipRect(this.getBounds());
		
		if (this.bitmap != null) {
			// The Paint is created on first use and reused; its color is set on every call.
			if (this.paint == null)
				this.paint = new Paint();
			
			this.paint.setColor(color);
			canvas.drawBitmap(this.bitmap, this.getLeft(), this.getTop(), this.paint);
		}
		
		canvas.restore();
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		canvas.clipRect(this.getBounds());
		
		if (this.bitmap != null) {
			canvas.drawBitmap(this.bitmap, this.getLeft(), this.getTop(), null);
		}
		
		canvas.restore();
	}
	
	public abstract void drawContent(Canvas canvas);
	
	public void refreshBitmap() {
		// Does nothing until setBounds has created a bitmap.
		if (this.bitmap != null) {
			Canvas canvas = new Canvas(this.bitmap);
			this.drawContent(canvas);
		}
	}
	
	@Override
	public void release() {
		if (bitmap != null) {
			this.bitmap.recycle();
			this.bitmap = null;
		}
		
		super.release();
	}
	
}
