package com.elvato.game.stockmarket.chart;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;

import com.elvato.cache.Validatable;
import com.elvato.collections.UniqueObjectList;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

/**
 * Please call {@link #relayout()} any time after setting ticker parameters
 *
 */
public class TickerView extends Widget implements Validatable
{
	/**
	 * Allocated only while null, then just repainted on later rebuilds.
	 */
	private Bitmap separatorBitmap;
	
	private int itemHeight = 20, textSize = 20, textColor = Color.WHITE, backgroundColor = 0xFF000000;
	private boolean drawBackground = true;
	
	// Padding ratio, in the range [0, 1]
	private float paddingRatio = 0.2f;
	private int scrollSpeed = 4;
	
	// Scrolling
	private int scrollX = 0;
	/**
	 * Index of the leftmost item. scrollX is its x offset, zero or negative.
	 */
	private int firstIndex = 0;
	
	private boolean drawSeparator = true;
	private boolean circleSeparator = true;
	
	private int maxItems = 100;
	
	private Typeface typeface = Typeface.create("Helvetica", Typeface.BOLD);
	
	private UniqueObjectList items = new UniqueObjectList();
	
	public TickerView(ElementView ev, Widget parent)
	{
		super(ev, parent);
		
		if(scrollSpeed <= 0)
			scrollSpeed = 1;
	}
	
	/**
	 * Wraps to 0 after the last item or at maxItems, so the ticker loops endlessly.
	 */
	private int nextIndex(int i)
	{
		return items.get(i + 1) != null && (i + 1) < maxItems? i + 1 : 0;
	}

	private void rebuildSeparator()
	{
		if(getContentWidth() <= 0 || getContentHeight() <= 0)
			return;
		
		Paint p = new Paint();
		p.setColor(textColor);
		p.setAntiAlias(true);
		
		if(separatorBitmap == null)
			separatorBitmap = Bitmap.createBitmap(circleSeparator? getContentHeight() * 2 : getContentHeight(), getContentHeight(), Config.ARGB_8888);
		
		Canvas c = new Canvas(separatorBitmap);
		
		if(drawBackground)
			c.drawColor(backgroundColor);
		
		if(circleSeparator)
			c.drawCircle(separatorBitmap.getWidth() / 2, separatorBitmap.getHeight() / 2, separatorBitmap.getHeight() / 4, p);
	}
	
	/**
	 * Padding ratio to counter-act blur caused by bitmap filling
	 * If this value is non-positive (<= 0), it is ignored and the current value is kept.
	 * 
	 * @param paddingRatio the ratio of space to allot at the bottom and the top of the bitmap
	 */
	public void setPaddingRatio(float paddingRatio)
	{
		if(paddingRatio > 0)
			this.paddingRatio = paddingRatio;
	}
	
	public void setBackgroundColor(int color)
	{
		this.backgroundColor = color;
	}
	
	@Override
	public void setBounds(int left, int top, int right, int bottom)
	{
		super.setBounds(left, top, right, bottom);
		
		if(getContentWidth() > 0 && getContentHeight() > 0) {
			// Calculate item height and padding between bottom
			itemHeight = getContentHeight() - (int)(getContentHeight() * 2 * paddingRatio);
			
			// Text size is 4/3 of the item height
			textSize = (itemHeight * 4) / 3;
			
			relayout();
		}
	}
	
	@Override
	public void draw(Canvas c)
	{
		if(items.size() == 0)
			return;
		
		c.save();
		c.clipRect(getBounds());
		
		// Draw text bitmaps, starting with the leftmost one
		// till the rightmost one is fully drawn
		int drawX = scrollX, index = firstIndex;
		boolean done = false, empty = true;
		// Items are drawn in a loop until the width is filled. empty ends the loop when nothing is
		// drawable, e.g. before relayout.
		while(!done) {
			for(int i = 0; i < maxItems; i++)
			{
				TickerItem item = (TickerItem)items.get(index);
				if(item != null && item.bitmap != null && separatorBitmap != null) {
					c.drawBitmap(item.bitmap, drawX, getTop(), null);
					drawX += item.bitmap.getWidth();
					
					if(drawSeparator) {
						c.drawBitmap(separatorBitmap, drawX, getTop(), null);
						drawX += separatorBitmap.getWidth();
					}
					
					empty = false;
				}

				if(drawX >= getContentWidth())
					break;
				
				index = nextIndex(index);
			}
			
			done = empty || drawX >= getContentWidth();
		}
		
		c.restore();
	}
	
	public void setTypeface(Typeface typeface)
	{
		if(typeface != null)
			this.typeface = typeface;
	}
	
	/**
	 * The bitmap is as wide as the measured text and as tall as the widget, with the baseline
	 * above the bottom padding. An existing bitmap is reused as is, so refreshBitmaps clears it
	 * first.
	 */
	protected void renderItem(TickerItem item)
	{
		if(item == null || getContentWidth() <= 0 || getContentHeight() <= 0)
			return;
		
		Paint p = new Paint();
		p.setColor(item.color);
		p.setAntiAlias(true);
		p.setTextSize(textSize);
		p.setTypeface(typeface);
		p.setTextAlign(Align.LEFT);
		
		// Re-create the bitmap if there isn't one
		if(item.bitmap == null)
			item.bitmap = Bitmap.createBitmap((int)p.measureText(item.text), getContentHeight(), Config.ARGB_8888);
		
		Canvas c = new Canvas(item.bitmap);
		
		if(drawBackground)
			c.drawColor(backgroundColor);
		
		c.drawText(item.text, 0, getContentHeight() - (int)(getContentHeight() * paddingRatio), p);
	}

