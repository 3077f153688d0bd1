/*
 * Animates a bitmap that slides horizontally inside its own clipped bounds. isValid advances one
 * frame per call through four phases (hidden wait, slide into view, hold, slide back out) and
 * returns false once all have run. setBounds sizes the banner from the bitmap's aspect ratio and
 * calls reset, which hides it and restarts at frame 0.
 */
package com.elvato.game.stockmarket.widgets.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.elvato.cache.CacheScheduler;
import com.elvato.cache.Validatable;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

public class SlidingBanner extends Widget implements Validatable {

	private Bitmap bitmap;
	private Rect drawRect;
	
	private int offsetX;	
	private int frame;
	
	private int slideInFrames;
	private int slideFrames;
	private int pauseFrames;
	private int totalFrames;
	
	private boolean paused = false;
	
	public SlidingBanner(Bitmap bitmap, ElementView host, Widget parent) {
		super(host, parent);
		
		this.bitmap = bitmap;
		frame = 0;
		drawRect = new Rect();
		
		// Phase lengths in scheduler ticks: a 1 s hidden wait, 0.5 s for each slide, and a 5 s
		// hold.
		slideInFrames = (int)(1.0f * CacheScheduler.getTicksPerSecond());
		slideFrames = (int)(0.50f * CacheScheduler.getTicksPerSecond());		
		pauseFrames = (int)(5.0f * CacheScheduler.getTicksPerSecond());
		
		totalFrames = slideInFrames + (2 * slideFrames) + pauseFrames;
	}
	
	private void slideIn(int frame) {		
		// Ratio grows from 0 toward 1, moving offsetX from 0 to minus the content width, sliding
		// the bitmap out to the left.
		float slideInRatio = 1.0f - (float)(slideFrames - frame) / (float)slideFrames;
		offsetX = (int)(slideInRatio * ((float)-getContentWidth()));
	}

	private void slideOut(int frame) {
		// Ratio falls from 1 toward 0, so offsetX climbs from minus the content width toward 0.
		// Example: with 10 slide frames, frame 5 gives -width / 2.
		float slideOutRatio = (float)(slideFrames - frame) / (float)slideFrames;
		offsetX = (int)(slideOutRatio * ((float)-getContentWidth()));		
	}
	
	@Override
	public void setBounds(int l, int t, int r, int b) {
		int height = b - t;
		int width = 0;
		
		if(bitmap != null && height > 0) {
			// Width follows the bitmap's aspect ratio, rounded, and the given right edge is
			// ignored. Example: a 400x100 bitmap at height 50 gets width 200.
			width = (int)(((float)bitmap.getWidth() / (float)bitmap.getHeight()) * (float)height + 0.5f);
		}
		
		super.setBounds(l, t, l + width, b);
		
		reset();
	}
	
	@Override
	public void draw(Canvas canvas) {
		if(!paused) {
			canvas.save();
			canvas.clipRect(getBounds());
			
			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			
			// Shifting by offsetX inside the clip hides the part moved off the left; at minus the
			// full width nothing shows.
			drawRect.set(getBounds());
			drawRect.offset(offsetX, 0);
			
			canvas.drawBitmap(bitmap, null, drawRect, paint);
			
			canvas.restore();
		}
	}

	@Override
	public boolean isValid() {
		boolean valid = true;
		
		// During the first phase offsetX stays at the hidden value that reset set.
		if(frame < slideInFrames) {
			frame++;
		}
		else if(frame - slideInFrames < slideFrames) {
			slideOut(frame - slideInFrames);
			frame++;
		}
		else if(frame - slideInFrames - slideFrames < pauseFrames) {
			offsetX = 0;
			frame++;
		}
		else {
			if(frame - slideInFrames - slideFrames - pauseFrames < slideFrames) {
				slideIn(frame - slideInFrames - slideFrames - pauseFrames);
				frame++;
			}

			/* the animation is over once every phase has run */
			if(frame >= totalFrames) {			
				offsetX = -getContentWidth();
				valid = false;
			}
		}
		
		return valid;
	}
	
	public void reset() {
		offsetX = -getContentWidth();
		frame = 0;
	}

}
