package com.elvato.game.stockmarket.chart;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;

import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

/**
 * A chart that plots a vertical bar chart with labels paired with those bars on a vertical.
 * <p>
 * The labels remain completely legible as the rest of the chart scrolls horizontally
 * 
 */
public class PriceChart extends Widget
{	
	/**
	 * Background gradient painted from top to bottom behind both the chart and the axis bitmaps.
	 */
	private static final int[] gradientColors = {0xFFEFEFEF, 0xFFB3B3B3}; // From lighter to darker
	
	// Data
	private short [] values;
	/**
	 * Grid line values in the same units as values, rebuilt by computeScale on each redraw.
	 */
	private short [] gridValues;
	/**
	 * Pixels per value unit. A value v is drawn at baseY - v * scaleFactor, and baseY is where
	 * zero sits.
	 */
	private float scaleFactor;
	
	private boolean compound = true;
	
	// Bitmaps
	private Bitmap axisBitmap = null;
	/**
	 * Can be wider than the visible area; draw() shows a window of it starting at scrollOffset.
	 */
	private Bitmap chartBitmap = null;
	
	private int axisWidth = 0;
	private int barWidth;
	private int barGap;
	private int baseY;
	
	// Normal text styling
	private int textSize = 10; // In pixels
	private int textBaseline = 0;
	private Typeface typeface;
	
	// Scrolling
	private int scrollOffset;
	private Rect srcRect;
	private Rect dstRect;
	private int lastTouchX;
	
	private ScaleMode scale;

	public PriceChart(ElementView ev, Widget parent)
	{
		super(ev, parent);
		typeface = Typeface.createFromAsset(ev.getContext().getAssets(), "OpenSans-Semibold.ttf");
		
		scrollOffset = 0;
		srcRect = new Rect(0, 0, 0, 0);
		dstRect = new Rect(0, 0, 0, 0);
		lastTouchX = 0;
		scale = ScaleMode.TENTHS;
	}
	
	/**
	 * Bar i belongs to year 1985 + i / 4, so bar 9 is a quarter of 1987. Only every fourth bar (i
	 * % 4 == 0) gets the year label. A bar that rounds to zero height is drawn 2 px tall so it
	 * stays visible.
	 */
	private void drawBar(int i, int x, Canvas c)
	{
		int quarter = 1985 + (i / 4);
		boolean bottomOfRow = i % 4 == 0;
		Paint p = new Paint();
		
		p.setColor(0xFFC00000);
		int h = (int)(values[i] * scaleFactor);
		if(h == 0)
			h = 2;
		
		c.drawRect(x, baseY - h, x + barWidth, baseY, p);
		
		if(bottomOfRow) {
			// Label the first quarter of each year with the year
			p.setColor(Color.BLACK);
			p.setTextSize(textSize);
			p.setAntiAlias(true);
			p.setTypeface(typeface);
			c.drawText(new StringBuilder().append(quarter).toString(), x, textBaseline, p);
		}
	}
	
	private void drawGrid(Canvas c)
	{
		// Plot area runs from 2.5% to 85% of the height, and year labels sit in the strip below
		// it. For height 200: top 5, bottom 170, textSize 20, baseline 15 + 170 + 5 = 190.
		int top = (int)(c.getHeight() * 0.025f), bottom = (int)(c.getHeight() * 0.85f);
		textSize = (int)(c.getHeight() * 0.1f);
		textBaseline = textSize * 3 / 4 + bottom + (c.getHeight() - bottom - textSize) / 2;
		// Must run before anything uses baseY, scaleFactor or gridValues. drawLabels also relies
		// on the values set here.
		computeScale(top, bottom);
		
		// Draw grid depending on labels
		Paint p = new Paint();
		p.setColor(0xFF707070);
		
		if(values != null) {
			p.setStrokeWidth(2);
			c.drawLine(0, baseY, c.getWidth(), baseY, p);
			p.setStrokeWidth(1);
			
			if(gridValues != null) {
				for(int i = 0; i < gridValues.length; i++)
				{
					int dY = baseY - (int)(gridValues[i] * scaleFactor);
					c.drawLine(0, dY, c.getWidth(), dY, p);					
				}
			}

			// Draw bars
			int dX = 0;
			for(int i = 0; i < values.length; i++)
			{
				drawBar(i, dX, c);

				// Bars are laid out at a fixed step of barWidth + barGap from x = 0.
				dX += (barWidth + barGap);
			}
		} else {
			// Draw two lines, the bottom and a line indicating 10% for the top which corresponds to the height of the rectangle
			p.setStrokeWidth(2);
			c.drawLine(0, bottom, c.getWidth(), bottom, p);
			p.setStrokeWidth(1);
			c.drawLine(0, top, c.getWidth(), top, p);
		}
	}
	
