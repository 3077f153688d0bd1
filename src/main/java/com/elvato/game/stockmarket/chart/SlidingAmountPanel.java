/*
 * An amount badge that slides down into view, holds, then slides back up, advanced one tick per
 * isValid call. animPos counts ticks: it waits until startOffset, slides in over fadeLength, holds
 * for holdLength, slides out over fadeLength and stops at endOffset. draw only shows the cached
 * bitmap, raised by shift and clipped to the bounds, while that timeline runs. drawContent paints
 * a rounded gradient chosen by the sign of the amount, then the label. Live mode formats cents
 * through the label; otherwise a plain signed integer is shown.
 */
package com.elvato.game.stockmarket.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;

import com.elvato.cache.CacheScheduler;
import com.elvato.cache.Validatable;
import com.elvato.game.stockmarket.layout.BitmapElement;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

public class SlidingAmountPanel extends BitmapElement implements Validatable {

	private static final int[] positiveGradient = { 0xFF1B9E1C, 0xFF126712 };	
	private static final int[] negativeGradient = { 0xFFAE2929, 0xFF7F1E1E };
	
	/**
	 * At 30 ticks per second: fade 30 / 4 = 7 ticks and hold 60 ticks.
	 */
	private static final int fadeLength = CacheScheduler.getTicksPerSecond() / 4;
	private static final int holdLength = CacheScheduler.getTicksPerSecond() * 2;
	
	private int startOffset;
	private int endOffset;
	/**
	 * Tick position on the timeline. Any value at or past endOffset means idle, and then nothing
	 * is drawn.
	 */
	private int animPos;
	private int radius;
	/**
	 * Pixels the bitmap is drawn above the top edge: 0 is fully shown, the content height is fully
	 * hidden above the clip, and a negative value pushes it below the clip.
	 */
	private int shift;
	
	/**
	 * Chooses between cents formatting through the label and plain formatting of value. It also
	 * picks which number decides the gradient.
	 */
	private boolean live;
	private long value;
	
	private PriceLabel label;
	private Path clipPath;
	
	public SlidingAmountPanel(ElementView owner, Widget parent) {
		super(owner, parent);
		shift = 0;
		live = true;
		// With 30 ticks per second: start 15 and end 15 + 2 × 7 + 60 = 89. animPos begins at the
		// end, so the panel stays idle until reset is called.
		startOffset = CacheScheduler.getTicksPerSecond() / 2;
		endOffset = startOffset + fadeLength * 2 + holdLength;
		animPos = endOffset;
		
		label = new PriceLabel(owner, this);
		label.setAlign(Paint.Align.CENTER);
		label.setAutoSize(false);
		label.setWrap(true);
		label.setPadding(0, 0);
		label.setBold(false);
		label.setTypeface(Typeface.createFromAsset(owner.getContext()
				.getAssets(), "OpenSans-Semibold.ttf"));
		label.setColor(0xFFEEEEEE);
	}
	
