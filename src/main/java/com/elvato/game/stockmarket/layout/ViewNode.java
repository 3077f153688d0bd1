/*
 * One ViewList entry: a widget, its sort order, both neighbour links, and its list.
 */
package com.elvato.game.stockmarket.layout;

class ViewNode {
	
	public Widget view;
	public int order;
	
	public ViewNode previous;
	public ViewNode next;	
	
	final ViewList owner;
	
	ViewNode(ViewList owner) {
		this.owner = owner;
	}
	
}
