package com.elvato.game.stockmarket.pulse;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import com.elvato.cache.CacheScheduler;
import com.elvato.cache.Validatable;

/**
 * Draws concentric rings around a circle which interpolate out in radius
 * to a final radius, then invert and interpolate back in.
 */
public class PulseRing implements Validatable {
	
	private int frame;  //	 animation progress
	
	private float radii[];	 // radii for the stroked rings
	
	private boolean finished;	//	is the pulse finished?
	
	private int startRadius;  //	 starting radius of interior ring
	private int endRadius;    //	 ending radius of outer ring
	
	private int centerX;	//	center coordinates
	private int centerY;
	
	private Paint fillPaint;	//	painter for fill of circle
	private Paint strokePaint;	//	painter for ring
	

	//	init
	public PulseRing() {
		
		finished = false;
		
		startRadius = 0;
		endRadius = 0;
		
		centerX = 0;
		centerY = 0;
		
		fillPaint = new Paint();
		fillPaint.setColor(Color.WHITE);
		fillPaint.setAntiAlias(true);
		
		strokePaint = new Paint();
		strokePaint.setColor(Color.WHITE);
		strokePaint.setStrokeWidth(1);
		strokePaint.setStyle(Style.STROKE);
		strokePaint.setAntiAlias(true);
		
		frame = 0;
		
		float duration = 1.0f;	//	seconds
		int ticksPerSecond = CacheScheduler.getTicksPerSecond();	//	ticks per second
		// Frame count is ticks per second times the duration, e.g. 30 ticks per second gives 30
		// frames.
		int numFrames = (int) (ticksPerSecond * duration);	//	total frames in animation
		// Rounds down to even so the grow and shrink halves match, e.g. 25 becomes 24. At least 2
		// ticks per second is needed, or the array is empty and no frame exists to draw.
		numFrames = (numFrames / 2) * 2;	//	make it even numbered
		
		radii = new float[numFrames];
		
	}
	
	//	interpolate growth, then reverse for shrink
	private void computeRadii() {
		
		int firstHalf = radii.length / 2;
		
		float delta = (endRadius - startRadius);
		
		//	interpolate out
		for (int i = 0; i < firstHalf; i++) {
			
			// Runs from 0 up to (firstHalf-1)/firstHalf, so the largest radius stays one step
			// short of endRadius, e.g. 14/15 of delta for 30 frames.
			float normalized = (float) i / (float) firstHalf;
			radii[i] = startRadius + (delta * normalized);
		}
		
		//	borrow data from first half for inverted second half
		for (int i = firstHalf; i < radii.length; i++) {
			int donor = i;
			// Mirrors index i to length-1-i, which is always in the first half, e.g. with 30
			// frames 15 reads 14 and 29 reads 0.
			donor = radii.length - (donor + 1);
			radii[i] = radii[donor];
		}
	}
	
	//	set the fill color of the disk
	public void setFillColor(int color) {
		fillPaint.setColor(color);
	}
	
	//	set the basic properties to draw
	public void setRadiusRange(int startRadius, int endRadius) {
		
		this.startRadius = startRadius;
		this.endRadius = endRadius;
		
		// Radii are filled only here; until this is called every ring radius is 0.
		computeRadii();
		
	}
	
	//	draw the progress graphic
	public void draw(Canvas canvas) {
		
		//	draw center disk
		canvas.drawCircle(centerX, centerY, startRadius, fillPaint);
		
		//	draw sweeping ring stroke
		canvas.drawCircle(centerX, centerY, radii[frame], strokePaint);
	}

	/**
	 * Each call advances one frame and wraps back to the start, so the pulse repeats for as long
	 * as finished is false.
	 */
	@Override
	public boolean isValid() {
		
		frame++;
		
		if (frame >= radii.length) {
			frame = frame % radii.length;
		}
		
		return !finished;
	}

	public void setStrokeColor(int color) {
		strokePaint.setColor(color);
		
	}

	//	set the animation center
	public void setCenter(int x, int y) {
		
		centerX = x;
		centerY = y;
		
	}

}
