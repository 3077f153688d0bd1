package com.elvato.game.stockmarket.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.elvato.game.stockmarket.view.ElementView;

/**
 * This class displays a panel and lets the user select one of its children,
 * outlining the selected one.
 * 
 *
 */
public class SelectablePanel extends ScrollPanel {
	private Widget selected;
	/**
	 * Index of the selection set by setSelectedIndex, kept so that it can be selected again after
	 * the children are replaced.
	 */
	private int selectedIndex;
	private int outlineColor = 0xFFFFFFFF;
	private float strokeWidth = 4;
	private RectF selectionBounds = new RectF();
	private float cornerRadius = 8;
	private Paint outlinePaint = new Paint();
	
	/**
	 * Touch-down position, kept apart from the superclass's scroll tracking.
	 */
	int lastTouchX, lastTouchY;
	
	public SelectablePanel(ElementView view, Widget parent) {
		super(view, parent);
		
		this.outlinePaint.setColor(this.outlineColor);
		this.outlinePaint.setStyle(Paint.Style.STROKE);
		this.outlinePaint.setStrokeWidth(this.strokeWidth);
		this.outlinePaint.setAntiAlias(true);
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		if (this.selected != null) {
			this.selectionBounds.set(this.selected.getBounds());
			
			// Inset by half the stroke so the whole outline width lies within the child's bounds.
			float outlineOffset = this.strokeWidth / 2;
			
			this.selectionBounds.left += outlineOffset;
			this.selectionBounds.top += outlineOffset;
			this.selectionBounds.right -= outlineOffset;
			this.selectionBounds.bottom -= outlineOffset;
			
			canvas.drawRoundRect(
					this.selectionBounds, 
					this.cornerRadius, 
					this.cornerRadius, 
					this.outlinePaint);
		}
	}
	
	@Override
	public boolean hitTest(int x, int y) {
		this.lastTouchX = x;
		this.lastTouchY = y;
		return super.hitTest(x, y);
	}
	
	@Override
	public void onTouchMove(int x, int y) {
		if (this.pressedChild != null) {
			// A move of more than 10 pixels on either axis turns the press into a scroll, so no
			// child gets selected.
			if (Math.abs(x - this.lastTouchX) > 10)
				this.pressedChild = null;
			else if (Math.abs(y - this.lastTouchY) > 10)
				this.pressedChild = null;
		}
		
		super.onTouchMove(x, y);
	}
	
	@Override
	public Object onTouchUp(int x, int y) {
		
		if (this.pressedChild != null) {
			this.selected = this.pressedChild;
			// Zeroing the velocity before the superclass handles the release means a selecting tap
			// never starts a fling.
			this.velocity = 0;
			this.invalidate();
		}
		
		return super.onTouchUp(x, y);
	}
	
	public void selectChild(int index) {
		// The index counts in Direction.DOWN order; no redraw is requested here.
		this.selected = this.getAt(index, Direction.DOWN);
	}
	
	/**
	 * Stores the index and selects the child there, if it exists yet.
	 */
	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
		this.selectChild(index);
	}
	
	public int getSelectedIndex() {
		return this.selectedIndex;
	}
	
}