	/**
	 * Labels are right-aligned at 75% of the axis width, and tick lines run from 85% to the right
	 * edge. Uses textSize, baseY and gridValues left by drawGrid.
	 */
	private void drawLabels(Canvas c)
	{
		// Compute label horizontal positions and sizes
		float left = c.getWidth() * 0.75f, right = c.getWidth() * 0.85f;
		int y;
		
		Paint tp = new Paint();
		tp.setColor(Color.BLACK);
		tp.setTextSize(textSize);
		tp.setTextAlign(Align.RIGHT);
		tp.setAntiAlias(true);
		tp.setTypeface(typeface);
		
		Paint prim = new Paint();
		prim.setColor(0xFF707070);
		
		if(values != null) {
			y = baseY;
			
			// Draw axis line
			prim.setStrokeWidth(2);
			c.drawLine(right, y, c.getWidth(), y, prim);
			prim.setStrokeWidth(1);
			
			// A label this close to the top would be clipped, so its baseline is pushed down by
			// about one ascent.
			if(y - textSize <= 0)
				y += ((textSize * 3) / 4);
			
			switch(scale) {
			case NO_SCALE:
				c.drawText("0%", left, y, tp);
				break;
			case TENTHS:
				c.drawText("0.0%", left, y, tp);
				break;
			case HUNDREDTHS:
				c.drawText("0.0%", left, y, tp);
				break;
			case THOUSANDTHS:
				c.drawText("0.0%", left, y, tp);
				break;
			}
			
			if(gridValues != null) {
				// Draw labels and lines depending on gridValues
				for(int i = 0; i < gridValues.length; i++)
				{
					y = baseY - (int)(gridValues[i] * scaleFactor);
					
					c.drawLine(right, y, c.getWidth(), y, prim);

					if(y - textSize <= 0)
						y += ((textSize * 3) / 4);

					switch(scale) {
					case NO_SCALE:
						c.drawText(String.format("%d%%", gridValues[i]), left, y, tp);
						break;
					case TENTHS:
						// For example, 125 prints as "12.5%" and -25 as "-2.5%". The remainder is
						// made positive so the fraction never gets its own minus sign.
						c.drawText(String.format("%s%d.%01d%%", gridValues[i] < 0 ? "-" : "", Math.abs(gridValues[i] / 10), Math.abs(gridValues[i] % 10)), left, y, tp);
						break;
					case HUNDREDTHS:
						c.drawText(String.format("%s%d.%02d%%", gridValues[i] < 0 ? "-" : "", Math.abs(gridValues[i] / 100), Math.abs(gridValues[i] % 100)), left, y, tp);
						break;
					case THOUSANDTHS:
						c.drawText(String.format("%s%d.%03d%%", gridValues[i] < 0 ? "-" : "", Math.abs(gridValues[i] / 1000), Math.abs(gridValues[i] % 1000)), left, y, tp);
						break;
					}
				}
			}
		}
		else {
			// There is no baseY without values, so the same fixed top and bottom as drawGrid are
			// used.
			int top = (int)(c.getHeight() * 0.025f), bottom = (int)(c.getHeight() * 0.85f); 
			// Draw two lines, the bottom and a line indicating 10% for the top which corresponds to the height of the rectangle
			prim.setStrokeWidth(2);
			c.drawLine(right, bottom, c.getWidth(), bottom, prim);
			prim.setStrokeWidth(1);
			c.drawLine(right, top, c.getWidth(), top, prim);
			
			c.drawText("0.0%", left, bottom, tp);
			// Offset by textSize so the top label lies below its line instead of being clipped.
			c.drawText("10.0%", left, top + textSize, tp);
		}
	}
	
