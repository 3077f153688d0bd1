/*
 * Walks a ViewList's nodes from a given start node, following previous links for DOWN and next
 * links for any other direction, and hands back each node's widget. remove does nothing, so the
 * list cannot be edited through it.
 */
package com.elvato.game.stockmarket.layout;

import java.util.Iterator;

public class ViewNodeIterator implements Iterator<Widget> {

	final ViewList owner;
	private ViewNode current;
	private Direction direction;
	
	public ViewNodeIterator(ViewList owner, ViewNode start, Direction dir) {
		this.owner = owner;
		this.current = start;
		this.direction = dir;		
	}

	/**
	 * Returns null once the walk has passed the last node.
	 */
	public Widget nextView() {
		Widget view = null;
		
		if(current != null) {
			view = current.view;
			if(direction == Direction.DOWN) {
				current = current.previous;
			}
			else {
				current = current.next;
			}
		}
		
		return view;
	}
	
	@Override
	public boolean hasNext() {
		return current != null;
	}

	@Override
	public Widget next() {
		return nextView();
	}

	@Override
	public void remove() {
		// not implemented
	}
	
}
