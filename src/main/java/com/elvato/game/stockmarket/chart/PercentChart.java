/*
 * Draws a horizontally scrollable line chart of percentage values as a widget, with a fixed label
 * strip on its left. render sizes two off-screen bitmaps, paints the plot (grid lines, a solid
 * primary series, then a dashed secondary series continuing after it) into one and the percent
 * labels into the other. draw then copies a window of the plot bitmap, starting at scrollOffset,
 * beside the axis bitmap, and hitTest plus onTouchMove drag that window. The plot must be painted
 * before the axis because drawContent computes the baseline, scale, grid levels and label size
 * that drawAxisLabels reuses.
 */
package com.elvato.game.stockmarket.chart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;

import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

public class PercentChart extends Widget {

	private static final int[] gradientColors = { 0xffefefef, 0xffb3b3b3 };
	/**
	 * Values are in implied decimal units chosen by scaleMode, e.g. 25 under TENTHS is labelled
	 * 2.5%.
	 */
	private short [] primaryData;
	private short [] secondaryData;
	/**
	 * Grid line levels in the same units as the data; the zero line is drawn separately from the
	 * baseline and is not stored here.
	 */
	private short [] gridValues;
	/**
	 * Share of the content width given to the left axis strip; setAxisFraction only accepts values
	 * strictly between 0 and 1.
	 */
	private float axisFraction = 0.075f;
	private Bitmap axisBitmap = null;
	private Bitmap plotBitmap = null;
	private int axisWidth = 0;
	/**
	 * Y pixel of the zero level in the plot and axis bitmaps, set by computeGridValues.
	 */
	private int baseline;
	private float pixelsPerUnit;
	private int labelTextSize = 10;
	private int labelBaseline = 0;
	private Typeface typeface;
	/**
	 * Pixel x in plotBitmap where the visible window starts; kept between 0 and the bitmap width
	 * minus the visible plot width.
	 */
	private int scrollOffset;
	private Rect sourceRect;
	private Rect destRect;
	/**
	 * Last touch x, seeded by hitTest so onTouchMove can turn each move into a delta.
	 */
	private int touchX;
	private ScaleMode scaleMode;
	private int columnWidth;
	private int columnGap;
	
	public PercentChart(ElementView owner, Widget parent) {
		super(owner, parent);
		typeface = Typeface.createFromAsset(owner.getContext().getAssets(), "OpenSans-Semibold.ttf");
		scrollOffset = 0;
		sourceRect = new Rect(0, 0, 0, 0);
		destRect = new Rect(0, 0, 0, 0);
		touchX = 0;
		scaleMode = ScaleMode.TENTHS;
	}
	
