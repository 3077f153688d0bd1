package com.elvato.game.stockmarket.chart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elvato.cache.CacheScheduler;
import com.elvato.cache.Validatable;
import com.elvato.game.stockmarket.command.AdvanceCommand;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

/**
 *  HandleWidget draws a spinner with 4 handles onto the bounding rectangle. The handles
 *  respond to a circular drag gesture, and the widget slides in and out horizontally.
 */
public class HandleWidget extends Widget implements Validatable
{
	/** Angle of the drag indicator, in degrees. */
	private int dragAngle = 0;
	/** Angle of the spinner, in degrees. */
	private int spinAngle = 0;
	/** Spinner angle at rest; advances by 30 degrees per completed turn. */
	private int baseAngle = 0;
	/** Set once the final drag passes the top, pinning the drag angle at 360. */
	private boolean wrapped = false;
	/** Set when a touch starts on the top handle. */
	private boolean touched = false;
	/** Index of the last handle reached during a drag, 4 after a full turn, or -1. */
	private int stage = -1;
	/** Direction flags; while either is set the widget stays closed. */
	private boolean forward = false;
	/**
	 * Cleared by setOpen while a direction flag is set; the widget starts open.
	 */
	private boolean reverse = false;
	private boolean open = true;
	/** True while the slide animation is still running. */
	private boolean animating = false;
	/**
	 * Current left edge of the sliding content; equals getLeft() when fully open and targetX when
	 * fully closed.
	 */
	private int offsetX;
	/**
	 * Closed position: the parent's right edge, so the closed widget sits outside the parent.
	 */
	private int targetX;
	/**
	 * Pixels moved per scheduler tick; recomputed in setBounds.
	 */
	private int step = 4;

	/**
	 * Index order is top, right, bottom, left, matching the drag stages in onTouchMove.
	 */
	private Rect[] hitRects = new Rect[4];
	private RectF arcBounds = new RectF();
	private float arcRadius;
	private float strokeWidth;
	private float progress;

	public HandleWidget(ElementView host, Widget parent)
	{
		super(host, parent);
		
		hitRects[0] = new Rect();
		hitRects[1] = new Rect();
		hitRects[2] = new Rect();
		hitRects[3] = new Rect();
	}

	/**
	 * Update the bounds of the handle rects from the current slide offset.
	 */
	private void layoutHandles()
	{
		// Handles are squares of 35% of the width; a width of 200 gives size 70 and halfSize 35.
		int size = (int) (getContentWidth() * .35f);
		int halfSize = size / 2;
		int touchX = offsetX + (getContentWidth() / 2) - halfSize;
		int touchY = getTop() + (getContentHeight() / 2) - halfSize;

		hitRects[0].set(touchX, getTop(), touchX + size, getTop() + size);
		hitRects[1].set(offsetX + getContentWidth() - size, touchY, offsetX + getContentWidth(), touchY + size);
		hitRects[2].set(touchX, getBottom() - size, touchX + size, getBottom());
		hitRects[3].set(offsetX, touchY, offsetX + size, touchY + size);
	}

	/**
	* Set the progress bar state. Actual progress bar will be determined by the size of the bounds.
	* 
	* @param value Progress bar around the border of the widget; negative values are ignored, values above 1 are clamped
	*/
	public void setProgress(float value)
	{
		// A negative value leaves the previous progress in place.
		if (value >= 0.0f)
		{
			progress = value;
		}
		if (progress > 1)
		{
			progress = 1;
		}
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom)
	{
		super.setBounds(left, top, right, bottom);

		// A closed widget keeps its parked position across layout changes instead of jumping back
		// on screen.
		if (open)
		{
			offsetX = getLeft();
		}
		else
		{
			offsetX = getParent().getRight();	
		}
		targetX = getParent().getRight();
		// Integer division runs before the multiply; a 240 px travel at 30 ticks per second gives
		// 8 * 8 = 64 px per tick, about four ticks.
		step = ((targetX - getLeft()) / CacheScheduler.getTicksPerSecond()) * 8;
	
		// For a width of 256 the radius is 122 and the stroke 6, so the stroke's outer edge (125)
		// stays inside the half width (128).
		arcRadius = getContentWidth() * 0.4765625f;
		strokeWidth = getContentWidth() * 0.0234375f;

		// Hit rects depend on offsetX and must be rebuilt whenever it changes.
		layoutHandles();
	}

