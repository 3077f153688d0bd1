/*
 * Lays out children side by side from left to right, shifted by a scroll offset, and scrolls them
 * with horizontal drags that stretch like a rubber band past either end. A gesture runs through
 * hitTest, onTouchMove and onTouchUp in that order: the press either goes to a child or starts a
 * drag, and the release either animates the offset back within range or starts a decaying fling.
 * Animations start by adding the panel to the CacheScheduler; isValid then advances one step per
 * call and returns whether another step is needed. Every change to offset is followed by
 * layoutChildren, which rebuilds the child bounds and contentLength.
 */
package com.elvato.game.stockmarket.layout;

import android.graphics.Canvas;

import com.elvato.cache.CacheScheduler;
import com.elvato.cache.Validatable;
import com.elvato.game.stockmarket.view.ElementView;

/**
 * A scrollable pane which displays children in sequence
 * 
 *
 */
public class ScrollPanel extends Scrollbar implements Validatable {
	/**
	 * The length of a snap-back in isValid steps is an eighth of the scheduler's ticks per second,
	 * with integer division: 60 ticks give 7 frames.
	 */
	private final static int ANIMATION_FRAMES = CacheScheduler.getTicksPerSecond() / 8;
	
	protected boolean animating = false;
	protected int animDistance, animTarget, animFrame;
	protected int velocity;
	/**
	 * A float copy of the fling velocity, so that a decelerationStep below one pixel still adds
	 * up; velocity is its truncation.
	 */
	private float fractionalVelocity;
	private float decelerationStep;
	private int lastTouchY;
	/**
	 * The two previous per-move deltas, newest first; onTouchUp averages them with velocity to
	 * smooth the fling speed.
	 */
	private int[] recentVelocities = new int[2];
	
	protected int offset = 0;
	private int itemSpacing = 5;
	protected Widget pressedChild = null;
	private boolean bounce = true;
	
	/**
	 * The sum of the child widths plus one itemSpacing per child, including one after the last
	 * child; layoutChildren resets and recomputes it.
	 */
	private int contentLength; 
	
	private boolean dragging = false;
	
	public ScrollPanel(ElementView view, Widget parent) {
		super(view, parent);
		
		// The style is copied, changed to horizontal and passed back, because setStyle copies the
		// fields into the existing style object.
		ScrollbarStyle copy = this.copyStyle();
		copy.orientation = Orientation.HORIZONTAL;
		this.setStyle(copy);
		
	}
	
	private void layoutChildren() {
		this.setDirection(Direction.DOWN);
		
		// Example: left 100, offset 30, two children 50 wide and spacing 5 are placed at 70..120
		// and 125..175, and contentLength becomes 110.
		int leftEdge = this.getLeft() - this.offset;
		this.contentLength = 0;
		
		for (Widget child : this) {
			child.setBounds(leftEdge, this.getTop(), 
					leftEdge + child.getContentWidth(), this.getBottom());
			leftEdge += child.getContentWidth() + this.itemSpacing;
			this.contentLength += child.getContentWidth() + this.itemSpacing;
		}
	}
	
