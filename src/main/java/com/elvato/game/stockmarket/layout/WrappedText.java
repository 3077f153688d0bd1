/*
 * Word-wraps text into at most 50 lines stored as index ranges and paints them into the element's
 * bitmap. The text, typeface, size and alignment setters set dirty and call setBounds with the
 * current bounds. setBounds re-measures lines when the width changed or dirty is set, fits the
 * height to the lines when autoHeight is on, and refreshes the bitmap after a re-measure.
 * measureLines splits on newlines and hands each piece to splitLine, which uses findBreak, backs
 * up to whitespace and recurses on the rest.
 */
package com.elvato.game.stockmarket.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;

import com.elvato.game.stockmarket.view.ElementView;

public class WrappedText extends BitmapElement
{
	/**
	 * Static, so all instances share it; measureLines sets it from the current paint before each
	 * split.
	 */
	private static float avgCharWidth;

	private boolean dirty = false;
	private int lineCount = 0;

	private boolean autoHeight = false;

	private String text = null;
	private Typeface typeface = Typeface.DEFAULT;
	private int color = 0xff303030;
	private int textSize = 25;
	private int lineSpacing = 5;
	private int paddingX = 5;
	private int paddingY = 5;
	private Align align = Align.LEFT;;
	private int wrapWidth = 0;

	/**
	 * A fixed pool of 50 reusable ranges; text beyond it gets no line.
	 */
	private LineRange[] lines = new LineRange[50];

	public WrappedText(ElementView host, Widget parent, boolean autoHeight)
	{
		super(host, parent);

		this.autoHeight = false;

		lineCount = 0;
		for(int i = 0; i < 50; ++i)
			lines[i] = new LineRange(this);

		// Set output options
		this.autoHeight = autoHeight;
	}

	private void splitLine(int start, int end, Paint paint)
	{
		// Empty pieces add no line, so consecutive newlines produce no blank line.
		if(lineCount < 50 && start != end)
		{
			if(paint.measureText(text, start, end) <= wrapWidth)
			{
				lines[lineCount].start = start;
				lines[lineCount].end = end;

				lineCount++;
			}
			else
			{
				// Find first whitespace character preceding break
				int originalBreak = findBreak(start, end, paint) - 1;
				int wrap = originalBreak;

				while(wrap >= start)
				{
					if(Character.isWhitespace(text.charAt(wrap)))
						break;

					else
						wrap--;
				}

				// No whitespace found: break inside the word
				if(wrap < start)
					wrap = originalBreak;

				// Push line (before whitespace)
				lines[lineCount].start = start;
				// The end sits on the whitespace, so that space is not drawn.
				lines[lineCount].end = wrap;

				lineCount++;

				// Split remaining line
				if(lineCount < 50)
				{
					// Actual next line point
					if(Character.isWhitespace(text.charAt(wrap)))
						wrap++;

					// Only one whitespace character is skipped; the rest of a run of spaces starts
					// the next line.
					splitLine(wrap, end, paint);
				}
			}
		}
	}

	private int findBreak(int start, int end, Paint paint)
	{
		// The first guess comes from the average width: wrapWidth 300 and avgCharWidth 12 start 25
		// characters in. The search then steps one character at a time forward or back.
		int guess = Math.min((int)(wrapWidth / avgCharWidth) + start, end);
		float guessWidth = paint.measureText(text, start, guess);

		if(guessWidth < wrapWidth)
		{
			// Go forward
			guess++;
			guessWidth = paint.measureText(text, start, guess);
			while(guessWidth <= wrapWidth)
			{
				guess++;
				guessWidth = paint.measureText(text, start, guess);
			}
			// guess - 1 is the last end index whose width fit.
			return guess - 1;
		}
		else
		{
			// Step backward
			guess--;
			guessWidth = paint.measureText(text, start, guess);
			while(guessWidth > wrapWidth)
			{
				guess--;
				guessWidth = paint.measureText(text, start, guess);
			}
			return guess;
		}
	}

	public int getTextSize()
	{
		return textSize;
	}