	public void setStartOffset(int offset) {
		// Read before endOffset moves, because the new end would change the answer. An idle panel
		// is moved to the new end so it stays idle.
		boolean expanded = isExpanded();
		
		startOffset = offset;
		endOffset = startOffset + fadeLength * 2 + holdLength;
		if (expanded) animPos = endOffset;
	}
	
	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		// The old size is captured before super changes it, so the clip path and label layout are
		// rebuilt only when the size really changes.
		int width = getContentWidth();
		int height = getContentHeight();
		super.setBounds(left, top, right, bottom);
		if (width != getContentWidth() || height != getContentHeight()) {
			// Radius is a quarter of the height. Path radii come in top-left, top-right,
			// bottom-right, bottom-left pairs, so only the bottom corners are rounded.
			radius = (int) (getContentHeight() * 0.25f);
			clipPath = new Path();
			clipPath.addRoundRect(new RectF(0, 0, getContentWidth(), getContentHeight()), 
					new float[] { 0, 0, 0, 0, radius, radius, radius, radius }, Path.Direction.CW);
			
			// Centres a band one text size tall: height 40 with text size 16 gives 12 to 28.
			int labelTop = (getContentHeight() - label.getTextSize()) / 2;
			int labelBot = getContentHeight() - labelTop;
			label.setBounds(0, labelTop, getContentWidth(), labelBot);
			// The label reformats its own cents on a new size, so a plain amount is set again.
			if (!live) setAmount(value);
			label.refreshBitmap();
			refreshBitmap();
		}
	}
	
	public void setAmount(long amount) {
		if (live) label.setValueCents(amount);
		else {
			value = amount;
			// "%+,d" always shows the sign and groups digits by locale, e.g. 1234567 becomes
			// "+1,234,567" and -5 becomes "-5".
			label.setText(String.format("%+,d", amount));
		}
	}
	
	public void setLive(boolean live) {
		// Only the flag changes. The shown text is not redone until setAmount is called again.
		this.live = live;
	}
	
	@Override
	public void draw(Canvas c) {
		c.save();
		c.clipRect(getBounds());
		// Once shift reaches the content height, the bitmap lies fully above the clip and is
		// invisible.
		if (!isExpanded() && bitmap != null) 
			c.drawBitmap(bitmap, getLeft(), getTop() - shift, null);
		c.restore();
	}

	@Override
	public boolean isValid() {
		boolean again = false;
		// Each call moves forward one tick and returns true while the timeline runs, then false
		// once animPos reaches endOffset.
		if (animPos < endOffset) {
			if (animPos < startOffset) { /* wait... */ } 
			else if (animPos < startOffset + fadeLength) {
				// panel slides into view...
				float t = (float) (animPos - startOffset) / (float) fadeLength;
				// Slide in: with fade 7, three ticks after startOffset gives t = 3/7, so shift ≈
				// 0.57 of the height and falling toward 0.
				shift = (int) ((1f - t) * (float) getContentHeight());
			} else if (animPos < startOffset + fadeLength + holdLength) {
				// panel is visible...
				shift = 0;
			} else {
				// panel slides out of view...
				float t = (float) (endOffset - animPos) / (float) fadeLength;
				// Slide out: t drops from 1 toward 1/fadeLength, so shift grows from 0 toward the
				// full height. For example, one tick before the end it is about 6/7 of the height.
				shift = (int) ((1f - t) * (float) getContentHeight());
			}
			++animPos;
			again = true;
		}
		return again;
	}
	
	@Override
	public void release() {
		// The null check makes a second release harmless. setTextSize must not be called after
		// release, because label is then null.
		if (label != null) {
			label.release();
			label = null;
		}
		clipPath = null;
		super.release();
	}
	
	public void setTextSize(int size) {
		label.setTextSize(size);
	}
	
	@Override
	public void drawContent(Canvas c) {
		// Clearing to transparent keeps the rounded bottom corners see-through on the cached
		// bitmap.
		c.drawColor(0, PorterDuff.Mode.CLEAR);
		
		// draw gradient...
		Paint art = new Paint();
		art.setAntiAlias(true);
		// clipPath stays null until the first size change in setBounds. Until then only the label
		// is drawn.
		if (clipPath != null) {
			GradientDrawable gd;
			// Zero counts as positive in both modes.
			if (live) {
				if (label.getValueCents() >= 0) gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, positiveGradient);
				else gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, negativeGradient);
			} else {
				if (value >= 0) gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, positiveGradient);
				else gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, negativeGradient);
			}
			gd.setDither(true);
			// The gradient uses the same corner radii as clipPath, so the stroked border follows
			// its edge.
			gd.setBounds(0, 0, c.getWidth(), c.getHeight());
			gd.setCornerRadii(new float[] { 0, 0, 0, 0, radius, radius, radius, radius });
			gd.draw(c);
			art.setStyle(Paint.Style.STROKE);
			art.setColor(0xFF000000);
			c.drawPath(clipPath, art); // border
		}
		
		// The label bitmap is rebuilt on every content redraw, so it shows the latest amount.
		label.refreshBitmap();
		label.draw(c);
	}
	
	public void reset() {
		animPos = 0;
		// A negative shift draws the bitmap below the clip during the wait before startOffset, so
		// nothing shows until the slide begins.
		shift = -getContentHeight();
	}
	
	public boolean isExpanded() {
		// Also true before the first reset, since animPos starts at endOffset.
		return animPos >= endOffset;
	}
}
