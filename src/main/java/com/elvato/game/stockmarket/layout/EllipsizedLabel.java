/*
 * Draws one line of text into the element's bitmap, either unchanged or, when wrap is set,
 * shortened with a trailing "..." so it fits the canvas width minus padding on both sides.
 * setBounds computes the text origin (x, y) from alignment, padding and text size. setAlign,
 * setPadding and setTextSize do not move the origin themselves; it is recomputed on the next
 * setBounds. drawContent clears the canvas and then picks drawPlain or drawFitted. With autosize
 * on, setBounds derives the text size and padding from the height.
 */
package com.elvato.game.stockmarket.layout;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PorterDuff;
import android.graphics.Typeface;

import com.elvato.game.stockmarket.view.ElementView;

public class EllipsizedLabel extends BitmapElement
{
	protected String text = "";
	protected Typeface typeface = Typeface.DEFAULT;
	protected int textSize = 20;
	protected int color = Color.WHITE;
	protected Align align = Align.LEFT;
	protected int x = 0;
	protected int y = 0;
	protected int paddingX = 5;
	protected int paddingY = 5;
	
	private boolean autoSize = false;
	private boolean wrap = false;
	
	public EllipsizedLabel(ElementView host, Widget parent)
	{
		super(host, parent);
	}

	public String getText()
	{
		return text;
	}

	public void setTextSize(int size)
	{
		if(size > 0)
			textSize = size;
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom)
	{
		super.setBounds(left, top, right, bottom);

		if(autoSize)
		{
			// Autosize example: a 50 px tall label gets textSize 40 and padding 5 on both axes.
			textSize = (int)(0.8f * getHeight());
			paddingX = paddingY = (int)(0.1f * getHeight());
		}

		// x is the anchor that the Paint alignment measures from: left edge plus padding, the
		// centre, or right edge minus padding.
		if(align == Align.LEFT)
			x = paddingX;

		else if(align == Align.CENTER)
			x = getWidth() / 2;

		else
			x = getWidth() - paddingX;

		// Align text vertically
		y = paddingY + textSize * 3 / 4;
	}

	public void setAlign(Align align)
	{
		if(align != null)
			this.align = align;
	}

	public void setTypeface(Typeface typeface)
	{
		if(typeface != null)
			this.typeface = typeface;
	}

	/**
	 * Switches between the default bold and the default plain face; a later setTypeface wins.
	 */
	public void setBold(boolean bold)
	{
		typeface = bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
	}

	public void setText(String text)
	{
		if(text != null)
			this.text = text;
	}

	public void setWrap(boolean wrap)
	{
		this.wrap = wrap;
	}

	@Override
	public void release()
	{
		// Once text is null, a later drawContent only clears the bitmap.
		text = null;
		typeface = null;
		align = null;
		
		super.release();
	}

	public void setColor(int color)
	{
		this.color = color;
	}

	@Override
	public void drawContent(Canvas canvas)
	{
		// The whole bitmap is cleared to transparent first so text from the previous draw does not
		// show through.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		if(text == null)
			return;

		if(wrap)
			drawFitted(canvas);

		else
			drawPlain(canvas);
	}

	public void setAutoSize(boolean autoSize)
	{
		this.autoSize = autoSize;
		
		// Autosize and wrap exclude each other here, but a later setWrap(true) can set wrap again.
		if(this.autoSize == true)
			wrap = false;
	}

	public Typeface getTypeface()
	{
		return typeface;
	}

	public void setPadding(int x, int y)
	{
		if(x >= 0)
			paddingX = x;
		
		if(y >= 0)
			paddingY = y;
	}

	public int getTextSize()
	{
		return textSize;
	}

	/**
	 * Overrides the origin computed by setBounds until the next setBounds call.
	 */
	public void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	/**
	 * Bisects over a prefix end index. Each step measures text[0..i] plus the ellipsis against the
	 * padded canvas width and recurses into one half. With start 0 and end 10, i is 5, so the
	 * first six characters are measured. Once end is one past start, the first end characters are
	 * drawn followed by "...".
	 */
	private void drawEllipsized(int start, int end, float ellipsisWidth, Paint paint, Canvas canvas)
	{
		if(end == start + 1)
		{
			String content;
			// An end of 0 leaves no prefix, so only the ellipsis is drawn.
			if(end > 0)
				content = text.substring(0, end) + "...";

			else
				content = "...";

			canvas.drawText(content, x, y, paint);

		}
		else
		{
			// Binary search for ellipsis point
			int i = start + (int)((float)(end - start) / 2f + 0.5f);

			// Recurse into the half that still holds the cut point
			if(paint.measureText(text.substring(0, i + 1)) + ellipsisWidth > canvas.getWidth() - paddingX * 2)

				// Left
				drawEllipsized(start, i, ellipsisWidth, paint, canvas);

			else
				// Right
				drawEllipsized(i, end, ellipsisWidth, paint, canvas);
		}
	}

	/**
	 * Both draw paths build a fresh anti-aliased Paint from the current color, typeface, size and
	 * alignment on every call.
	 */
	private void drawPlain(Canvas canvas)
	{
		Paint paint = new Paint();

		paint.setColor(color);
		paint.setTypeface(typeface);
		paint.setTextSize(textSize);
		paint.setTextAlign(align);
		paint.setAntiAlias(true);

		canvas.drawText(text, x, y, paint);
	}

	private void drawFitted(Canvas canvas)
	{
		Paint paint = new Paint();
		
		paint.setColor(color);
		paint.setTypeface(typeface);
		paint.setTextSize(textSize);
		paint.setTextAlign(align);
		paint.setAntiAlias(true);

		// Text that fits the padded width is drawn unchanged; only wider text goes through the
		// search for a cut point.
		if(paint.measureText(text) > canvas.getWidth() - paddingX * 2)
		{
			float ellipsisWidth = paint.measureText("...");

			// If "..." alone is wider than the padded width, it is still drawn and may be cut off
			// at the bitmap edge.
			if(ellipsisWidth > canvas.getWidth() - paddingX * 2)
				canvas.drawText("...", x, y, paint);

			else
				drawEllipsized(0, text.length(), ellipsisWidth, paint, canvas);
		}
		else
			canvas.drawText(text, x, y, paint);
	}
}
