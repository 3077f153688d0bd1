/*
 * Base of the layout tree: each widget holds its host view, parent and a bounds rectangle, and
 * subclasses override drawing, hit testing and touch callbacks. Geometry changes go through
 * setBounds, which subclasses extend to lay out their own content.
 */
package com.elvato.game.stockmarket.layout;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;

import com.elvato.cache.CacheScheduler;
import com.elvato.game.stockmarket.view.ElementView;

public abstract class Widget
{
	private ElementView host;
	private Widget parent;

	private Rect bounds = new Rect(0, 0, 0, 0);



	public Widget(ElementView host, Widget parent)
	{
		this.host = host;
		this.parent = parent;
	}

	// Measurability
	public void setBounds(int left, int top, int right, int bottom)
	{
		// Empty or inverted rectangles are ignored and the old bounds stay, so a zero-height call
		// changes nothing.
		if(right > left && bottom > top)
		{
			bounds.left = left;
			bounds.top = top;
			bounds.right = right;
			bounds.bottom = bottom;
		}
	}

	// Renderability
	public void draw(Canvas canvas)
	{
		canvas.save();
		canvas.clipRect(getBounds());

		canvas.restore();
	}

	// Targetability
	public boolean hitTest(int x, int y)
	{
		if(bounds.contains(x, y))
			;

		return false;
	}

	public void release()
	{
		parent = null;
		host = null;			
		bounds = null;
	}

	public void onTouchMove(int x, int y)
	{

	}

	public Object onTouchUp(int x, int y)
	{
		return null;
	}

	public void moveTo(int x, int y)
	{
		// Because moveTo goes through setBounds, subclass overrides re-run their layout; translate
		// shifts the rectangle directly and does not.
		setBounds(x, y, x + bounds.width(), y + bounds.height());
	}

	public void translate(int x, int y)
	{
		bounds.offset(x, y);
	}

	public void invalidate() 
	{
		// Redraw only while the scheduler is idle and only from the main thread
		if(host != null && CacheScheduler.getInstance().isActive() == false)
		{
			if(Looper.myLooper() == Looper.getMainLooper())
				host.invalidate(getBounds());
		}
	}


	public int getLeft()
	{
		return bounds.left;
	}

	public int getTop()
	{
		return bounds.top;
	}

	public int getRight()
	{
		return bounds.right;
	}

	public int getBottom()
	{
		return bounds.bottom;
	}

	public int getWidth()
	{
		return bounds.width();
	}

	public int getHeight()
	{
		return bounds.height();
	}

	/**
	 * Content size; subclasses with a fixed size override these, the bounds getters stay as set.
	 */
	public int getContentWidth()
	{
		return getWidth();
	}

	public int getContentHeight()
	{
		return getHeight();
	}

	public Rect getBounds()
	{
		// Returns a copy, so callers can change it without moving the widget.
		return new Rect(bounds);
	}

	public ElementView getHost()
	{
		return host;
	}

	public Widget getParent()
	{
		return parent;
	}
}
