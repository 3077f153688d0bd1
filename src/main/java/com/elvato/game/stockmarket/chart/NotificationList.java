/*
 * Builds a scrolling list of notification rows from a message batch. populate first clears the
 * list when asked to or when the placeholder row is showing. It then adds either one centred "No
 * notifications." row or one styled row per non-null message, and moves the list so its bottom
 * meets its parent's top. setBounds derives a corner radius from the content height, and
 * setRowHeight resizes the text of rows already present.
 */
package com.elvato.game.stockmarket.chart;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.elvato.cache.CacheScheduler;
import com.elvato.game.stockmarket.messages.MessageBatch;
import com.elvato.game.stockmarket.messages.EventMessage;
import com.elvato.game.stockmarket.layout.Direction;
import com.elvato.game.stockmarket.layout.ScrollList;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

/*
 Class: NotificationList
 Creates the list view to the notifications
 on the notifications panel
*/
public class NotificationList extends ScrollList {
	/**
	 * Alternating row gradients, chosen by the message's index in the batch modulo 2. The
	 * placeholder row uses the first pair.
	 */
	private static final int[][] rowColors = {
		{0xf3303030, 0xf3101010}, 
		{0xf3404040, 0xf3202020}};
	
	private boolean expanded;
	private boolean emptyShown;
	private boolean compact;
	private int rowHeight;
	private int cornerRadius;
	
	private Typeface boldTypeface;
	private Typeface semiboldTypeface;
	
	public NotificationList(ElementView host, Widget parent) {
		super(host, parent);
		expanded = false;
		compact = false;
		setBounce(false);
		setItemSpacing(0);
		
		semiboldTypeface =
			Typeface.createFromAsset(host.getContext().getAssets(), "OpenSans-Semibold.ttf");
		boldTypeface =
			Typeface.createFromAsset(host.getContext().getAssets(), "OpenSans-Bold.ttf");

		rowHeight = 20;
				
		// Starts true, so the first populate call always empties the list.
		emptyShown = true;
		
		setRecycleChildren(true);
	}
	
	@Override
	/*
	 Set location and size of the panel
	*/
	public void setBounds(int left, int top, int right, int bottom)
	{
		int oldHeight = getContentHeight();
		super.setBounds(left, top, right, bottom);
		
		// Recomputed only when the height changes: height times 8 over ticks per second, rounded.
		// For example, 300 px at 30 ticks gives 80.
		if (oldHeight != getContentHeight()) {
			cornerRadius = (int)((float)(getContentHeight() * 8) / 
				(float)CacheScheduler.getTicksPerSecond() + 0.5f);
		}
		
		refresh();
	}
	
	/*
	 Fill the list view with the given messages
	*/
	public void populate(MessageBatch messages, boolean clear) 
	{
		// Calls removeAt(0) until it returns null, which empties the list. A placeholder row is
		// always dropped, so it never mixes with real rows.
		if (clear || emptyShown) {
			while (removeAt(0, Direction.DOWN) != null);
		}
			
		if (messages == null || messages.getCount() == 0) {
			NotificationItem newItem = new NotificationItem(getHost(), this);
			// The height of 10 is provisional, because the item's later setters re-derive its
			// bounds from its label.
			newItem.setBounds(getLeft(), getTop(), getRight(), getTop() + 10);
			newItem.setTypeface(semiboldTypeface);
			newItem.setAlign(Paint.Align.CENTER);
			newItem.setTextSize(rowHeight);
			newItem.setPadding(rowHeight, rowHeight / 2);
			newItem.setText("No notifications.");
			newItem.setBackgroundColors(rowColors[0]);
			newItem.refreshBitmap();
			emptyShown = true;
			
			add(newItem, 0);
		}
		else {
			int position = getSize();
			for (int i = 0; i < messages.getCount(); i++) {
				EventMessage message = messages.getMessage(i);
				if (message != null) {
					NotificationItem newItem = new NotificationItem(getHost(), this);
					newItem.setBounds(getLeft(), getTop(), getRight(), getTop() + 10);
					if (message.isFlag()) {
						newItem.setTypeface(boldTypeface);
					} else {
						newItem.setTypeface(semiboldTypeface);
					}
					newItem.setAlign(Paint.Align.LEFT);
					newItem.setTextSize(rowHeight);
					newItem.setPadding(rowHeight, rowHeight / 2);
					newItem.setText(message.getText());
					newItem.setBackgroundColors(rowColors[i % 2]);
					newItem.refreshBitmap();
					
					// The index falls as i rises, so later messages get lower indices. With 2
					// existing rows and 3 messages, the indices are 5, 4 and 3.
					add(newItem, messages.getCount() + position - i);
				}
			}
			emptyShown = false;
		}
		
		refresh();
		moveTo(getLeft(), getParent().getTop() - getContentHeight());
	}
	
	public void setExpanded(boolean value) {
		expanded = value;
	}
	
	/*
	 Change the default row height of the notifications
	*/
	public void setRowHeight(int height) {
		// Non-positive heights are ignored. Existing rows get only the new text size; padding from
		// rowHeight applies to rows made by later populate calls.
		if (height <= 0) {
			return;
		}
		
		rowHeight = height;
		
		for (int i = 0; i < getSize(); i++) {
			Widget child = getAt(i, Direction.DOWN);
			if (child != null && child instanceof NotificationItem) {
				((NotificationItem)child).setTextSize(rowHeight);
			}
		}
	}
	
	/*
	 Sets the compact flag of the list
	*/
	public void setCompact(boolean value) {
		compact = value;
	}
	
	public boolean isExpanded() {
		return expanded;
	}
	
	public int getCornerRadius() {
		return cornerRadius;
	}
	
	public boolean getCompact() {
		return compact;
	}
}
