package com.elvato.game.stockmarket.layout;

import android.graphics.Canvas;

import com.elvato.cache.CacheScheduler;
import com.elvato.cache.Validatable;
import com.elvato.game.stockmarket.view.ElementView;

/**
 * Main panel on top with a side panel that slides down from under it. The scheduler drives the
 * slide by calling isValid each tick.
 */
public class SwipePanel extends Widget implements Validatable
{
	// Child panels and touch state
	private Widget mainPanel;
	private Widget sidePanel;
	private Widget activeChild = null;
	/**
	 * The side panel is drawn only while this is true: during drags and slides, and while open. It
	 * is cleared when a collapse completes.
	 */
	private boolean atRest;
	private boolean dragging = false;
	private int touchY;
	
	// Motion handling
	private boolean collapsing = true;
	private float target;
	private float speed;
	/**
	 * True only once an expand has completed, i.e. while the side panel is fully open.
	 */
	private boolean startY;


	// Offset of main panel
	private int offset = 0;

	
	public SwipePanel(ElementView host, Widget parent)
	{
		super(host, parent);

		mainPanel = new ColorElement(0xff808080, host, this);
		sidePanel = new ColorElement(0xff101010, host, this);

		// Layout
		atRest = false;
		startY = false;
		collapsing = true;
	}

	public void setOffset(int offset)
	{
		if(offset >= 0)
		{
			this.offset = offset;
			setBounds(getLeft(), getTop(), getRight(), getBottom());
		}
	}

	/**
	 * The slide covers 8 side-panel heights per second, e.g. 300 px at 60 ticks per second is 40
	 * px per tick, one full slide in 1/8 s.
	 */
	@Override
	public void setBounds(int left, int top, int right, int bottom)
	{
		super.setBounds(left, top, right, bottom);

		// Reposition embedded panels
		mainPanel.setBounds(left, top, right, top + offset);
		// The side panel is getHeight() - offset tall and starts hidden with its bottom at offset.
		// Example: height 400, offset 100 gives -200..100. If offset >= height, Widget.setBounds
		// leaves it unchanged.
		sidePanel.setBounds(left, offset * 2 - getHeight(), right, offset);

		// Calc transition speed at 8x panel size
		speed = (float)(8 * sidePanel.getHeight()) / (float)CacheScheduler.getTicksPerSecond();
	}

	@Override
	public void draw(Canvas canvas)
	{
		canvas.save();
		// Clipping hides the parts of the side panel lying outside this panel.
		canvas.clipRect(getBounds());

		// Side panel is only drawn while shown
		if(atRest)
			sidePanel.draw(canvas);

		// Drawn after the side panel so the main panel covers it where they overlap.
		mainPanel.draw(canvas);

		canvas.restore();
	}

	public void setMainPanel(Widget mainPanel)
	{
		if(mainPanel != null)
			this.mainPanel = mainPanel;
	}

	@Override
	public boolean isValid()
	{
		// target is the side panel's bottom edge. Returns true while the slide continues and false
		// once it reaches an end.
		if(collapsing)
		{
			target -= speed;
			// Collapse ends at the main panel's bottom. atRest is cleared so the hidden side panel
			// stops being drawn.
			if((int)target <= mainPanel.getBottom())
			{
				// Snap to collapsed
				startY = false;
				atRest = false;
				sidePanel.moveTo(getLeft(), mainPanel.getBottom() - getHeight());
				return false;
			}
			else
				sidePanel.moveTo(getLeft(), (int)target - sidePanel.getHeight());
		}
		else
		{
			target += speed;
			if((int)target >= getBottom())
			{
				// Snap to expanded
				startY = true;
				atRest = true;
				sidePanel.moveTo(getLeft(), mainPanel.getBottom());
				return false;
			}
			else
				sidePanel.moveTo(getLeft(), (int)target - sidePanel.getHeight());
		}

		return true;
	}

	@Override
	public boolean hitTest(int x, int y)
	{
		// Order: a main-panel child first, then a drag on the main panel if the side panel is
		// hidden. When fully open, a side-panel child comes before a drag.
		if(getBounds().contains(x, y))
		{
			if(mainPanel.getBounds().contains(x, y))
			{
				// If over mainPanel, send touch events to it
				if(mainPanel.hitTest(x, y))
				{
					// Main panel consumed the touch
					activeChild = mainPanel;
					return true;
				}
				
				// Main panel ignored the touch; start dragging if the side panel is hidden
				if(!atRest)
				{
					// Begin dragging and block input
					touchY = y;
					dragging = true;
					atRest = true;
					startY = false;
				}

				return true;
			}
			
			// Side panel is fully open
			if(startY)
			{
				if(sidePanel.hitTest(x, y))
				{
					// Side panel consumed the touch
					activeChild = sidePanel;
					return true;
				}

				// Begin dragging and block input
				touchY = y;
				dragging = true;
				atRest = true;
				startY = false;

				return true;
			}
		}
		else if(startY)
		{
			// Touch outside the panel closes the open side panel
			touchY = sidePanel.getBottom();
			snapClosed();
			invalidate();
		}

		return false;
	}

	@Override
	public void release()
	{
		if(mainPanel != null)
			mainPanel.release();

		if(sidePanel != null)
			sidePanel.release();

		mainPanel = null;
		sidePanel = null;
		
		super.release();
	}
	
	@Override
	public void onTouchMove(int x, int y)
	{
		if(activeChild != null)
			activeChild.onTouchMove(x, y);

		else if(dragging)
		{
			int delta = y - touchY;
			// Clamps the drag so the side panel's bottom stays between the main panel's bottom and
			// this panel's bottom.
			if(sidePanel.getBottom() + delta > getBottom())
				sidePanel.moveTo(getLeft(), mainPanel.getBottom());

			else if(sidePanel.getBottom() + delta < mainPanel.getBottom())
				sidePanel.moveTo(getLeft(), mainPanel.getBottom() - sidePanel.getHeight());

			else
				sidePanel.translate(0, delta);

			touchY = y;
			invalidate();
		}
	}

	public void setSidePanel(Widget sidePanel)
	{
		if(sidePanel != null)
			this.sidePanel = sidePanel;
	}

	@Override
	public Object onTouchUp(int x, int y)
	{
		Object result = null;
		if(activeChild != null)
			result = activeChild.onTouchUp(x, y);

		else
		{
			if(dragging)
			{
				// Fraction of the side panel showing, e.g. 90 px of 300 gives 0.3.
				float percent = (float)(sidePanel.getBottom() - mainPanel.getBottom()) / (float)sidePanel.getHeight();

				// Snap open or closed depending on how far the side panel was dragged
				if(collapsing)
				{
					// Dragging a quarter of the way from the last state flips it: 25% shown opens
					// a closed panel, and under 75% shown closes an open one.
					if(percent >= 0.25f)
						snapOpen();

					else
						snapClosed();
				}

				// Last animation was opening
				else
				{
					if(percent <= 0.75f)
						snapClosed();

					else
						snapOpen();
				}
			}
		}

		activeChild = null;
		dragging = false;

		return result;
	}

	public void snapClosed()
	{
		// atRest stays true so the side panel keeps being drawn while it slides.
		startY = false;
		atRest = true;
		collapsing = true;
		target = sidePanel.getBottom();
		CacheScheduler.getInstance().add(this);
	}

	public void snapOpen()
	{
		startY = false;
		atRest = true;
		collapsing = false;
		target = sidePanel.getBottom();
		CacheScheduler.getInstance().add(this);
	}
}
