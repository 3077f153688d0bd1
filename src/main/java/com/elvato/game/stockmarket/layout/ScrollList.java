/*
 * Vertical list of child widgets that scrolls with touch drags. It bounces past either end when
 * bounce is on, and flings or snaps back after release. Touch handling runs hitTest, then
 * onTouchMove, then onTouchUp. hitTest stops any animation and records the pressed child. Moves
 * either go to that child or drag the list. Touch-up forwards to the child and may start an
 * animation by registering with CacheScheduler. isValid advances one frame per call and returns
 * whether more frames remain. Every step reads and writes scrollOffset and contentHeight, and each
 * change is followed by layoutChildren, which repositions all children from them.
 */
package com.elvato.game.stockmarket.layout;

import android.graphics.Canvas;

import com.elvato.cache.CacheScheduler;
import com.elvato.cache.Validatable;
import com.elvato.game.stockmarket.view.ElementView;

public class ScrollList extends Scrollbar implements Validatable
{
	/**
	 * Snap-back lasts an eighth of a second in scheduler ticks; at 40 ticks per second that is 5
	 * frames.
	 */
	private static final int snapDuration = CacheScheduler.getTicksPerSecond() / 8;

	protected boolean animating = false;
	protected int animTarget;
	protected int animDistance;
	protected int animFrame;

	private int contentHeight;
	private int velocity;
	private int touchY;
	private float floatVelocity;
	private float deceleration;
	/**
	 * Holds the two previous per-move deltas; onTouchUp averages them with the last delta to
	 * smooth the fling speed.
	 */
	private int[] recentDeltas = new int[2];

	/**
	 * Pixels scrolled from the top: 0 at the top and contentHeight - height at the bottom. It
	 * leaves that range only during overscroll drags and snap-back.
	 */
	protected int scrollOffset = 0;
	private int itemSpacing = 5;
	
	protected Widget pressedChild = null;

	// Layout mode flags
	private boolean overscrollBounce = true;

	private boolean dragged = false;


	public ScrollList(ElementView host, Widget parent)
	{
		super(host, parent);
	}

	/**
	 * Stacks children from the top minus scrollOffset. contentHeight here, as in
	 * computeContentHeight, has no spacing after the last child.
	 */
	private void layoutChildren()
	{
		setDirection(Direction.DOWN);

		int height = getTop() - scrollOffset;
		contentHeight = 0;
		for(Widget child : this)
		{
			// Each child keeps its own content height and the list's full width.
			child.setBounds(getLeft(), height, getRight(), height + child.getContentHeight());

			height += child.getContentHeight() + itemSpacing;

			contentHeight += child.getContentHeight() + itemSpacing;
		}
		// Example: three 40 px children with spacing 5 give 3 * 45 - 5 = 130.
		contentHeight -= itemSpacing;
	}

	public void scrollBy(int offset)
	{
		scrollOffset += offset;
		if(scrollOffset < 0)
			scrollOffset = 0;

		else if(scrollOffset > contentHeight - getHeight())
			scrollOffset = contentHeight - getHeight();

		layoutChildren();
		invalidate();
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom)
	{
		super.setBounds(left, top, right, bottom);
		
		layoutChildren();
	}

	@Override
	public void draw(Canvas canvas)
	{
		canvas.save();
		// Clipping to the list cuts off children that are scrolled partly out of view at its
		// edges.
		canvas.clipRect(getBounds());

		setDirection(Direction.UP);
		for(Widget child : this)
			child.draw(canvas);

		// The thumb shows only while dragged is set; isValid and touch-up clear it when motion
		// ends.
		if(dragged)
			drawThumb(scrollOffset, contentHeight, canvas);

		canvas.restore();
	}

	public void setBounce(boolean bounce)
	{
		overscrollBounce = bounce;
	}

	@Override
	public boolean isValid()
	{
		// With no animation running, the method only clears dragged and reports no further frames.
		if(animating == false)
			dragged = false;

		else
		{
			if(animDistance != 0)
			{
				// Ease linearly from the overscroll back to the target
				float po = (float)(animFrame + 1) / (float)snapDuration;
				// Linear ease example: with animDistance -40, target 0 and 5 frames, successive
				// offsets are -32, -24, -16, -8 and then 0.
				scrollOffset = (int)(animDistance * (1.0f - po) + animTarget);
				animFrame++;

				if(animFrame >= snapDuration)
				{
					animDistance = 0;
					scrollOffset = animTarget;
					animating = false;
				}
				layoutChildren();
			}
			else if(velocity != 0)
			{
				// Use velocity and a decaying timer to fly through and settle
				scrollOffset += velocity;

				// Velocity -> 0
				if(velocity < 0)
				{
					// deceleration has the opposite sign to velocity, so floatVelocity shrinks
					// toward zero, and the sign check stops it from crossing zero.
					floatVelocity += deceleration;
					velocity = (int)floatVelocity;
					if(velocity > 0)
						velocity = 0;
				}
				else if(velocity > 0)
				{
					floatVelocity += deceleration;
					velocity = (int)floatVelocity;
					if(velocity < 0)
						velocity = 0;
				}

				// Stay legal
				boolean stop = false;
				// A fling that reaches either end stops there instead of bouncing.
				if(scrollOffset < 0)
				{
					scrollOffset = 0;
					stop = true;
				}
				else if(scrollOffset > contentHeight - getHeight())
				{
					scrollOffset = contentHeight - getHeight();
					stop = true;
				}
				else if(velocity == 0)
					stop = true;

				layoutChildren();
				if(stop)
					animating = false;
			}

			if(dragged && animating == false)
				dragged = false;

			// true asks for another frame.
			return animating;
		}

		return false;
	}

