/*
 * Draws a three-page tutorial overlay with a header background, the wrapped tutorial text for the
 * current page, Next and Previous buttons with a page counter, and a line chart revealed one point
 * at a time that ends with a start prompt. setBounds must run before draw, because it derives
 * every rectangle, text position and size from the content bounds. setProgress and enableAdvance
 * raise revealLimit and queue the overlay with CacheScheduler. Each isValid call then adds one
 * chart point until that limit is reached. hitTest records which button is under the touch, and
 * onTouchUp acts on it only if the release lands in the same button's rectangle.
 */
package com.elvato.game.stockmarket.pulse;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;

import com.elvato.cache.CacheScheduler;
import com.elvato.cache.Validatable;
import com.elvato.game.stockmarket.GameStateListener;
import com.elvato.game.stockmarket.layout.WrappedText;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

public class TutorialOverlay extends Widget implements Validatable {
	/**
	 * Index 0 is the starting point at the chart base; any point index at or past the table length
	 * is drawn at the full plot height.
	 */
	private static final float[] chartHeights = {0.0f, 0.12f, 0.2f, 0.23f, 0.30f, 0.5f, 0.4f, 0.35f, 0.45f, 0.3f, 0.2f, 0.28f, 0.37f, 0.35f, 0.48f, 0.45f, 0.48f, 0.54f, 0.59f, 0.61f, 0.69f, 0.59f, 0.62f, 0.54f, 0.5f, 0.58f, 0.53f, 0.69f, 0.63f, 0.6f, 0.68f, 0.77f, 0.88f, 0.85f, 0.78f, 0.85f}; /* Chart point heights, as fractions of the chart height */
	private static final int[] gradientColors = {-10461088, -13619152}; /* Button background gradient */
	/**
	 * The start label's anchor is taken as fractions of content width and height; the text is
	 * centre-aligned on it.
	 */
	private static final float[] startTextRatios = {0.5f, 0.94166666f}; /* Relative position of start text*/
	/* Chart Values */
	private float pointSpacing;
	private int revealedCount; /* The number of chart points that have been shown */
	private int maxRevealed; /* Once revealedCount reaches this, the start prompt is shown */
	private int revealLimit; /* The maximum value that setProgress will allow revealedCount to be */
	/**
	 * Set once by enableAdvance; after that, setProgress keeps the one extra point in revealLimit.
	 */
	private boolean canAdvance;
	private AxisOverlay chart;
	private PulseRing marker;
	/* Tutorial text specific members */
	private String[] tutorialTexts = {
			"You are starting as an intern at Acquis Capital Investments, or ACI. Your goal is to work your way up the corporate ladder by completing levels and earning promotions.",
			"The goal of each level is to reach the target profit by the deadline by investing in stocks and bonds.",
			"Profits are earned through buying and selling stocks, bonds, and other securities whose value will change over time.",
			"Your portfolio contains all the securities you own.  Sell the securities you think will lose value and buy the securities you think will gain value.",
			"When your portfolio is set, advance to the next fiscal quarter and see how much money you made."};
	
	/* button specific members */
	float strokeWidth;
	private float buttonTextSize;
	private TutorialBackground header;
	private String nextLabel = "Next";
	private int[] nextTextPos = new int[2];
	private Rect nextRect = new Rect();
	private RectF nextRectF = new RectF();
	private String previousLabel = "Previous";
	private int[] previousTextPos = new int[2];
	private Rect previousRect = new Rect();
	private RectF previousRectF = new RectF();
	private String pageLabel = "1/3"; /* Current page / page count */
	private float cornerRadius;
	private float borderWidth;
	private Typeface semiboldTypeface;
	/*start specific data*/
	private TutorialButton touchTarget = TutorialButton.NONE;
	/**
	 * Set by isValid once revealedCount has reached maxRevealed, and never cleared.
	 */
	private boolean showStart;
	private Rect startRect = new Rect();
	private int startTextSize;
	private String startLabel = "Click Here to Start the Tutorial";
	private int[] startTextPos = new int[2];
	private Paint linePaint, axisPaint;
	private GameStateListener listener;
	/**
	 * Current page, kept between 1 and 3; it decides which labels and buttons are drawn and
	 * hit-tested.
	 */
	private int page;
	private WrappedText[] tutorialLabels;