	/**
	 * Plots point index of the primary series at column left, joins it to the previous point, and
	 * on every fourth index writes a label of 1985 plus index / 4 below the plot (index 8 prints
	 * 1987).
	 */
	private void drawPrimaryPoint(int index, int left, Canvas canvas) {
		int quarters = 1985 + (index / 4);
		boolean newYear = ((index % 4) == 0);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2.0f);
		paint.setColor(0xffc00000);
		int xPos = (columnWidth / 2) + left;
		int yPos = baseline - (int)(primaryData[index] * pixelsPerUnit);
		canvas.drawCircle(xPos, yPos, columnWidth / 8, paint);
		if (index > 0) {
			// The previous point's centre is exactly one column plus one gap to the left, matching
			// the stride used in drawContent.
			canvas.drawLine(xPos - (columnWidth + columnGap), baseline - (int)(primaryData[index - 1] * pixelsPerUnit), xPos, yPos, paint);
		}
		if (newYear) {
			paint.setColor(0xff000000);
			paint.setTextSize(labelTextSize);
			paint.setAntiAlias(true);
			paint.setTypeface(typeface);
			canvas.drawText(new StringBuilder().append(quarters).toString(), left, labelBaseline, paint);
		}
	}
	
	
	/**
	 * Same as drawPrimaryPoint but dashed and lighter; indices continue after the primary series,
	 * so label positions and values use primaryData.length + index.
	 */
	private void drawSecondaryPoint(int index, int left, Canvas canvas) {
		int quarters = 1985 + ((primaryData.length + index) / 4);
		boolean newYear = (((primaryData.length + index) % 4) == 0);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		DashPathEffect dash = new DashPathEffect(new float[] { 10.0f, 10.0f }, 0.0f);
		paint.setPathEffect(dash);
		paint.setColor(0xffff3030);
		paint.setStrokeWidth(2.0f);
		int xPos = (columnWidth / 2) + left;
		int yPos = baseline - (int)(secondaryData[index] * pixelsPerUnit);
		canvas.drawCircle(xPos, yPos, columnWidth / 8, paint);
		if (index > 0) {
			canvas.drawLine(xPos - (columnWidth + columnGap), baseline - (int)(secondaryData[index - 1] * pixelsPerUnit), xPos, yPos, paint);
		}
		else {
			// The first secondary point links back to the last primary point so both series read
			// as one line.
			canvas.drawLine(xPos - (columnWidth + columnGap), baseline - (int)(primaryData[primaryData.length - 1] * pixelsPerUnit), xPos, yPos, paint);
		}
		if (newYear) {
			paint.setColor(0xff000000);
			paint.setTextSize(labelTextSize);
			paint.setAntiAlias(true);
			paint.setTypeface(typeface);
			paint.setPathEffect(null);
			canvas.drawText(new StringBuilder().append(quarters).toString(), left, labelBaseline, paint);
		}
	}
	
	/**
	 * Lays out the vertical bands (top 2.5%, plot bottom at 85%, labels below) and draws the grid
	 * and both series, or just two reference lines when there is no data.
	 */
	private void drawContent(Canvas canvas) {
		int top = (int)(canvas.getHeight() * 0.025f);
		int bottom = (int)(canvas.getHeight() * 0.85f);
		labelTextSize = (int)(canvas.getHeight() * 0.08f);
		// Centres the label in the band under the plot, using three quarters of the text size as
		// its ascent; for height 200: bottom 170, size 16, baseline 170 + 7 + 12 = 189.
		labelBaseline = bottom + ((canvas.getHeight() - bottom - labelTextSize) / 2) + (3 * labelTextSize / 4);
		computeGridValues(top, bottom);
		Paint paint = new Paint();
		paint.setColor(0xff707070);
		if (primaryData != null) {
			paint.setStrokeWidth(2.0f);
			canvas.drawLine(0, baseline, canvas.getWidth(), baseline, paint);
			paint.setStrokeWidth(1.0f);
			int yLoc = 0;
			if (gridValues != null) {
				for (int i=0; i < gridValues.length; i++) {
					yLoc = baseline - (int)(gridValues[i] * pixelsPerUnit);
					canvas.drawLine(0, yLoc, canvas.getWidth(), yLoc, paint);
				}
			}
					
			
			int xLoc = 0;
			// Each point advances the same xLoc by column plus gap, so the secondary loop starts
			// right where the primary one ended.
			for (int i=0; i < primaryData.length; i++) {
				drawPrimaryPoint(i, xLoc, canvas);
				xLoc += (columnWidth + columnGap);
			}
			
			if (secondaryData != null) {
				for (int i=0; i < secondaryData.length; i++) {
					drawSecondaryPoint(i, xLoc, canvas);
					xLoc += (columnWidth + columnGap);
				}
			}
		}
		else {
			paint.setStrokeWidth(2.0f);
			canvas.drawLine(0, bottom, canvas.getWidth(), bottom, paint);
			paint.setStrokeWidth(1.0f);
			canvas.drawLine(0, top, canvas.getWidth(), top, paint);
		}
	}
	
	/**
	 * Draws the axis strip: right-aligned labels at 75% of its width and short tick lines from 85%
	 * to the edge, at the same heights as the plot's grid.
	 */
	private void drawAxisLabels(Canvas canvas) {
		float leftShift = canvas.getWidth() * 0.75f;
		float width = canvas.getWidth() * 0.85f;
		Paint textPaint = new Paint();
		textPaint.setColor(0xff000000);
		textPaint.setTextSize(labelTextSize);
		textPaint.setTextAlign(Paint.Align.RIGHT);
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(typeface);
		
		Paint paint = new Paint();
		paint.setColor(0xff707070);
		
		if (primaryData != null) {
			int yLoc = baseline;
			paint.setStrokeWidth(2.0f);
			canvas.drawLine(width, yLoc, canvas.getWidth(), yLoc, paint);
			paint.setStrokeWidth(1.0f);
			// A label whose top would fall above the bitmap is pushed down by roughly its ascent
			// so it stays visible.
			if ((yLoc - labelTextSize) <= 0) {
				yLoc += (3 * labelTextSize/ 4);
			}
			switch (scaleMode) {
			case NO_SCALE:
				canvas.drawText("0%", leftShift, yLoc, textPaint);
				break;
			case TENTHS:
				canvas.drawText("0.0%", leftShift, yLoc, textPaint);
				break;
			case HUNDREDTHS:
				canvas.drawText("0.0%", leftShift, yLoc, textPaint);
				break;
			case THOUSANDTHS:
				canvas.drawText("0.0%", leftShift, yLoc, textPaint);
				break;
			}
			if (gridValues != null) {
				for (int i=0; i < gridValues.length; i++) {
					yLoc = baseline - (int)(gridValues[i] * pixelsPerUnit);
					canvas.drawLine(width, yLoc, canvas.getWidth(), yLoc, paint);
					if ((yLoc - labelTextSize) <= 0) {
						yLoc += (3 * labelTextSize/ 4);
					}
					switch (scaleMode) {
					case NO_SCALE:
						canvas.drawText(String.format("%d%%", gridValues[i]), leftShift, yLoc, textPaint);
						break;
					case TENTHS:
						if (gridValues[i] >= 0) {
							canvas.drawText(String.format("%d.%01d%%", (gridValues[i] / 10), (gridValues[i] % 10)), leftShift, yLoc, textPaint);
						}
						else {
							// Java division and remainder truncate toward zero, so both parts of a
							// negative value are made positive and the sign is written by hand; -5
							// gives -0 and -5, printed as -0.5% rather than 0.5%.
							canvas.drawText(String.format("-%d.%01d%%", Math.abs((gridValues[i] / 10)), Math.abs((gridValues[i] % 10))), leftShift, yLoc, textPaint);
						}
						break;
					case HUNDREDTHS:
						if (gridValues[i] >= 0) {
							canvas.drawText(String.format("%d.%02d%%", (gridValues[i] / 100), (gridValues[i] % 100)), leftShift, yLoc, textPaint);
						}
						else {
							canvas.drawText(String.format("-%d.%02d%%", Math.abs((gridValues[i] / 100)), Math.abs((gridValues[i] % 100))), leftShift, yLoc, textPaint);
						}
						break;
					case THOUSANDTHS:
						if (gridValues[i] >= 0) {
							canvas.drawText(String.format("%d.%03d%%", (gridValues[i] / 1000), (gridValues[i] % 1000)), leftShift, yLoc, textPaint);
						}
						else {
							canvas.drawText(String.format("-%d.%03d%%", Math.abs((gridValues[i] / 1000)), Math.abs((gridValues[i] % 1000))), leftShift, yLoc, textPaint);
						}
						break;
					}
				}
			}
		}
		else {
			int top = (int)(canvas.getHeight() * 0.025f);
			int bottom = (int)(canvas.getHeight() * 0.85f);
			paint.setStrokeWidth(2.0f);
			canvas.drawLine(width, bottom, canvas.getWidth(), bottom, paint);
			paint.setStrokeWidth(1.0f);
			canvas.drawLine(width, top, canvas.getWidth(), top, paint);
			canvas.drawText("0.0%", leftShift, bottom, textPaint);
			canvas.drawText("10.0%", leftShift, top + labelTextSize, textPaint);
		}
	}
	
	// Rounds the data range out to grid lines and sets the vertical scale and baseline.
	private void computeGridValues(int top, int bottom) {
		short upperLimit = 0;
		short lowerLimit = 0;
		
		if (primaryData != null) {
			short localMin = 0;
			short localMax = 0;
			for (int i=0; i < primaryData.length; i++) {
				if (primaryData[i] < localMin) {
					localMin = primaryData[i];
				}
				else if (primaryData[i] > localMax) {
					localMax = primaryData[i];
				}
			}
			if (secondaryData != null) {
				for (int i=0; i < secondaryData.length; i++) {
					if (secondaryData[i] < localMin) {
						localMin = secondaryData[i];
					}
					else if (secondaryData[i] > localMax) {
						localMax = secondaryData[i];
					}
				}
			}
			
			// All-zero data would give a zero range and a division by zero below, so a default
			// range of 0 to 100 is used.
			if ((localMax == 0) && (localMin == 0)) {
				localMax = 100;
				localMin = 0;
			}
						
			float tempVal = localMax / 2.0f;
			int divisions = 0;
			
			// Counts powers of ten above the leading digit of half the extreme, so each level is
			// one significant digit rounded up.
			while ((int)tempVal / 10 > 0) {
				divisions++;
				tempVal /= 10.0f;
			}
			short upperLevel = (short)tempVal;
			if ((tempVal - upperLevel) > 0) upperLevel++;
			for (int i=0; i < divisions; i++) upperLevel *= 10;
			tempVal = -localMin / 2.0f;
			divisions = 0;
			while ((int)tempVal / 10 > 0) {
				divisions++;
				tempVal /= 10.0f;
			}
			short lowerLevel = (short)tempVal;
			if ((tempVal - lowerLevel) > 0) lowerLevel++;
			for (int i=0; i < divisions; i++) lowerLevel *= 10;
			lowerLevel *= -1;
			
			// With no negatives the grid spans 0 to twice upperLevel, so the baseline lies on the
			// bottom edge.
			if (lowerLevel == 0) {
				gridValues = new short[2];
				gridValues[0] = upperLevel;
				gridValues[1] = (short)(2 * upperLevel);
				upperLimit = gridValues[1];
			}
			else if (upperLevel == 0) {
				gridValues = new short[2];
				gridValues[0] = lowerLevel;
				gridValues[1] = (short)(2 * lowerLevel);
				lowerLimit = gridValues[1];
			}
			else if (upperLevel > Math.abs(lowerLevel)) {						
				// If mirroring upperLevel below zero still covers the minimum, one negative line
				// at -upperLevel is enough; otherwise the range becomes symmetric at plus and
				// minus twice upperLevel.
				if ((upperLevel * -1) <= localMin) {							
					gridValues = new short[3];
					gridValues[0] = upperLevel;
					gridValues[1] = (short)(2 * upperLevel);
					gridValues[2] = (short)(-1 * upperLevel);
					upperLimit = gridValues[1];
					lowerLimit = gridValues[2];
				}
				else {							
					gridValues = new short[2];
					gridValues[0] = (short)(2 * upperLevel);
					gridValues[1] = (short)(-2 * upperLevel);
					upperLimit = gridValues[0];
					lowerLimit = gridValues[1];
				}
			}
			else {
				if (lowerLevel * -1 > localMax) {
					gridValues = new short[3];
					gridValues[0] = lowerLevel;
					gridValues[1] = (short)(2 * lowerLevel);
					gridValues[2] = (short)(-1 * lowerLevel);
					upperLimit = gridValues[2];
					lowerLimit = gridValues[1];
				}
				else {
					gridValues = new short[2];
					gridValues[0] = (short)(-2 * lowerLevel);
					gridValues[1] = (short)(2 * lowerLevel);
					upperLimit = gridValues[0];
					lowerLimit = gridValues[1];
				}
			}
			pixelsPerUnit = (bottom - top) / (float)(upperLimit - lowerLimit);
			baseline = top + (int)(upperLimit * pixelsPerUnit);
		}
	}
		
	/**
	 * Frees the old bitmaps and allocates new ones sized to the current bounds and data length, or
	 * leaves both null when any dimension is zero.
	 */
	private void rebuildBitmaps() {
		if (axisBitmap != null) {
			axisBitmap.recycle();
			axisBitmap = null;
		}
		if (plotBitmap != null) {
			plotBitmap.recycle();
			plotBitmap = null;
		}
		
		axisWidth = (int)(getContentWidth() * axisFraction);
		int plotWidth = computeColumnSizes();
		// Short series still get a plot bitmap at least as wide as the visible area, so the window
		// never reads past its edge.
		if (plotWidth < (getContentWidth() - axisWidth)) plotWidth = getContentWidth() - axisWidth;
		
		if (axisWidth > 0 && plotWidth > 0 && getContentHeight() > 0) {
			axisBitmap = Bitmap.createBitmap(axisWidth, getContentHeight(), Bitmap.Config.ARGB_8888);
			plotBitmap = Bitmap.createBitmap(plotWidth, getContentHeight(), Bitmap.Config.ARGB_8888);
			// Starts scrolled fully right, so the last points are visible first.
			scrollOffset = plotBitmap.getWidth() - (getContentWidth() - axisWidth);
		}
		else {
			axisBitmap = null;
			plotBitmap = null;
			scrollOffset = 0;
		}
	}
	
	/**
	 * Sets column and gap to 4% and 2% of the content width, each at least 5 px, and returns the
	 * total width of all points; at width 500 that is 30 px per point.
	 */
	private int computeColumnSizes() {
		columnWidth = (int)(getContentWidth() * 0.04f);
		if (columnWidth < 5) columnWidth = 5;
		columnGap = (int)(getContentWidth() * 0.02f);
		if (columnGap < 5) columnGap = 5;
		int width = 0;
		if (primaryData != null) {
			width = columnWidth * primaryData.length + columnGap * primaryData.length;
			if (secondaryData != null) {
				width += columnWidth * secondaryData.length + columnGap * secondaryData.length;
			}
		}				
		return width;
	}
	
	/**
	 * Rebuilds and repaints both bitmaps; data passed to setData only appears after this runs.
	 */
	public void render() {
		rebuildBitmaps();
		GradientDrawable back = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
		back.setDither(true);
		if (plotBitmap != null) {
			Canvas canvas = new Canvas(plotBitmap);
			back.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			back.draw(canvas);
			drawContent(canvas);
		}
		if (axisBitmap != null) {			
			Canvas canvas = new Canvas(axisBitmap);
			back.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			back.draw(canvas);		
			drawAxisLabels(canvas);
		}
	}
	
	public void setAxisFraction(float fraction) {
		if ((fraction > 0) && (fraction < 1.0f)) {
			axisFraction = fraction;
		}
	}	

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		int oldWidth = getContentWidth();
		int oldHeight = getContentHeight();
		super.setBounds(left, top, right, bottom);		
		
		// Re-renders when either the width or the height differs from before.
		if ((oldWidth != getContentWidth()) || (oldHeight != getContentHeight())) {
			render();
		}
	}
		
	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		canvas.clipRect(getBounds());
		sourceRect.set(0, 0, getContentWidth() - axisWidth, plotBitmap.getHeight());
		sourceRect.offset(scrollOffset, 0);
		destRect.set(getBounds());
		destRect.left += axisWidth;
		canvas.drawBitmap(plotBitmap, sourceRect, destRect, null);
		canvas.drawBitmap(axisBitmap, getLeft(), getTop(), null);
		canvas.restore();
	}

	@Override
	public Object onTouchUp(int x, int y) {
		return null;
	}
	
	public void setScaleMode(ScaleMode mode) {
		if (mode != null) {
			scaleMode = mode;
		}
	}

	public void setData(short[] primaryData, short[] secondaryData) {
		this.primaryData = primaryData;
		this.secondaryData = secondaryData;
	}
	
	@Override
	public boolean hitTest(int x, int y) {
		if (getBounds().contains(x, y)) {
			touchX = x;
			return true;
		}
		else {
			return false;
		}
	}
	
	@Override
	public void release() {
		if (axisBitmap != null) {
			axisBitmap.recycle();
			axisBitmap = null;
		}
		if (plotBitmap != null) {
			plotBitmap.recycle();
			plotBitmap = null;
		}
		typeface = null;
		primaryData = null;
		gridValues = null;
		super.release();
	}
	
	@Override
	public void onTouchMove(int x, int y) {
		// Dragging left (x decreasing) raises the offset and reveals later points; the result is
		// clamped to the scrollable range.
		scrollOffset = (touchX - x) + scrollOffset;
		int maxOffset = 0;
		if (plotBitmap != null) {
			maxOffset = plotBitmap.getWidth() - (getContentWidth() - axisWidth);
		}
		if (scrollOffset < 0) scrollOffset = 0;
		else if (scrollOffset > maxOffset) scrollOffset = maxOffset;
		touchX = x;
		invalidate();
	}

}
