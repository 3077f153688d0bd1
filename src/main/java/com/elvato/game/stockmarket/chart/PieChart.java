/*
 * Draws a pie chart of percentage slices into the element's cached bitmap, with a label outside
 * each wedge. setSlices keeps the slice array and builds one wrapping label per slice. setBounds
 * derives the radius, centre and label geometry from the smaller side. drawContent turns each
 * value into degrees clockwise from angle 0 and calls drawSlice, which paints the wedge and then
 * places and draws its label.
 */
package com.elvato.game.stockmarket.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.elvato.game.stockmarket.DeviceInfo;
import com.elvato.game.stockmarket.layout.BitmapElement;
import com.elvato.game.stockmarket.layout.EllipsizedLabel;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

public class PieChart extends BitmapElement {
	/**
	 * Indexed by DeviceInfo.largeScreen, which must be 0 or 1. Each factor is a diameter fraction
	 * of the smaller side, and the label factor is the larger one, so labels sit outside the
	 * wedges.
	 */
	private static final float[] pieRadiusFactors = {0.65f, 0.75f};
	private static final float[] labelRadiusFactors = {0.7f, 0.8f};
	private static final float[] labelSizeFactors = {0.07f, 0.06f};
	
	private Typeface typeface = null;
	private PieSlice[] slices;
	private EllipsizedLabel[] labels;
	private int radius = 60;
	private int centerX = 0;
	private int centerY = 0;
	private int labelHeight = 20;
	private int labelRadius = 70;
	private RectF arcBounds = new RectF(0, 0, 100, 100);

	public PieChart(ElementView host, Widget parent) 
	{
		super(host, parent);
		
		typeface = Typeface.createFromAsset(host.getContext().getAssets(), "OpenSans-Semibold.ttf");
		
		slices = null;
	}
	
	private void releaseLabels() {
		if (labels != null) {
			for (int i = 0; i < labels.length; i++) {
				if (labels[i] != null) {
					labels[i].release();
					labels[i] = null;
				}
			}
			
			labels = null;
		}
	}
	
	private void drawSlice(Canvas canvas, int baseAngle, int sweepAngle, int index, Paint paint) 
	{
		canvas.drawArc(arcBounds, baseAngle, sweepAngle, true, paint);
		
		if (labels != null && index >= 0 && index < labels.length) {
			// Folds the angle into 0..359: 300 + 120 gives 360, which becomes 0, and -30 becomes
			// 330.
			int midAngle = baseAngle + sweepAngle / 2;
			if (midAngle < 0) {
				midAngle = midAngle % 360;
				midAngle += 360;
			}
			else if (midAngle >= 360) {
				midAngle = midAngle % 360;
			}
			
			int x = centerX;
			int y = centerY;
			
			int radius = labelRadius;
			double radians = Math.toRadians(midAngle);
			// The y axis grows downward, so 90 degrees is below the centre.
			x += (int)((float)radius * Math.cos(radians));
			y += (int)((float)radius * Math.sin(radians));
			
			labels[index].setTextSize(labelHeight);
			
			// Near the bottom, the label is centred in a box whose half width is the anchor's
			// distance to the nearer side edge, which keeps it inside the chart. The box hangs
			// below the anchor; near the top (the next case) it sits above.
			if (midAngle > 80 && midAngle < 100) {
				labels[index].setAlign(Paint.Align.CENTER);
				int deltaX = 0;
				if (x > getContentWidth() - x) {
					deltaX = getContentWidth() - x;
				}
				else {
					deltaX = x;
				}
				
				labels[index].setBounds(x - deltaX, y, x + deltaX, y + labelHeight); 
			}
			else if (midAngle > 260 && midAngle < 280) {
				labels[index].setAlign(Paint.Align.CENTER);
				int deltaX = 0;
				if (x > getContentWidth() - x) {
					deltaX = getContentWidth() - x;
				}
				else {
					deltaX = x;
				}
				
				labels[index].setBounds(x - deltaX, y - labelHeight, x + deltaX, y);
			}
			else if (midAngle > 90 && midAngle < 270) {
				labels[index].setAlign(Paint.Align.RIGHT);
				labels[index].setBounds(0, y - labelHeight / 2, x, y - labelHeight / 2 + labelHeight);
			}
			else {
				labels[index].setAlign(Paint.Align.LEFT);
				labels[index].setBounds(x, y - labelHeight / 2, getContentWidth(), y - labelHeight / 2 + labelHeight);
			}
			
			labels[index].refreshBitmap();
			labels[index].draw(canvas);
		}
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) 
	{
		// Read before super.setBounds, so these hold the old size. For 200 x 300 on a small
		// screen: size 200, radius 65, label height 14, label radius 70, centre (100, 150).
		int deltaX = getBounds().width();
		int deltaY = getBounds().height();
		int boundsX = right - left;
		int boundsY = bottom - top;
		// Geometry is recomputed only when width or height differs from the current bounds.
		if (deltaX != boundsX || deltaY != boundsY) {
			int size;
			if (boundsX < boundsY) {
				size = boundsX;
			}
			else {
				size = boundsY;
			}
			
			radius = (int)(size * pieRadiusFactors[DeviceInfo.largeScreen])/ 2;
			centerX = (boundsX) / 2;
			centerY = (boundsY) / 2;
			labelHeight = (int)(size * labelSizeFactors[DeviceInfo.largeScreen]);
			labelRadius = (int)(size * labelRadiusFactors[DeviceInfo.largeScreen]) / 2;
			arcBounds.set(centerX - radius, centerY - radius, 
				 centerX + radius, centerY + radius);
		}
		
		super.setBounds(left, top, right, bottom);
	}

	public void setSlices(PieSlice[] value) {
		// Kept by reference. Each element must be non-null, since its label is read. A null array
		// only drops the labels.
		slices = value;

		releaseLabels();

		if (slices != null) {
			labels = new EllipsizedLabel[slices.length];
			for (int i = 0; i < labels.length; i++) {
				labels[i] = new EllipsizedLabel(getHost(), this);
				labels[i].setAutoSize(false);
				labels[i].setColor(0xffefefef);
				labels[i].setPadding(0, 0);
				labels[i].setText(slices[i].label);
				labels[i].setWrap(true);
				labels[i].setTypeface(typeface);
			}
		}
	}
	
	@Override
	public void release() 
	{
		// The slice array is shared with the caller, so its entries are cleared there too.
		arcBounds = null;
		typeface = null;
		
		if (slices != null) {
			for (int i = 0; i < slices.length; i++) {
				if (slices[i] != null) {
					slices[i].label = null;
					slices[i] = null;
				}
			}
			
			slices = null;
		}
		
		releaseLabels();
		
		super.release();
	}
	
	@Override
	public void drawContent(Canvas canvas)
	{
		// Clears to transparent so old wedges and labels do not remain.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		
		if (slices != null) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(0xffff0000);
			
			int sliceAngle = 0;
			int baseAngle = 0;
			for (int i = 0; i < slices.length; i++) {
				// Null entries are skipped and do not advance baseAngle.
				if (slices[i] != null) {
					// Values are percentages: 33 gives 118.8 + 0.5, truncated to 119. The last
					// index takes the rest of 360, so 33, 33 and 34 give 119, 119 and 122.
					sliceAngle = (int)(((float)slices[i].value / 100.f * 360.f) + 0.5f);

					if (i == slices.length - 1) {
						sliceAngle = 360 - baseAngle;
					}
					
					paint.setColor(slices[i].color);
					drawSlice(canvas, baseAngle, sliceAngle, i, paint);
					
					baseAngle += sliceAngle;
				}
			}
		}
	}	
}