	Typeface boldTypeface;
	public TutorialOverlay (int phase, ElementView host, Widget parent, GameStateListener success) {
		super (host, parent);
		// One more than the cache count. With 10 cached bitmaps, maxRevealed is 11:
		// setProgress(1.0f) allows 10 points, and enableAdvance supplies the 11th, which turns on
		// the start prompt.
		maxRevealed = host.getBitmapCache ().getCount () + 1;
		revealedCount = 0;
		revealLimit = 0;
		canAdvance = false;
		pointSpacing = 0.0f;
		marker = new PulseRing ();
		marker.setFillColor (0xFFFF3030);
		marker.setStrokeColor (0xFFFF3030);
		linePaint = new Paint ();
		linePaint.setColor (0xFF800000);
		linePaint.setAntiAlias (true);
		linePaint.setStrokeCap (Paint.Cap.ROUND);
		axisPaint = new Paint ();
		axisPaint.setColor (0xFFA0A0A0);
		// Both fonts are loaded from the app's assets; the semibold face is used for the tutorial
		// text and the start prompt, and the bold face for button text.
		semiboldTypeface = Typeface.createFromAsset (host.getContext ().getAssets (), "OpenSans-Semibold.ttf");
		boldTypeface = Typeface.createFromAsset (host.getContext ().getAssets (), "OpenSans-Bold.ttf");
		chart = new AxisOverlay (this, host, this);
		header = new TutorialBackground (this, host, this);
		page = 1;
		listener = success;
		tutorialLabels = new WrappedText[tutorialTexts.length];
		for (int i = 0; i < tutorialTexts.length; ++i) {
			tutorialLabels[i] = new WrappedText (host, this, true);
			tutorialLabels[i].setText (tutorialTexts[i]);
			tutorialLabels[i].setColor (0xFFEFEFEF); /* Gray text */
			tutorialLabels[i].setPadding (0, 0);
			tutorialLabels[i].setAlign (Paint.Align.LEFT);
			tutorialLabels[i].setTypeface (semiboldTypeface);
		}
	}
	
	/**
	 * Despite the name, this draws the tutorial text: labels 0 and 1 on page 1, 2 and 3 on page 2,
	 * and 4 on page 3. Any other page value draws nothing.
	 */
	private void drawPageButtons (Canvas paint) {
		if (page == 1) {
			tutorialLabels[0].draw (paint);
			tutorialLabels[1].draw (paint);
		} else if (page == 2) {
			tutorialLabels[2].draw (paint);
			tutorialLabels[3].draw (paint);
		} else if (page == 3) {
			tutorialLabels[4].draw (paint);
		}
	}
	