	/**
	 * Finds the value range to plot, with zero always included, and rounds half of each extreme up
	 * to one leading digit. For max 370: a = 185, scaled down to 1.85, rounded up to 2, scaled
	 * back to 200. That gives grid lines at 200 and 400.
	 */
	private void computeScale(int top, int bottom)
	{
		if(values != null) {
			short min = 0, max = 0;
			// Find minimum and maximum values (with a 0 minimum)
			for(int i = 0; i < values.length; i++)
			{
				if(values[i] < min)
					min = values[i];
				else if(values[i] > max)
					max = values[i];
			}
			
			// Without this, an all-zero series gives a zero range, and scaleFactor would divide by
			// zero.
			if(max == 0 && min == 0) {
				max = 100;
				min = 0;
			}
			
			// For the upper limit, round up to the next leading decimal
			float a = max / 2.0f; // NOTE: max is %
			int adjustments = 0;
			while(((int)a / 10) > 0) {
				++adjustments;
				a = a / 10;
			}
			short topStep = (short)a, axisBottom;
			if(a - topStep > 0)
				topStep++;
			
			for(int i = 0; i < adjustments; i++)
				topStep *= 10;
			
			a = -min / 2.0f; // NOTE: min is %
			adjustments = 0;
			while(((int)a / 10) > 0) {
				++adjustments;
				a = a / 10;
			}
			axisBottom = (short)a;
			if(a - axisBottom > 0)
				axisBottom++;
			
			for(int i = 0; i < adjustments; i++)
				axisBottom *= 10;
			
			axisBottom = (short)-axisBottom;
			
			
			// Store in gridValues in pairs of two or three values, depending on the max and min
			if(axisBottom == 0) {
				gridValues = new short[2];
				gridValues[0] = topStep;
				gridValues[1] = (short)(2 * topStep);
				
				a = gridValues[1];
			}
			else if(topStep == 0) {
				gridValues = new short[2];
				gridValues[0] = axisBottom;
				gridValues[1] = (short)(2 * axisBottom);
				
				a = 0;
				axisBottom = gridValues[1];
			}
			else {
				if(topStep > Math.abs(axisBottom)) {
					// Set bottom to -top if that still covers the minimum
					if((topStep * -1) <= min) {
						gridValues = new short[3];
						gridValues[0] = topStep;
						gridValues[1] = (short)(2 * topStep);
						gridValues[2] = (short)-topStep;
						a = gridValues[1];
						axisBottom = gridValues[2];
					}
					else {
						gridValues = new short[2];
						gridValues[0] = (short)(2 * topStep);
						gridValues[1] = (short)(-2 * topStep);
						a = gridValues[0];
						axisBottom = gridValues[1];
					}
				}
				else {
					// Mirror of the case above for a dominant negative side. Here a is the top of
					// the range and axisBottom the bottom.
					if((axisBottom * -1) > max) {
						gridValues = new short[3];
						gridValues[0] = axisBottom;
						gridValues[1] = (short)(2 * axisBottom);
						gridValues[2] = (short)-axisBottom;

						a = gridValues[2];
						axisBottom = gridValues[1];
					}
					else {
						gridValues = new short[2];
						gridValues[0] = (short)(-2 * axisBottom);
						gridValues[1] = (short)(2 * axisBottom);
						a = gridValues[0];
						axisBottom = gridValues[1];
					}
				}
			}
			
			
			// Compute scale based on the top value (a) and axisBottom
			scaleFactor = (bottom - top) / (a - axisBottom);
			baseY = (int)(a * scaleFactor) + top;
		}
	}
	
	private void rebuildBitmaps()
	{
		// Delete old bitmap
		if(axisBitmap != null) {
			axisBitmap.recycle();
			axisBitmap = null;
		}
		if(chartBitmap != null){
			chartBitmap.recycle();
			chartBitmap = null;
		}
		
		
		// Axis bitmap width equals .5x element height
		axisWidth = (int)(getContentHeight() * 0.5f);
		
		// Width needed to fit all bars
		int chartWidth = computeBarSizes();

		// Expand chartwidth beyond bounds if there is not enough space
		chartWidth = (chartWidth < (getContentWidth() - axisWidth)? getContentWidth() - axisWidth : chartWidth);
		
		// Bitmap.createBitmap rejects zero sizes, so both bitmaps stay null until the widget has a
		// size.
		if(axisWidth > 0 && chartWidth > 0 && getContentHeight() > 0) {
			// Allocate memory for new ones
			axisBitmap = Bitmap.createBitmap(axisWidth, getContentHeight(), Config.ARGB_8888);
			chartBitmap = Bitmap.createBitmap(chartWidth, getContentHeight(), Config.ARGB_8888);
			
			// Starts scrolled fully right, so the last bars are visible first.
			scrollOffset = chartBitmap.getWidth() - (getContentWidth() - axisWidth);
		}
		else {
			axisBitmap = null;
			chartBitmap = null;
			scrollOffset = 0;
		}
	}
	