	public void scrollBy(int delta) {
		// Outside the range 0 to contentLength minus width, this either clamps the offset (when
		// bounce is off) or takes back a share of the move that grows with the overscroll.
		this.offset += delta;
		int overscroll;
		
		if (this.offset < 0) {
			// Past the edge, part of the movement is taken back again,
			// which gives a rubber-band effect.
			if (this.bounce) {
				overscroll = -this.offset;
				if (delta > overscroll)
					delta = overscroll;
				
				// Resistance grows with the overscroll; at 200 pixels out of bounds the movement is fully cancelled
				float ratio = (float) overscroll / 200.0F;
				if (ratio > 1.0F)
					ratio = 1.0F;
				
				// Compound assignment truncates toward zero. Example: a delta of -20 that leaves
				// offset at -50 gives ratio 0.25 and a delta of -5, so offset ends at -45 and the
				// finger's 20-pixel move nets only 15.
				delta *= ratio;
				this.offset -= delta;
			} else
				this.offset = 0;
			
		} else if (this.offset > this.contentLength - this.getContentWidth()) {
			if (this.bounce) {
				// Overscroll past the right end is measured from the largest in-range offset,
				// contentLength minus width.
				overscroll = this.offset - (this.contentLength - this.getContentWidth());
				if (delta > overscroll)
					delta = overscroll;
				
				// Resistance grows with the overscroll; at 200 pixels out of bounds the movement is fully cancelled
				float ratio = (float) overscroll / 200.0F;
				if (ratio > 1.0F)
					ratio = 1.0F;
				
				delta *= ratio;
				this.offset -= delta;
			} else
				this.offset = this.contentLength - this.getContentWidth();
		}
		
		// Children are repositioned and a redraw requested after every scroll, including clamped
		// ones.
		this.layoutChildren();
		this.invalidate();
	}
	
	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		// New bounds change both the child heights and the width, so the layout and contentLength
		// are rebuilt.
		this.layoutChildren();
	}
	
	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		canvas.clipRect(this.getBounds());
		
		this.setDirection(Direction.UP);
		for (Widget child : this) {
			child.draw(canvas);
		}
		
		// Draw the scrollbar thumbnail over the children
		if (this.dragging)
			this.drawThumb(this.offset, this.contentLength, canvas);
		
		canvas.restore();
	}

	@Override
	public boolean isValid() {
		boolean checkAgain = false;
		
		// When not animating, the call only clears dragging and returns false.
		if (!this.animating) {
			this.dragging = false;
		} else {
			
			if (this.animDistance != 0) {
				// If there's an ongoing scroll animation
				this.offset = (int) (this.animTarget + 
						   (this.animDistance * (1.0F - (float) (this.animFrame + 1) /
								   ANIMATION_FRAMES)));
				this.animFrame++;
				
				// The last frame sets the offset exactly to the target, so truncation leaves no
				// leftover.
				if (this.animFrame >= ANIMATION_FRAMES) {
					this.animDistance = 0;
					this.offset = this.animTarget;
					this.animating = false;
				} 
				
				this.layoutChildren();
				
			} else if (this.velocity != 0){
				// Fling: keep scrolling while the velocity decays toward zero,
				// stopping at the bounds
				this.offset += this.velocity;
				
				if (this.velocity < 0) {
					// decelerationStep has the opposite sign to velocity (it is set that way in
					// onTouchUp). Example: at 60 ticks a velocity of -10 becomes -8.33, which is
					// truncated to -8.
					this.fractionalVelocity += this.decelerationStep;
					this.velocity = (int) this.fractionalVelocity;
					// The clamp stops the decay from reversing the direction of the fling.
					if (this.velocity > 0)
						this.velocity = 0;
					
				} else if (this.velocity > 0) {
					this.fractionalVelocity += this.decelerationStep;
					this.velocity = (int) this.fractionalVelocity;
					if (this.velocity < 0)
						this.velocity = 0;
				}
				
				// Hitting either end stops the fling at that end without a bounce, because
				// checkAgain stays false.
				if (this.offset < 0) {
					this.offset = 0;
					
				} else if (this.offset > this.contentLength - this.getContentWidth()) {
					this.offset = this.contentLength - this.getContentWidth();
					
				} else if (this.velocity != 0)
					checkAgain = true;
				
				this.layoutChildren();
				if (!checkAgain)
					this.animating = false;
			}
			
			if (this.dragging && !this.animating)
				this.dragging = false;
			
			checkAgain = this.animating;
		}
		
		return checkAgain;
	}
	
	@Override
	public boolean hitTest(int x, int y) {
		if (this.getBounds().contains(x, y)) {
			// A press stops any fling or snap-back where it is.
			this.animating = false;
			this.velocity = 0;
			// The x coordinate is stored here, since this panel scrolls horizontally.
			this.lastTouchY = x;
			
			this.setDirection(Direction.DOWN);
			for (Widget child : this) {
				// The first child that accepts the press receives the later moves and the release.
				if (child.hitTest(x, y)) {
					this.pressedChild = child;
					return true;
				}
			}
			this.pressedChild = null;
			
			// With no child hit, the press is claimed only when x is not past the right edge of
			// getAt(0, Direction.UP).
			Widget rightmost = this.getAt(0, Direction.UP);
			if (rightmost != null && x <= rightmost.getRight())
				return true;
		}
		return false;
	}
	
	@Override
	public boolean add(Widget widget, int destinationZ) {
		if (widget != null)
			return super.add(widget, destinationZ);
		return false;
	}
	
	@Override
	public void release() {
		this.pressedChild = null;
		super.release();
	}
	
	public void setItemSpacing(int itemSpacing) {
		// A negative spacing is ignored; a new value takes effect at the next layout.
		if (itemSpacing >= 0)
			this.itemSpacing = itemSpacing;
	}
	
	@Override
	public void onTouchMove(int x, int y) {
		// While a child owns the gesture the panel does not scroll, and dragging is cleared below.
		if (this.pressedChild != null) {
			this.pressedChild.onTouchMove(x, y);
			
		} else  if (this.contentLength > this.getContentWidth()){
			// Moving the finger left gives a positive delta, which raises the offset and moves the
			// content left.
			this.scrollBy(this.lastTouchY - x);
			
			// Shifts the history so the last three deltas are kept for the fling average.
			this.recentVelocities[1] = this.recentVelocities[0];
			this.recentVelocities[0] = this.velocity;
			this.velocity = this.lastTouchY - x;
			
			this.lastTouchY = x;
			this.dragging = true;
			return;
		}
		
		this.dragging = false;
		
	}
	
	@Override
	public Object onTouchUp(int x, int y) {
		Object returnValue = null;
		
		if (this.contentLength > this.getContentWidth()) {
			// A release past the left end animates back to offset 0; animDistance is then
			// negative.
			if (this.offset < 0) {
				this.velocity = 0;
				
				this.animFrame = 0;
				this.animTarget = 0;
				this.animDistance = this.offset;
				this.animating = true;
				CacheScheduler.getInstance().add(this);
				
			} else if (this.offset > this.contentLength - this.getContentWidth()) {
				this.velocity = 0;
				
				this.animFrame = 0;
				this.animTarget = this.contentLength - this.getContentWidth();
				this.animDistance = this.offset - this.animTarget;
				this.animating = true;
				CacheScheduler.getInstance().add(this);
				
			} else if (this.velocity != 0){
				// The average of the last three deltas, truncated: 12, 9 and 6 give 9.
				this.velocity = (this.velocity + this.recentVelocities[0] + this.recentVelocities[1]) / 3;
				this.fractionalVelocity = this.velocity;
				
				// The speed drops by 100 pixels per step over one second of ticks. Example:
				// velocity 9 at 50 ticks goes 9, 7, 5, 3, 1 and is then clamped to 0.
				this.decelerationStep = 100.0F / CacheScheduler.getTicksPerSecond();
				if (this.velocity > 0)
					this.decelerationStep *= -1;
				
				// The integer average can come out as zero, and then no fling starts.
				this.animating = this.velocity != 0;
				if (this.animating)
					CacheScheduler.getInstance().add(this);
				else
					this.dragging = false;
				
			} else 
				this.dragging = false;
		}
		
		// The pressed child receives the release, and its return value becomes this panel's
		// result.
		if (this.pressedChild != null) {
			returnValue = this.pressedChild.onTouchUp(x, y);
			this.pressedChild = null;
			this.dragging = false;
		}
		
		return returnValue;
	}
	
}
