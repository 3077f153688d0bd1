package com.elvato.game.stockmarket.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;

import com.elvato.game.stockmarket.layout.BitmapElement;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.layout.WrappedText;
import com.elvato.game.stockmarket.view.ElementView;

/*
 Class: NotificationItem
 Handles the visualization of a notification record
*/
public class NotificationItem extends BitmapElement {
	/**
	 * Default background until setBackgroundColors supplies another pair.
	 */
	private static final int[] gradientColors = {0xff000000, 0xffffffff};
	
	private WrappedText label;
	private int[] backgroundColors;
	
	/*
	 Initializes the internal attributes
	*/
	public NotificationItem(ElementView host, Widget parent) {
		super(host, parent);
		
		label = new WrappedText(host, this, true);
		label.setColor(0xffefefef);
		backgroundColors = gradientColors;
	}

	/**
	 * Calls the base setBounds directly, so the item adopts the label's bounds without laying the
	 * label out again.
	 */
	private void layoutBase(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
	}
			
	/*
	 Set the label text size 
	*/
	public void setTextSize(int value) {
		label.setTextSize(value);
		
		// The label may change size, so the item's bounds are resynced to it after every label
		// change.
		layoutBase(label.getLeft(), label.getTop(), label.getRight(), label.getBottom());
	}
	
	@Override
	/*
	 Set the label bound in the item 
	*/
	public void setBounds(int left, int top, int right, int bottom) {
		// The label is laid out first. The item then takes the label's resulting bounds, which may
		// differ from the requested ones.
		label.setBounds(left, top, right, bottom);
		
		super.setBounds(label.getLeft(), label.getTop(), label.getRight(), label.getBottom());
	}
	
	@Override
	/*
	 Draw the notification item
	*/
	public void draw(Canvas canvas) {
		// Clips to the item bounds so label text outside them is not drawn. Must stay paired with
		// restore.
		canvas.save();
		
		canvas.clipRect(getBounds());
		// Background first so the label is drawn on top.
		super.draw(canvas);
		label.draw(canvas);
		
		canvas.restore();
	}
	
	/*
	 Change the label align on the item
	*/
	public void setAlign(Paint.Align align) {
		label.setAlign(align);
		
		layoutBase(label.getLeft(), label.getTop(), label.getRight(), label.getBottom());
	}
	
	/*
	 Change the label text for the item
	*/
	public void setText(String text) {
		label.setText(text);
		
		layoutBase(label.getLeft(), label.getTop(), label.getRight(), label.getBottom());
	}
	
	/*
	 Set the type face for the item
	*/
	public void setTypeface(Typeface typeface) {
		label.setTypeface(typeface);
		
		layoutBase(label.getLeft(), label.getTop(), label.getRight(), label.getBottom());
	}
	
	/*
	 Change the background colors for the item
	*/
	public void setBackgroundColors(int[] colors) {
		// Null keeps the current colours. The array is kept by reference, not copied.
		if (colors != null) {
			backgroundColors = colors;
		}
	}
	
	@Override
	/*
	 Release all resources loaded for the list items
	*/
	public void release() {
		label.release();
		super.release();
	}
	
	@Override
	/*
	 Draw the notifications contents for the list items
	*/
	public void drawContent(Canvas canvas) {
		GradientDrawable gradient = new GradientDrawable(
			GradientDrawable.Orientation.LEFT_RIGHT, backgroundColors);
		gradient.setDither(true);
		gradient.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		gradient.draw(canvas);
		
		Paint paint = new Paint();
		paint.setColor(0xff000000);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		// The minus one keeps the stroke inside the bitmap.
		canvas.drawRect(0, 0, canvas.getWidth() - 1, canvas.getHeight() - 1, paint);
	}
	
	/*
	 Set the default padding for the labels of the notifications items
	*/
	public void setPadding(int x, int y) {
		label.setPadding(x, y);
		
		layoutBase(label.getLeft(), label.getTop(), label.getRight(), label.getBottom());
	}
}