	private void drawNavigation (Canvas paint) {
		// One gradient drawable is moved between the two button rectangles. Next is hidden on page
		// 3 and Previous on page 1, matching what hitTest accepts.
		GradientDrawable gradient = new GradientDrawable (GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
		gradient.setDither (true);
		gradient.setCornerRadius (cornerRadius);
		Paint outline;
		if (page != 3) {
			gradient.setBounds (nextRect);
			gradient.draw (paint);
		}
		if (page != 1) {
			gradient.setBounds (previousRect);
			gradient.draw (paint);
		}
		// The same Paint first strokes the outlines, then switches to fill for the text.
		outline = new Paint ();
		outline.setColor (0xFF000000); /* Black */
		outline.setAntiAlias (true);
		outline.setStyle (Paint.Style.STROKE);
		outline.setStrokeWidth (borderWidth);
		if (page != 3)
			paint.drawRoundRect (nextRectF, cornerRadius, cornerRadius, outline);
		if (page != 1)
			paint.drawRoundRect (previousRectF, cornerRadius, cornerRadius, outline);
		outline.setStyle (Paint.Style.FILL); // Switch Styles
		outline.setColor (0xFFD0D0D0); /* Light gray */
		outline.setTypeface (boldTypeface);
		outline.setTextSize (buttonTextSize);
		outline.setTextAlign (Paint.Align.CENTER);
		if (page != 3)
			paint.drawText (nextLabel, nextTextPos[0], nextTextPos[1], outline);
		if (page != 1)
			paint.drawText (previousLabel, previousTextPos[0], previousTextPos[1], outline);
		// The page counter is centred horizontally and shares the Next label's baseline, so it
		// lines up even when Next is hidden.
		paint.drawText (pageLabel, getLeft () + (getContentWidth () / 2), nextTextPos[1], outline);
	}
	/* Informs the TutorialOverlay what the current lifecycle progress is */
	public void setProgress (float progress) {
		// Rounds to the nearest point. With progress 0.5 and 9 cached items, 4.5 + 0.5 truncates
		// to 5.
		revealLimit = (int)((progress * getHost ().getBitmapCache ().getCount ()) + 0.5f);
		if (canAdvance)
			++revealLimit; /* One more point once advancing is enabled */
		// Queues the overlay so that isValid can step revealedCount toward the new limit.
		CacheScheduler.getInstance ().add (this);
	}
	
	@Override
	public void setBounds (int x, int y, int w, int h) {
		super.setBounds (x,y,w,h);
		header.setBounds (x,y,w,h);
		// About 4.4% of content height. It serves as both the text size and the gap between
		// labels; at a height of 270 it is 12.
		int margin = (int)(getContentHeight () * 0.0444444f);
		int rightOffset = (int)(getContentWidth ()*0.0671875f);
		int topMargin = (int)(getContentHeight ()*0.0666667f);
		/* Tutorial text spans the width between the side margins */
		int left = getLeft () + rightOffset;
		int right = getRight () - rightOffset;
		int top = topMargin + getTop ();
		for (int i = 0; i < tutorialLabels.length; ++i) {
			tutorialLabels[i].setTextSize (margin);
			// Odd labels sit one margin below the bottom of the even label before them, so each
			// page's pair stacks vertically. Even labels all start at the same top line. The loop
			// order guarantees the even label is placed first.
			if (i%2 > 0)
				tutorialLabels[i].setBounds (left, tutorialLabels[i-1].getBottom ()+margin, right, tutorialLabels[i-1].getBottom ()+(margin*2));
			else
				tutorialLabels[i].setBounds (left, top, right, top+margin); /* Top Line */
		}
		rightOffset = (int)(getContentWidth () * 0.13333333f); /* Button width */
		rightOffset = (int)(getContentWidth () * 0.0671875f) + rightOffset; /* Plus the right margin */
		// Next spans from 20% to 6.7% of the width in from the right edge, and from 43.6% to 50%
		// of the height down. At a width of 1280 that is getRight()-256 to getRight()-85.
		nextRect.set (getRight () - rightOffset, getTop () + (int)(getContentHeight () * 0.4361111f), getRight () - (int)(getContentWidth ()*0.0671875f), getTop () + (int)(getContentHeight () * 0.5f));
		nextRectF.set (nextRect);
		/* Calculate Text Sizes and position */
		buttonTextSize = getContentHeight () * 0.04074074f;
		nextTextPos[0] = nextRect.left + (nextRect.width () / 2);
		// Centred text is drawn from its baseline, so a quarter of the text size plus 1 is added
		// to the box's vertical centre to centre the glyphs visually.
		nextTextPos[1] = nextRect.top + (nextRect.height () / 2) + ((int)buttonTextSize/4) + 1;
		cornerRadius = getContentHeight () * 0.00740741f;
		borderWidth = getContentHeight () * 0.003703704f;
		/* Previous button has the same size, placed at the left margin */
		previousRect.set (nextRect);
		// Previous has the same size and top as Next, moved to the left margin.
		previousRect.offsetTo ((int)(getContentWidth () * 0.0671875f) + getLeft (), nextRect.top);
		previousRectF.set (previousRect);
		previousTextPos[0] = previousRect.left + (previousRect.width () / 2);
		previousTextPos[1] = nextTextPos[1];
		/* Start specific data */
		startTextSize = (int)(getContentHeight () * 0.0444444444444444444444444444444f);
		startTextPos[0] = (int)(getContentWidth () * startTextRatios[0]);
		startTextPos[1] = (int)(getContentHeight () * startTextRatios[1]);
		int horizontalCenter = (int)(getContentWidth () * 0.2057292f);
		// The start hit area lies between side insets of 20.6% of the width and runs from 86.2% to
		// 98.6% of the height. It is separate from the text anchor set above.
		startRect.set (horizontalCenter + getLeft (),
				getTop () + (int)(getContentHeight () * 0.86203706f), /*1, top*/
				getRight () - horizontalCenter, /*2, right*/
				getTop () + (int)(getContentHeight () * 0.9861111f)); /*3, bottom*/
		/* Draw chart */
		int chartLeftBound = (int)(getContentWidth () * 0.1687500f); /* 21.6/128 of the way over the screen */
		int chartTopBound = (int)(getContentHeight () * 0.5148148f); /*139/270 chart top */
		int chartBottomBound = (int)(getContentHeight () * 0.84814817f); /*229/270 chart bottom */
		// One stroke width is shared by the chart line, the axis paint and the drop line under the
		// newest point.
		strokeWidth = getContentHeight () * 0.0039894f;
		linePaint.setStrokeWidth (strokeWidth);
		axisPaint.setStrokeWidth (strokeWidth);
		chart.setBounds (getLeft () + chartLeftBound, chartTopBound + getTop (), getRight () - chartLeftBound, chartBottomBound + getTop ());
		// The plot width is divided into maxRevealed steps, so the final point lands on the plot's
		// right edge. A 600-pixel plot with maxRevealed 12 gives steps of 50.
		pointSpacing = (float) chart.getPlotArea ().width () /  (float)(maxRevealed); /* Adjust for 1 additional frame */
		// The marker's radius range is about 1.3% to 2.7% of content height.
		marker.setRadiusRange ((int)(getContentHeight ()*0.013298f), (int)(getContentHeight ()*0.026596f));
		CacheScheduler.getInstance ().add (marker);
	}
	
	@Override
	public void draw (Canvas target) {
		// Paint order is the header, the text, the buttons, the chart axes, then the line and
		// marker on top.
		header.draw (target);
		drawPageButtons (target);
		drawNavigation (target);
		chart.draw (target);
		Rect f = chart.getPlotArea ();
		// The plot area is relative to the chart, so the chart's left and top are added to get
		// canvas coordinates. base is the plot's bottom edge.
		int left = chart.getLeft ()+f.left;
		int base = chart.getTop ()+f.bottom;
		int x = left;
		int y = base - (int)(f.height () * chartHeights[0]);
		// Each revealed point adds a segment from the previous point. With revealedCount at 0, no
		// segments are drawn and the marker sits at the first point on the base.
		for (int cRev = 1; cRev <= revealedCount; ++cRev) {
			int openx = x;
			int openy = y;
			x = left + (int)(cRev * pointSpacing); /* x contains target */
			if (cRev < chartHeights.length)
				y = base - (int)(f.height () * chartHeights[cRev]); /* y contains target*/
			else
				y = base - f.height ();
			target.drawLine (openx, openy, x, y, linePaint);
		}
		/* Draw vertical line from the newest point down to the base */
		target.drawLine ((int)(x-strokeWidth/2.0f), y, (int)(x-strokeWidth/2.0f), base-strokeWidth/2.0f, axisPaint);
		/* Draw Marker at newest point */
		marker.setCenter (x,y);
		marker.draw (target);
		if (showStart) {
			/* Draw start prompt */
			Paint progressPainter = new Paint ();
			progressPainter.setTextSize (startTextSize);
			progressPainter.setColor (0xFFC0C0C0); /*lighter gray text*/
			progressPainter.setTypeface (semiboldTypeface);
			progressPainter.setAntiAlias (true);
			progressPainter.setTextAlign (Paint.Align.CENTER);
			target.drawText (startLabel, startTextPos[0], startTextPos[1], progressPainter);
			
		}
	}
	
	@Override
	public boolean isValid () {
		// showStart is checked before the increment, so the prompt turns on during the call after
		// revealedCount reaches maxRevealed.
		if (revealedCount >= maxRevealed)
			showStart = true;
		// Each call advances by one point and returns true until revealLimit is reached, then
		// returns false. From 0 with a limit of 3, three calls return true and the fourth returns
		// false.
		if (revealedCount >= revealLimit)
			return false;
		++revealedCount;
		return true;
	}
	
	@Override
	public boolean hitTest (int x, int y) {
		// Start takes priority over Next, and Next over Previous. Hidden buttons cannot be hit.
		if (showStart && startRect.contains (x, y))
			touchTarget = TutorialButton.START;
		else if (page != 3 && nextRect.contains (x, y)) /* ignore next button on page 3 */
			touchTarget = TutorialButton.NEXT;
		else if (page != 1 && previousRect.contains (x, y)) /* ignore previous button on page 1 */
			touchTarget = TutorialButton.PREVIOUS;
		else
			touchTarget = TutorialButton.NONE;
		return touchTarget != TutorialButton.NONE;
	}
	
	@Override
	public void release () {
		super.release ();
		// Each child is nulled after release, so a second call skips them.
		if (header != null) {
			header.release ();
			header = null;
		}
		if (chart != null) {
			chart.release ();
			chart = null;
		}
		if (tutorialLabels != null) {
			for (int i = 0; i < tutorialLabels.length; ++i) {
				if (tutorialLabels[i] != null) {
					tutorialLabels[i].release ();
					tutorialLabels[i] = null;
				}
			}
			tutorialLabels = null;
		}
	}
	
	@Override
	public Object onTouchUp (int x, int y) {
		// A press counts only if the release falls inside the rectangle of the button that was
		// pressed. START calls the listener; NEXT and PREVIOUS change the page within 1..3 and
		// rebuild the counter text.
		if (touchTarget == TutorialButton.START && startRect.contains (x, y))
			listener.onReady ();
		else if (touchTarget == TutorialButton.NEXT && nextRect.contains (x, y)) {
			++page;
			if (page > 3) 
				page = 3;
			pageLabel = String.format ("%d/%d", page, 3);
		} else if (touchTarget == TutorialButton.PREVIOUS && previousRect.contains (x, y)) {
			--page;
			if (page < 1) 
				page = 1;
			pageLabel = String.format ("%d/%d", page, 3);
		}
		// Always reset, so a later release without a fresh hitTest does nothing.
		touchTarget = TutorialButton.NONE;
		return null;
	}
	
	public void enableAdvance () {
		// Takes effect only once: one extra point is added to the current limit, and the overlay
		// is re-queued.
		if (!canAdvance) {
			canAdvance = true;
			++revealLimit;
			CacheScheduler.getInstance ().add (this);
		}
	}
}
