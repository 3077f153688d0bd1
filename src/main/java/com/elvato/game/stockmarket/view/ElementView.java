/*
 * Hosts one root Widget, sizes it to the view, draws it, and turns Android touch events into
 * hitTest, onTouchMove and onTouchUp calls on it. A press starts a gesture only when the root's
 * hitTest returns true, and only such a gesture forwards its moves and its release. The release's
 * return value goes to the GameEventListener. onTick requests a redraw each time it is called.
 */
package com.elvato.game.stockmarket.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.elvato.cache.TickListener;
import com.elvato.game.stockmarket.BitmapCache;
import com.elvato.game.stockmarket.GameEventListener;
import com.elvato.game.stockmarket.layout.Widget;

/**
 * A view that hosts a widget tree and forwards touch events to it
 * 
 *
 */
public class ElementView extends View implements TickListener {
	Widget root;
	/**
	 * True from a press the root accepted until the matching release.
	 */
	boolean dragging = false;
	GameEventListener clickListener;
	BitmapCache bitmapCache;
	
	public ElementView(Context context, GameEventListener listener, BitmapCache bitmapCache) {
		super(context);
		this.setBackgroundColor(0xFF000000);
		this.root = null;
		this.clickListener = listener;
		this.bitmapCache = bitmapCache;
	}
	
	@Override
	public void onTick() {
		this.invalidate();
	}
	
	public void setRoot(Widget root, boolean releasePrevious) {
		Widget previousRoot = this.root;
		
		this.root = root;
		// Bounds are set only once the view has a size; otherwise onSizeChanged sets them later.
		if (this.root != null && this.getWidth() > 0 && this.getHeight() > 0) {
			this.root.setBounds(this.getLeft(), this.getTop(), 
					this.getRight(), this.getBottom());
		}
		
		// The old root is released after the swap, and only when asked, so a caller can keep it
		// for later use.
		if (releasePrevious && previousRoot != null)
			previousRoot.release();
	}
	
	public void notifyListener(Object message) {
		if (this.clickListener != null)
			this.clickListener.onMessage(message);
	}
	
	public BitmapCache getBitmapCache() {
		return this.bitmapCache;
	}
	
	/**
	 * Called to clean up resources
	 */
	public void dispose() {
		// After this call getBitmapCache returns null and touches are ignored until a new root is
		// set.
		if (this.root != null) {
			this.root.release();
			this.root = null;
		}
		
		this.clickListener = null;
		
		// The bitmap cache is cleared and dropped, so getBitmapCache returns null from then on.
		if (this.bitmapCache != null) {
			this.bitmapCache.clear();
			this.bitmapCache = null;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (this.root != null) {
			this.root.draw(canvas);
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (this.root != null)
			this.root.setBounds(0, 0, w, h);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.root != null) {
			
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				this.dragging = this.root.hitTest((int) event.getX(), (int) event.getY());
				
			} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				if (this.dragging)
					this.root.onTouchMove((int) event.getX(), (int) event.getY());
				
			} else if (event.getAction() == MotionEvent.ACTION_UP && this.dragging) {
				this.dragging = false;
				// A null return value from the root is passed to the listener as well.
				Object message = this.root.onTouchUp((int) event.getX(), (int) event.getY());
				
				if (this.clickListener != null) {
					this.clickListener.onMessage(message);
				}
			}
			// Every event is consumed while a root exists, including presses the root rejects.
			return true;
		}
		return false;
	}
	
}