	/**
	 * Draws the spinner bitmaps and the progress arc, clipped to the slid bounds.
	 */
	@Override
	public void draw(Canvas gc)
	{
		gc.save();

		Rect clip = new Rect(getBounds());
		// The clip moves with the slide, so the closed widget draws nothing inside the parent.
		clip.offset(offsetX - getLeft(), 0);
		gc.clipRect(clip);

		Paint p = new Paint();
		p.setFilterBitmap(true);

		Bitmap bm = getHost().getBitmapCache().getBitmap(30);
		if (bm != null)
		{
			gc.drawBitmap(bm, null, clip, p);
		}

		bm = getHost().getBitmapCache().getBitmap(31);
		if (bm != null)
		{
			gc.save();
			gc.rotate(spinAngle, clip.left + clip.width() / 2, clip.top + clip.height() / 2);
			gc.drawBitmap(bm, null, clip, p);
			gc.restore();
		}

		bm = getHost().getBitmapCache().getBitmap(32);
		if (bm != null)
		{
			gc.save();
			gc.rotate(dragAngle, clip.left + clip.width() / 2, clip.top + clip.height() / 2);
			gc.drawBitmap(bm, null, clip, p);
			gc.restore();
		}

		Paint paint = new Paint();
		paint.setColor(0xFFA80000);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);

		int centerX = offsetX + (getContentWidth() / 2);
		int centerY = getTop() + (getContentHeight() / 2);
		arcBounds.set(centerX - arcRadius, centerY - arcRadius,
			centerX + arcRadius, centerY + arcRadius);
		// The arc starts at 12 o'clock and sweeps clockwise; progress 0.25 draws the quarter from
		// top to right.
		gc.drawArc(arcBounds, -90, progress * 360.0f, false, paint);

