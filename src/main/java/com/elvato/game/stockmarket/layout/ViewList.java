/*
 * Keeps child widgets in a doubly linked list of ViewNodes sorted by an integer order. The tail
 * holds the lowest order, and following next pointers climbs to the head, which holds the highest.
 * add inserts by order, getAt and removeAt count from either end, draw paints tail to head so
 * higher orders land on top, and iterator walks in the direction set by setDirection.
 */
package com.elvato.game.stockmarket.layout;

import android.graphics.Canvas;

import com.elvato.game.stockmarket.view.ElementView;

import java.util.Iterator;

/**
  * Implements an ordered list of Widgets
  */
public class ViewList extends Widget implements Iterable<Widget> {
	
	/**
	 * When true, removeAt calls release on each widget it unlinks, so removed widgets come back
	 * already released.
	 */
	private boolean recycleChildren = true;
	private Direction direction = Direction.DOWN;
	
	/**
	 * head is the highest-order node and tail the lowest; both are null exactly when the list is
	 * empty.
	 */
	private ViewNode head = null;
	private ViewNode tail = null;
	private int size = 0;

	public ViewList(ElementView host, Widget parent) {
		super(host, parent);
	}

	/**
	  * Returns the element at index in direction dir
	  */
	public Widget getAt(int index, Direction dir) {
		int i = 0;
		ViewNode node = null;		
		Widget view = null;
		
		// A negative index or null direction yields null; an index past the end also yields null
		// because the walk runs off the list.
		if(index < 0 || dir == null) {
			return null;
		}
		
		// UP counts from the tail along next, so index 0 is the lowest order; DOWN counts from the
		// head along previous, so index 0 is the highest. Example: orders 1, 3, 5 give getAt(0,
		// UP) the order-1 widget and getAt(0, DOWN) the order-5 one.
		if(dir == Direction.UP) {
			node = tail;
			while(node != null && i < index) {
				node = node.next;
				i++;
			}
			if(node != null) {
				view = node.view;
			}
		}
		else {
			node = head;
			while(node != null && i < index) {
				node = node.previous;
				i++;
			}
			if(node != null) {
				view = node.view;
			}
		}
		
		return view;
	}

	@Override
	public void draw(Canvas canvas) {
		// Clips to this list's bounds so children are cut off at its edges; save and restore keep
		// the clip from reaching later drawing.
		canvas.save();
		canvas.clipRect(getBounds());
		
		// Tail to head: lower orders are drawn first and higher orders paint over them.
		ViewNode node = tail;
		while(node != null) {
			node.view.draw(canvas);
			node = node.next;
		}
		
		canvas.restore();		
	}

	/**
	  * Sets the iteration direction of the list
	  */
	public void setDirection(Direction dir) {
		if(dir != null) {
			direction = dir;
		}
	}
	
	/**
	  * Adds a new Widget, keeping the list sorted by order
	  */
	public boolean add(Widget view, int order) {
		ViewNode node = null;
		ViewNode prev = null;
		ViewNode next = null;
		
		boolean found = false;
		boolean result = false;
		
		// A null widget is rejected with false; any other widget is always inserted.
		if(view != null) {		
			/* create the new view node */
			node = new ViewNode(this);
			node.view = view;
			node.order = order;
			
			/* scan for the node with lower z-order */			
			prev = head;
			// Walks from head toward tail past every node whose order is greater or equal,
			// stopping at the first with a smaller order; the new node goes between that node
			// (prev) and the last one passed (next), so equal orders land below existing ones.
			// Example: orders 1 and 3 plus a new 2 stop at 1, giving 1, 2, 3.
			while(prev != null && !found) {
				if(prev.order < node.order) {
					found = true;
				}
				else {
					next = prev;
					prev = next.previous;					
				}
			}
			
			/* link up the new node */			
			node.previous = prev;
			node.next = next;
			
			// A null prev means nothing has a smaller order, so the node becomes the tail; a null
			// next means it outranks every node, so it becomes the head.
			if(prev != null) {
				prev.next = node;
			}
			else {
				tail = node;
			}
			if(next != null) {
				next.previous = node;
			}
			else {
				head = node;
			}
			size++;
			
			setBounds(getLeft(), getTop(), getRight(), getBottom());
			result = true;
		}
	
		return result;
	}

	/**
	  * Removes the element at index in direction dir
	  */
	public Widget removeAt(int index, Direction dir) {
		int i = 0;
		ViewNode node = null;
		
		Widget view = null;		
		
		// Invalid or out-of-range arguments return null and leave the list unchanged.
		if(index < 0 || dir == null) {
			return null;
		}
		
		if(dir == Direction.UP) {
			node = tail;
			while(node != null && i < index) {
				node = node.next;
				i++;
			}
		}
		else {
			node = head;
			while(node != null && i < index) {
				node = node.previous;
				i++;
			}
		}
		
		// A missing previous neighbour means the node was the tail, a missing next means it was
		// the head, and that end pointer moves inward.
		if(node != null) {
			view = node.view;
			if(node.previous != null) {
				node.previous.next = node.next;
			}
			else {
				tail = node.next;
			}
			if(node.next != null) {
				node.next.previous = node.previous;
			}
			else {
				head = node.previous;
			}

			if(node != null) {
				node.next = null;
				node.previous = null;
				node.view = null;				
			}
			size--;
			
			if(recycleChildren) {
				view.release();
			}
			
			setBounds(getLeft(), getTop(), getRight(), getBottom());
		}			
		
		return view;
	}

	@Override
	public void release() {
		Widget view = null;
		// Empties the list from the tail; removeAt returns null once nothing is left, which ends
		// the loop.
		for(view = removeAt(0, Direction.UP); view != null; view = removeAt(0, Direction.UP)) {
			if(recycleChildren) {
				view.release();
			}
		}
		
		head = null;
		tail = null;
		
		super.release();
	}

	public void setRecycleChildren(boolean recycle) {
		recycleChildren = recycle;
	}

	@Override
	public Iterator<Widget> iterator() {
		// DOWN starts at the head and visits the highest order first; UP starts at the tail and
		// visits the lowest first.
		if(direction == Direction.DOWN) {
			return new ViewNodeIterator(this, head, Direction.DOWN);
		}
		else {
			return new ViewNodeIterator(this, tail, Direction.UP);
		}
	}

	/**
	  * Clears all the elements in the list
	  */
	public void clear() {
		// Removes from the head until size reaches zero; with recycling on, each removed widget is
		// released.
		while(getSize() != 0) {
			removeAt(0, Direction.DOWN);
		}		
	}

	public int getSize() {
		return size;
	}

}
