package com.elvato.game.stockmarket.layout;

import com.elvato.game.stockmarket.view.ElementView;

/**
 * An element whose height cannot be changed
 * 
 * The height reported by getContentHeight() is the fixed value given to the
 * constructor; setBounds() ignores the requested bottom edge.
 *
 */
public abstract class FixedHeightElement extends Widget {
	private int height;
	
	public FixedHeightElement(int sizeY, ElementView view, Widget parent) {
		super(view, parent);
		this.height = sizeY;
		// Negative heights are clamped to zero.
		if (this.height < 0)
			this.height = 0;
	}
	
	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		// The requested bottom is ignored; for example, top 40 with height 30 always gives bottom
		// 70.
		super.setBounds(left, top, right, top + this.getContentHeight());
	}

	@Override
	public int getContentHeight() {
		return this.height;
	}
	
	
}