	private int computeBarSizes()
	{
		// Bars are 4% and gaps 2% of the width, with at least 5 px each. At 800 px wide, 40 values
		// need 40 * (32 + 16) = 1920 px.
		barWidth = (int)(getContentWidth() * 0.04f);
		if(barWidth < 5)
			barWidth = 5;
		
		// Determine bar gap
		barGap = (int)(getContentWidth() * 0.02f);
		if(barGap < 5)
			barGap = 5;

		return values != null? barWidth * values.length + barGap * values.length : 0;
	}
	

	public void redraw()
	{
		rebuildBitmaps();
		GradientDrawable g = new GradientDrawable(Orientation.TOP_BOTTOM, gradientColors);
		g.setDither(true);
		
		Canvas c;
		if(chartBitmap != null) {
			c = new Canvas(chartBitmap);
			g.setBounds(0, 0, c.getWidth(), c.getHeight());
			g.draw(c);
			// drawGrid must come before drawLabels because it computes textSize, baseY and
			// gridValues.
			drawGrid(c);
		}

		if(axisBitmap != null) {
			c = new Canvas(axisBitmap);
			g.setBounds(0, 0, c.getWidth(), c.getHeight());
			g.draw(c);
			drawLabels(c);
		}
	}
	
	@Override
	public void setBounds(int left, int top, int right, int bottom)
	{
		int oldWidth = getContentWidth(), oldHeight = getContentHeight();
		super.setBounds(left, top, right, bottom);
		
		if(oldWidth == getContentWidth() && oldHeight == getContentHeight())
			return;

		redraw();
	}
	
	@Override
	public void draw(Canvas c)
	{
		c.save();
		c.clipRect(getBounds());
		
		// Blit chart bitmap
		srcRect.set(0, 0, getContentWidth() - axisWidth, chartBitmap.getHeight());
		srcRect.offset(scrollOffset, 0);
		dstRect.set(getBounds());
		dstRect.left += axisWidth; // Skip axis bitmap as that will be blit with a different offset and no clipping
		c.drawBitmap(chartBitmap, srcRect, dstRect, null);
		
		c.drawBitmap(axisBitmap, getLeft(), getTop(), null);
		
		c.restore();
	}
	
	/**
	 * Sets the chart values to draw.<br>
	 * <br>
	 * Values are expressed in the units of the current scale mode (tenths of a percent by default).
	 * If compound mode is enabled, each value is treated as a change per period and compounded over four periods.
	 * 
	 * @param values The array of price changes in the units of the current scale mode
	 */
	public void setValues(short [] values)
	{
		if(values == null)
			this.values = null;
		else {
			float multiplier = 100.0f;
			if(scale == ScaleMode.TENTHS)
				multiplier = 1000.0f;
			else if(scale == ScaleMode.HUNDREDTHS)
				multiplier = 10000.0f;
			else if(scale == ScaleMode.THOUSANDTHS)
				multiplier = 100000.0f;
			
			this.values = new short[values.length];
			for(int i = 0; i < values.length; i++) {
				if(compound) {
					float a = (((float)Math.pow(1.0f + values[i] / multiplier, 4) - 1) * multiplier);
					// Rounds half away from zero before the cast truncates.
					if(a < 0)
						this.values[i] = (short)(a - 0.5f);
					else
						this.values[i] = (short)(a + 0.5f);
				}
				else
					this.values[i] = values[i];
			}
		}
	}

	@Override
	public boolean hitTest(int x, int y)
	{
		// Completely contained in this element
		if(getBounds().contains(x, y)) {
			// Recorded so the first move measures its delta from the touch-down point.
			lastTouchX = x;
			return true;
		}
		else
			return false;
	}
	
	@Override
	public void release()
	{
		if(axisBitmap != null) {
			axisBitmap.recycle();
			axisBitmap = null;
		}
		if(chartBitmap != null) {
			chartBitmap.recycle();
			chartBitmap = null;
		}
		
		typeface = null;
		
		values = null;
		gridValues = null;
		
		super.release();
	}

	@Override
	public void onTouchMove(int x, int y)
	{
		// Dragging left increases the offset, which shows later bars. The offset is clamped to
		// 0..(chart width - visible width).
		scrollOffset = lastTouchX - x + scrollOffset;
		
		int maxOffset = chartBitmap != null? chartBitmap.getWidth() - (getContentWidth() - axisWidth) : 0;
		if(scrollOffset < 0)
			scrollOffset = 0;
		else if(scrollOffset > maxOffset)
			scrollOffset = maxOffset;
		
		lastTouchX = x;
		// Request a redraw at the new scroll position
		invalidate();
	}

	@Override
	public Object onTouchUp(int x, int y) {
		return null;
	}
}