	public void setTextSize(int size)
	{
		if(size > 0 && textSize != size)
		{
			textSize = size;
			
			// Perform bounds adjustments (needs refresh)
			setBounds(getLeft(), getTop(), getRight(), getBottom());
			
			dirty = true;
		}
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom)
	{
		// With autoHeight, a zero or negative height is accepted because the height is computed
		// below.
		if(right - left > 0 && (bottom - top > 0 || autoHeight))
		{
			boolean refresh = false;
			// Did width change?
			if(getWidth() != right - left || dirty)
			{
				// Update wrapping anyway
				wrapWidth = right - left - paddingX * 2;

				// Recalculate lines if we have text
				if(text == null || text.compareTo("") == 0)
					dirty = false;

				else
					measureLines();

				refresh = true;
			}

			if(autoHeight)
			{
				// Example: 3 lines at size 25, spacing 5 and padding 5 give 3 * 25 + 2 * 5 + 10 =
				// 95 px. With no lines, one line's height is still reserved.
				int height = textSize + paddingY * 2;
				
				if(lineCount > 0)
					height = lineCount * textSize + (lineCount - 1) * lineSpacing + paddingY * 2;

				super.setBounds(left, top, right, top + height);
			}
			else
				super.setBounds(left, top, right, bottom);

			// The bitmap is redrawn only when lines were re-measured.
			if(refresh)
				refreshBitmap();
		}
	}

	public void setAlign(Align align)
	{
		// Alignment does not change line breaks, but setting dirty makes setBounds redraw the
		// bitmap.
		if(this.align != align)
		{
			this.align = align;
			
			dirty = true;
			setBounds(getLeft(), getTop(), getRight(), getBottom());
		}
	}

	public void setTypeface(Typeface typeface)
	{
		if(typeface != null)
		{
			this.typeface = typeface;

			if(text != null && text.compareTo("") != 0)
			{
				dirty = true;
				setBounds(getLeft(), getTop(), getRight(), getBottom());
			}
		}
	}

	public void setText(String text)
	{
		if(text != null)
		{
			this.text = text;

			if(this.text.compareTo("") != 0)
			{
				dirty = true;
				setBounds(getLeft(), getTop(), getRight(), getBottom());
			}
		}
	}

	@Override
	public void release()
	{
		text = null;
		typeface = null;
		
		super.release();
	}

	public void setColor(int color)
	{
		if(this.color != color)
		{
			this.color = color;
			// Color affects only painting, so the lines are not re-measured.
			refreshBitmap();
		}
	}

	@Override
	public void drawContent(Canvas canvas)
	{
		// Per-line alignment/spacing
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setTextSize(textSize);
		paint.setTypeface(typeface);
		paint.setTextAlign(align);
		paint.setAntiAlias(true);

		int alignX = paddingX;
		if(align == Align.LEFT)
			alignX = paddingX;

		else if(align == Align.CENTER)
			alignX = canvas.getWidth() / 2;

		else
			alignX = canvas.getWidth() - paddingX;

		// The baseline sits about three quarters of the text size below the top padding; each
		// later line moves down by textSize + lineSpacing.
		int alignY = paddingY + textSize * 3 / 4 + 1;
		for(int i = 0; i < lineCount; ++i)
		{
			canvas.drawText(text, lines[i].start, lines[i].end, alignX, alignY, paint);
			alignY += textSize + lineSpacing;
		}
	}

	protected void measureLines()
	{
		if(wrapWidth <= 0 || text == null)
		{
			dirty = false;
			return;
		}

		Paint paint = new Paint();
		paint.setTypeface(typeface);
		paint.setTextSize(textSize);

		// lineCount resets here, so every call rebuilds all ranges from scratch.
		lineCount = 0;
		// Average character width over the 33-character sample
		avgCharWidth = paint.measureText("AbCd EfGh.IjK.lMn:Op.qRs,TuV.wXyZ") / 33.0f;

		// Process text, word-wrapping and honoring newlines
		int start = 0;
		for(int i = 0; i < text.length(); ++i)
		{
			if(text.charAt(i) == '\n')
			{
				// Split at newline
				splitLine(start, i, paint);

				// Once the pool is full, the method returns without measuring the remaining text.
				if(lineCount < 50)
					start = i + 1;

				else
					return;
			}
		}
		// Finish off
		splitLine(start, text.length(), paint);
		dirty = false;
	}

	public void setPadding(int x, int y)
	{
		// Negative values are accepted, and lines are not re-measured until the next width change
		// or dirty setter.
		paddingX = x;
		paddingY = y;
	}
}