	@Override
	public boolean hitTest(int x, int y)
	{
		if(getBounds().contains(x, y))
		{
			// Stop animating on touch down
			animating = false;
			touchY = y;
			velocity = 0;
			recentDeltas[0] = 0;
			recentDeltas[1] = 0;

			setDirection(Direction.DOWN);
			for(Widget child : this)
			{
				if(child.hitTest(x, y))
				{
					pressedChild = child;
					return true;
				}
			}

			pressedChild = null;

			// Consume touches above the bottom of the last child
			Widget last = getAt(0, Direction.UP);
			// Touches that hit no child are still consumed when they are at or above the bottom of
			// the widget returned by getAt(0, Direction.UP).
			if(last != null && y <= last.getBottom())
				return true;
		}

		return false;
	}

	@Override
	public boolean add(Widget child, int index)
	{
		// Null children are refused with false instead of being passed to the base add.
		return child != null ? super.add(child, index) : false;
	}

	@Override
	public void release()
	{
		pressedChild = null;
		super.release();
	}

	public void dragBy(int offset)
	{
		// Allow scrolling away from bounds (limited)
		scrollOffset += offset;
		if(scrollOffset < 0)
		{
			if(overscrollBounce)
			{
				// Resist more the further past the bound
				int realOffset = -scrollOffset;
				if(offset > realOffset)
					offset = realOffset;

				// Resistance example: 50 px past the top gives percent 0.25, so a further 8 px
				// pull moves only 6 px (8 - int(0.25 * 8)). From 200 px on the pull is fully
				// cancelled.
				float percent = (float)realOffset / 200.0f;
				if(percent > 1.0f)
					percent = 1.0f;

				scrollOffset -= (int)(percent * offset);
			}
			else
				scrollOffset = 0;
		}
		else if(scrollOffset > contentHeight - getHeight())
		{
			if(overscrollBounce)
			{
				int realOffset = scrollOffset - (contentHeight - getHeight());
				if(offset > realOffset)
					offset = realOffset;

				// Resist more the further past the bound
				float percent = (float)realOffset / 200.0f;
				if(percent > 1.0f)
					percent = 1.0f;

				scrollOffset -= (int)(percent * offset);
			}
			else
				scrollOffset = contentHeight - getHeight();
		}

		layoutChildren();
		invalidate();
	}

	@Override
	public void onTouchMove(int x, int y)
	{
		if(pressedChild != null)
			pressedChild.onTouchMove(x, y);

		else if(contentHeight > getHeight())
		{
			// Only content taller than the view drags. This move's delta becomes velocity, and the
			// two before it shift into recentDeltas.
			dragBy(touchY - y);
			recentDeltas[1] = recentDeltas[0];
			recentDeltas[0] = velocity;
			velocity = touchY - y;
			touchY = y;

			dragged = true;
			return;
		}
		
		dragged = false;
	}

	@Override
	public Object onTouchUp(int x, int y)
	{
		// Past either end, touch-up starts a snap-back to the nearest bound; inside the range with
		// motion, it starts a fling.
		if(contentHeight > getHeight())
		{
			// Decelerate into place
			if(scrollOffset < 0)
			{
				// Set up animation
				animFrame = 0;
				animTarget = 0;
				animDistance = scrollOffset - animTarget;
				animating = true;
				CacheScheduler.getInstance().add(this);

				// Stop moving velocity
				velocity = 0;
			}
			else if(scrollOffset > contentHeight - getHeight())
			{
				// Set up animation
				animFrame = 0;
				animTarget = contentHeight - getHeight();
				animDistance = scrollOffset - animTarget;

				// Stop moving velocity
				velocity = 0;
				animating = true;
				CacheScheduler.getInstance().add(this);
			}
			else if(velocity != 0)
			{
				// Average velocity
				velocity = (velocity + recentDeltas[0] + recentDeltas[1]) / 3;

				// Set up velocity curve and begin animating
				deceleration = 100.0f / (float)CacheScheduler.getTicksPerSecond();

				// Decelerate against the direction of motion
				if(velocity > 0)
					deceleration *= -1.0f;
				// Example: deltas 12, 9 and 6 average to 9. At 40 ticks per second deceleration is
				// -2.5, so the fling moves 9, 6, 4 and 1 px over four frames and stops.
				floatVelocity = velocity;
				// Averaging can round to zero, in which case no animation starts.
				animating = velocity != 0;
				if(animating)
					CacheScheduler.getInstance().add(this);
				else
					dragged = false;
			}
			else
				dragged = false;
		}

		Object result = null;
		// The pressed child gets its touch-up even after the list was dragged, and its result is
		// what this method returns.
		if(pressedChild != null)
		{
			// Fwd touch-up to pressedChild
			result = pressedChild.onTouchUp(x, y);
			pressedChild = null;
			dragged = false;
		}

		return result;
	}

	public void setItemSpacing(int spacing)
	{
		if(spacing >= 0)
			itemSpacing = spacing;
	}

	public boolean canScrollUp()
	{
		return scrollOffset > 0;
	}

	public boolean canScrollDown()
	{
		return contentHeight > getHeight() && scrollOffset < contentHeight - getHeight();
	}

	/**
	 * Gives the same sum as layoutChildren without moving children; an empty list gives
	 * -itemSpacing.
	 */
	public int computeContentHeight()
	{
		// Sum of child heights plus spacing between them
		contentHeight = 0;
		for(Widget child : this)
			contentHeight += child.getContentHeight() + itemSpacing;

		contentHeight -= itemSpacing;

		return contentHeight;
	}

	public void refresh()
	{
		// Re-lays out the children from the current offset, for example after their content
		// heights change.
		layoutChildren();
	}
}