		gc.restore();
	}

	/** 
	 * Starts the slide-in or slide-out animation.
	 */
	public void setOpen(boolean value)
	{
		/*
		 * Closes while a direction flag is set or when asked to. Opens only when asked
		 * to and no direction flag is set.
		 */
		if (open && (forward || reverse))
		{
			open = false;
			animating = true;
			
			// The scheduler calls isValid each tick until it returns false.
			CacheScheduler.getInstance().add(this);
		}
		else if (open && !value)
		{
			open = false;
			animating = true;

			CacheScheduler.getInstance().add(this);
		}
		else if (!open && value && !forward && !reverse)
		{
			open = true;
			animating = true;
			
			CacheScheduler.getInstance().add(this);
		}
	}

	/**
	 * Sets the direction flags and updates the open state.
	 *
	 * @param reverse Flag for reverse motion.
	 * @param forward Flag for forward motion.
	 */
	public void setDirection(boolean reverse, boolean forward)
	{
		this.forward = forward;
		this.reverse = reverse;
		setOpen(true);
	}

	/**
	 * Advances the slide animation by one step. Controller should call this
	 * method as long as it returns true.
	 * 
	 * @return True while neither the opening nor the closing sequence is complete.
	 */
	@Override
	public boolean isValid()
	{
		if (open)
		{
			// Opening slides left toward getLeft(); closing slides right toward targetX. Both ends
			// are clamped so the last step cannot overshoot.
			offsetX -= step;
			if (offsetX <= getLeft())
			{
				offsetX = getLeft();
				animating = false;
			}
		}
		else
		{
			offsetX += step;
			if (offsetX >= targetX)
			{
				offsetX = targetX;
				animating = false;
			}
		}
		// Keeps the hit rects on the moving content during the slide.
		layoutHandles();
		return animating;
	}

	/**
	 * Test for hitting the rotation handles. Only the top handle starts a drag.
	 * 
	 * @return True if a handle has been hit tested.
	 */
	@Override
	public boolean hitTest(int x, int y)
	{
		boolean retval = false;

		// Only the top handle starts a drag; touches on other handles return false.
		if (hitRects[0].contains(x, y))
		{
			touched = true;
			stage = 0;
			invalidate();
			retval = true;
		}

		return retval;
	}

	/**
	 * Clears up hit testing rects.
	 */
	@Override
	public void release()
	{
		if (hitRects != null)
		{
			for (int i = 0; i < hitRects.length; i++)
			{
				hitRects[i] = null;
			}
			hitRects = null;
		}
		super.release();
	}

	/**
	 * Computes the drag angle around the widget center, advances the stage when the
	 * next handle is reached and limits the angle to the current stage.
	 * 
	 * @param x Absolute physical location in device pixels.
	 * @param y Absolute physical location in device pixels.
	 */
	@Override
	public void onTouchMove(int x, int y)
	{		
		int angle = 0;

		// The center uses the resting left edge, not the slide offset.
		int centerX = getLeft() + (getContentWidth() / 2);
		int centerY = getTop() + (getContentHeight() / 2);
		double sx = x - centerX;
		double sy = centerY - y;

		// Skips the exact center, where sx / sy would be 0 / 0.
		if (sx != 0.0f || sy != 0.0f)
		{
			// Angle is measured clockwise from 12 o'clock in 0..359; up-right gives 45, down-left
			// gives atan(1) + 180 = 225, a point level with the center on the right gives 90.
			double value = sx / sy;
			value = Math.atan(value);
			double degrees = Math.toDegrees(value);

			if (sy >= 0.0)
			{
				if (value >= 0.0)
				{
					angle = (int) degrees;
				}
				else
				{
					angle = (int) degrees + 360;
				}
			}
			else
			{
				angle = (int) degrees + 180;
			}

			// Each stage caps the angle at the next handle, so the indicator cannot pass a handle
			// that was not reached; angles just left of the top snap back to 0.
			if (stage == 0)
			{
				if (hitRects[1].contains(x, y))
				{
					stage = 1;
				}
				if (angle > 270) angle = 0;
				else if (angle > 90) angle = 90;
			}
			else if (stage == 1)
			{
				if (hitRects[2].contains(x, y))
				{
					stage = 2;
				}
				if (angle > 270) angle = 0;
				else if (angle > 180) angle = 180;
			}
			else if (stage == 2)
			{
				if (hitRects[3].contains(x, y))
				{
					stage = 3;
				}
				if (angle < 90) angle = 90;
				else if (angle > 270) angle = 270;
			}
			else if (stage == 3)
			{
				if (hitRects[0].contains(x, y))
				{
					stage = 4;
				}
				if (angle < 90)
				{
					wrapped = true;
					angle = 360;
				}
				else if (angle < 180) angle = 180;
			}
			else
			{
				// Once the drag crosses the top after the left handle, the angle stays pinned at
				// 360 for the rest of the touch.
				if (wrapped)
				{
					angle = 360;
				}
				else if (angle < 90)
				{
					wrapped = true;
					angle = 360;
				}
				else if (angle < 270)
				{
					angle = 270;
				}
			}

			dragAngle = angle;
			// A full 360 drag adds 30 degrees, the same amount baseAngle gains on completion, so
			// the spinner does not jump on release.
			spinAngle = baseAngle + (dragAngle / 12);
			
			invalidate();
		}
	}

	/**
	 * If a full turn through all four handles was made, advances the spinner and
	 * returns a command; otherwise the spinner is reset.
	 * 
	 * @return result AdvanceCommand after a full turn, else null.
	 */
	@Override
	public Object onTouchUp(int x, int y)
	{
		Object retval = null;

		if (touched && stage == 4)
		{
			// spinAngle is left as the last move set it.
			dragAngle = 0;
			wrapped = false;
			baseAngle += 30;
			// Exactly 360 is kept; 390 becomes 30.
			if (baseAngle > 360)
			{
				baseAngle %= 360;
			}

			retval = new AdvanceCommand();
		}
		else
		{
			dragAngle = 0;
			spinAngle = baseAngle;
			wrapped = false;
		}
		
		touched = false;
		stage = -1;
		invalidate();

		return retval;
	}

	/**
	 * @return True if the forward flag is set.
	 */
	public boolean isForward()
	{
		return forward;
	}

	/**
	 * @return Return the rectangle used to hit test the upper handle.
	 */
	public Rect getUpHandle()
	{
		// Returns a copy so callers cannot move the hit rect.
		return new Rect(hitRects[0]);
	}

	/**
	 * @return Return the rectangle used to hit test the right handle.
	 */
	public Rect getRightHandle()
	{
		return new Rect(hitRects[1]);
	}

	/**
	 * @return Return the rectangle used to hit test the down handle.
	 */
	public Rect getDownHandle()
	{
		return new Rect(hitRects[2]);
	}

	/**
	 * @return Return the rectangle used to hit test the left handle.
	 */
	public Rect getLeftHandle()
	{
		return new Rect(hitRects[3]);
	}
}