	public void setDrawBackground(boolean drawBackground)
	{
		this.drawBackground = drawBackground;
	}

	/**
	 * Called each tick to advance the scroll; always reports valid. Once the first item and its
	 * separator are fully off screen, the next item becomes first. scrollX is shifted back by
	 * their width so nothing jumps: with 120 + 40 px, reaching -160 resets it to 0.
	 */
	@Override
	public boolean isValid()
	{
		scrollX -= scrollSpeed;

		// Check for whether text is scrolling off screen
		Paint p = new Paint();
		p.setTextSize(textSize);
		p.setTypeface(typeface);
		
		TickerItem item = (TickerItem)items.get(firstIndex);
		
		if(item == null) {
			// Fewer items than firstIndex (or none): start again from the first one.
			firstIndex = 0;
			scrollX = 0;
		}
		
		if(item != null && item.bitmap != null && separatorBitmap != null) {
			int totalWidth = item.bitmap.getWidth() + separatorBitmap.getWidth();
			if(scrollX + totalWidth <= 0) {
				// Text has scrolled off screen, start drawing from the next item
				firstIndex = nextIndex(firstIndex);
				scrollX += totalWidth;
			}
		}
		
		return true;
	}

	/**
	 * Adds the given text to the list of items drawing after the last item has been drawn.
	 * <br>
	 * The new item is appended if the text is not null and the total item count
	 * is below the max number of items allowed.
	 * <br>
	 * The normal text color is used.
	 * <br>
	 * Please call {@link #relayout()} after calling this method to render the item's bitmap
	 * 
	 * @param text the text to show
	 * @return true if item was added to the main list of items. If false, the argument is invalid
	 * or the max item count was reached
	 */
	public boolean addText(String text)
	{
		return addItem(text, textColor);
	}

	/**
	 * Returns false for null text or when maxItems is reached. The bitmap is only rendered on the
	 * next relayout().
	 */
	public boolean addItem(String text, int color)
	{
		if(text == null)
			return false;
		
		// Create new item
		TickerItem newItem = new TickerItem(this);
		newItem.text = text;
		newItem.color = color;
		
		boolean result = false;
		
		// Only allow a limited number of items to reduce memory usage
		if(items.size() < maxItems)
			result = items.add(newItem);
		
		return result;
	}
	
	/**
	 * @see Widget#release()
	 */
	@Override
	public void release()
	{
		if(items != null) {
			// Item bitmaps are recycled before the list is dropped.
			for(TickerItem item : (Iterable<TickerItem>) items)
			{
				if(item != null && item.bitmap != null) {
					// Also recycle text item bitmap
					item.bitmap.recycle();
					item.bitmap = null;
				}
			}
			
			items.clear();
			items = null;
		}
		
		if(separatorBitmap != null) {
			separatorBitmap.recycle();
			separatorBitmap = null;
		}
		typeface = null;
		super.release();
	}

	public void setTextColor(int textColor)
	{
		this.textColor = textColor;
	}
	
	public void setSeparatorVisible(boolean drawSeparator)
	{
		this.drawSeparator = drawSeparator;
	}

	public void setScrollSpeed(int scrollSpeed)
	{
		this.scrollSpeed = scrollSpeed;
	}
	
	public void setCircleSeparator(boolean circleSeparator)
	{
		this.circleSeparator = circleSeparator;
	}
	
	/**
	 * Rebuilds the separator bitmap and the bitmaps of the ticker {@link TickerItem items} (see {@link TickerView#refreshBitmaps()}).
	 * <br>
	 * Call after tinkering with visual aspects (e.g. size, color, etc) to resize the bitmaps.
	 * <br>
	 * <i>WARNING:</i> <br> This method is potentially costly so please call after tinkering with
	 * the ticker properties
	 * 
	 * @see #renderItem(TickerItem)
	 */
	public void relayout()
	{
		// The separator comes first; draw() skips items while it is null.
		rebuildSeparator();
		refreshBitmaps();
	}

	public void setMaxItems(int maxItems)
	{
		if(maxItems > 0)
			this.maxItems = maxItems;
	}

	/**
	 * Refreshes each ticker item's associated bitmap without reseting the horizontal scrolling position
	 */
	public void refreshBitmaps()
	{
		// Only the first min(maxItems, size) items are re-rendered.
		int n = maxItems > items.size() ? items.size() : maxItems;
		for(int i = 0; i < n; i++)
		{
			TickerItem item = (TickerItem)items.get(i);
			if(item.bitmap != null) {
				item.bitmap.recycle();
				item.bitmap = null;
			}
			
			renderItem(item);
		}
	}

	public void clearItems()
	{
		for(TickerItem item : (Iterable<TickerItem>) items)
		{
			if(item.bitmap != null) {
				item.bitmap.recycle();
				item.bitmap = null;
			}
		}
		
		items.clear();
	}
}
