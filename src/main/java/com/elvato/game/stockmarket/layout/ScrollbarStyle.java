/*
 * Holds the look of a scrollbar thumb: its thickness as a fraction of the view's cross size, its
 * ARGB color, its axis and its edge. The owner is fixed at construction; the copy constructor and
 * copyFrom carry over the four look fields but never the owner.
 */
package com.elvato.game.stockmarket.layout;

public class ScrollbarStyle {
	public float thumbSizeRatio;
	public int color;
	public Orientation orientation;
	public Edge edge;
	
	final Scrollbar owner;
	
	public ScrollbarStyle(Scrollbar owner, float thumbSizeRatio, int color, Orientation orientation, Edge edge) {
		this.owner = owner;
		this.thumbSizeRatio = thumbSizeRatio;
		this.color = color;
		this.orientation = orientation;
		this.edge = edge;
	}
	
	public ScrollbarStyle(Scrollbar owner, ScrollbarStyle copiedStyle) {
		this.owner = owner;
		this.thumbSizeRatio = copiedStyle.thumbSizeRatio;
		this.color = copiedStyle.color;
		this.orientation = copiedStyle.orientation;
		this.edge = copiedStyle.edge;
	}
	
	public void copyFrom(ScrollbarStyle copiedStyle) {
		this.thumbSizeRatio = copiedStyle.thumbSizeRatio;
		this.color = copiedStyle.color;
		this.orientation = copiedStyle.orientation;
		this.edge = copiedStyle.edge;
	}
}
