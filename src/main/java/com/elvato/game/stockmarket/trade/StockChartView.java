/*
 * Base trade card: a rounded card of height size and width size times a screen-dependent ratio. It
 * has a gradient background and black outline, the host's cached bitmap for this item in the left
 * square, a grid chart in the right square, and a label in the band between them. The constructor
 * derives every measurement from size, so the whole card scales with it. drawContent paints
 * background, bitmap, then grid; drawGrid fills barBounds, which the series drawers, getBarRect
 * and getLabelRect read, so those give meaningful results only after a draw. Subclasses call
 * super.drawContent first and paint text, series or buttons over it.
 */
package com.elvato.game.stockmarket.trade;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;

import com.elvato.game.stockmarket.DeviceInfo;
import com.elvato.game.stockmarket.markets.BondMarket;
import com.elvato.game.stockmarket.layout.BitmapElement;
import com.elvato.game.stockmarket.layout.EllipsizedLabel;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

public class StockChartView extends BitmapElement {

    /**
     * Card width over height, indexed by DeviceInfo.largeScreen: 3 on normal screens, 3.5 on large
     * ones.
     */
    public static final float[] widthRatios = { 3f, 3.5f };

    /**
     * Positions within backgroundInsets and barInsets.
     */
    private static int LEFT_INDEX = 0;
    private static int TOP_INDEX = 1;
    private static int RIGHT_INDEX = 2;
    private static int BOTTOM_INDEX = 3;

    /**
     * Left-to-right gradient for the grid's background.
     */
    private static final int[] BAR_COLORS = { 0xFFF6F6F6, 0xFFCCCCCC };

    /**
     * Width of the button area as a multiple of size, also indexed by DeviceInfo.largeScreen.
     */
    protected static final float[] SCALE_FACTORS = { 1.0f, 1.25f };

    /*
     * Time range
     */
    private long startTime = 0;
    /**
     * The range is only stored and returned; nothing in this class draws with it.
     */
    private long endTime = 0;

    /**
     * Background gradient, left to right; setGradientColors replaces it.
     */
    protected int[] gradientColors = { Color.WHITE, Color.BLACK };
    
    /*
     * Sizing/layout values
     */
    private int verticalInset = 7;
    /**
     * The constructor overwrites these defaults; for size 128 most of its divisors give the same
     * values, e.g. 128 / 32 = 4.
     */
    protected int cornerRadius = 4;

    protected int topPadding = 7;
    protected int textOffsetX = 5;
    protected int bottomPadding = 6;
    protected int lineSpacing = 4;

    protected int labelHeight = 16;
    protected int largeTextSize = 27;
    protected int smallTextSize = 12;

    /**
     * Left, top, right and bottom insets of the grid background inside the right square; the
     * bottom one leaves room for the button row.
     */
    private int[] backgroundInsets = { 4, 4, 4, 38 };
    /**
     * Insets of the plotting area inside the grid background.
     */
    private int[] barInsets = { 6, 4, 5, 6 };
    private int tickLength = 3;

    /**
     * Horizontal step between grid lines and between series points; columnCount caps a series at
     * six segments.
     */
    private int columnWidth = 18;
    private int columnCount = 6;

    private int strokeWidth;
    private float dashSize;

    protected int sideInset;
    protected int rightInset;
    protected int buttonBottomMargin;
    protected int buttonHeight;
    protected int buttonTextSize;
    protected int buttonCornerRadius;

    /**
     * Plot area in canvas coordinates, rewritten by drawGrid on every draw.
     */
    protected Rect barBounds;

    protected EllipsizedLabel label;

    // The height of a single instance and its width
    private int size;
    /**
     * Fixed at construction; setBounds forces the bounds to width by size.
     */
    private int width;

    // The index of this item
    private int itemIndex;

    // The outline we paint on top of the background gradient
    protected Path outline;

    // Typefaces
    protected Typeface semiboldTypeface;
    protected Typeface boldTypeface;
    protected Typeface extraBoldTypeface;

    public StockChartView(ElementView host, Widget parent, int size, int itemIndex) {
        super(host, parent);

        // Semibold typeface
        semiboldTypeface = Typeface.createFromAsset(host.getContext().getAssets(), "OpenSans-Semibold.ttf");
        // Each instance loads its own typefaces from assets; release drops them.
        boldTypeface =  Typeface.createFromAsset(host.getContext().getAssets(), "OpenSans-Bold.ttf");
        extraBoldTypeface =  Typeface.createFromAsset(host.getContext().getAssets(), "OpenSans-ExtraBold.ttf");

        this.size = size;
        // Example: size 128 gives a width of 384 on a normal screen and 448 on a large one.
        this.width = (int) (this.size * widthRatios[DeviceInfo.largeScreen]);
        barBounds = new Rect();

        this.verticalInset = (int) (this.size / 18.285713f);
        this.cornerRadius = this.size / 32;

        this.topPadding = (int) (this.size / 18.285713f);
        this.textOffsetX = (int) (this.size / 25.6f);
        this.bottomPadding = (int) (this.size / 21.333332f);
        this.lineSpacing = this.size / 32;

        this.labelHeight = this.size / 8;
        this.largeTextSize = (int) (this.size / 4.470471f);
        this.smallTextSize = (int) (this.size / 10.666667f);

        this.sideInset = (int) (this.size / 42.66667f);
        this.rightInset = this.size / 32;

        this.buttonBottomMargin = (int) (this.size / 14.222222f);
        this.buttonHeight = this.size / 4;
        this.buttonTextSize = (int) (this.size / 6.095238f);
        this.buttonCornerRadius = this.size / 32;

        this.backgroundInsets[LEFT_INDEX] = this.size / 32;
        this.backgroundInsets[TOP_INDEX] = this.backgroundInsets[LEFT_INDEX];
        this.backgroundInsets[RIGHT_INDEX] = this.backgroundInsets[LEFT_INDEX];
        // The grid stops above the button: margin plus button height plus size / 64, e.g. 9 + 32 +
        // 2 = 43 for size 128.
        this.backgroundInsets[BOTTOM_INDEX] = this.buttonBottomMargin + this.buttonHeight + this.size / 64;

        this.barInsets[LEFT_INDEX] = (int) (this.size / 21.333332f);
        this.barInsets[TOP_INDEX] = this.size / 32;
        this.barInsets[RIGHT_INDEX] = (int) (this.size / 25.6f);
        this.barInsets[BOTTOM_INDEX] = this.barInsets[LEFT_INDEX];

        this.tickLength = (int) (this.size / 42.66666667);

        this.columnWidth = (int) (this.size / 7.111111f);
        
        // Adding 0.5 before the cast rounds the value: for size 128, 2.5 becomes 3 on normal
        // screens, and on large ones 2.0 + 0.5 becomes 2.
        if (DeviceInfo.largeScreen == 1)
            this.strokeWidth = (int) (this.size / 64.0f + .5f);
        else
            this.strokeWidth = (int) (this.size / 51.2f + .5f);
        
        this.dashSize = this.strokeWidth * 2f;
        
        label = new EllipsizedLabel(host, this);
        label.setAlign(Paint.Align.LEFT);
        label.setAutoSize(false);
        label.setColor(0xFFEFEFEF);
        label.setPadding(textOffsetX, bottomPadding);
        label.setWrap(true);
        label.setTypeface(extraBoldTypeface);
        label.setTextSize(labelHeight);
        // The label spans x from size to width - size, the band between the left square and the
        // grid square; size and width must already be set.
        label.setBounds(getSize(), topPadding, getWidth() - getSize(), topPadding + labelHeight + bottomPadding * 2);

        this.itemIndex = itemIndex;
        
        this.outline = new Path();

        // The RectF we use to define the rounded rect to draw
        RectF rrect = new RectF(0, verticalInset, this.getWidth(), this.getHeight() - verticalInset);
                
        this.outline.addRoundRect(rrect, new float[] {
                this.cornerRadius, this.cornerRadius,
                this.cornerRadius, this.cornerRadius,
                this.cornerRadius, this.cornerRadius,
                this.cornerRadius, this.cornerRadius }, Path.Direction.CW);
    }

    private void drawGrid(Canvas canvas) {
        // The grid background fills the rightmost size-wide square minus its insets; e.g. for size
        // 128 on a normal screen, l = 384 - 128 + 4 = 260 and r = 380.
        int l = (canvas.getWidth() - getSize()) + backgroundInsets[LEFT_INDEX];
        int t = this.verticalInset + backgroundInsets[TOP_INDEX];
        int r = canvas.getWidth() - backgroundInsets[RIGHT_INDEX];
        int b = canvas.getHeight() - backgroundInsets[BOTTOM_INDEX];

        GradientDrawable p = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, BAR_COLORS);
        p.setDither(true);
        p.setBounds(l, t, r, b);        
        p.setCornerRadius(buttonCornerRadius);
        p.draw(canvas);

        barBounds.set(l + barInsets[LEFT_INDEX], t + barInsets[TOP_INDEX], r -
                barInsets[RIGHT_INDEX], b - barInsets[BOTTOM_INDEX]);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);

        // The vertical axis runs tickLength + 1 past the baseline so it lines up with the tick
        // marks.
        canvas.drawLine(barBounds.left, barBounds.top, barBounds.left,
                barBounds.bottom + tickLength + 1, paint);
        canvas.drawLine(barBounds.left, barBounds.bottom, barBounds.right,
                barBounds.bottom, paint);

        int labelX = barBounds.left + columnWidth;

        // Draws six ticks below the baseline, one per column, starting one column right of the
        // axis.
        for (int i = 0; i < columnCount; i++) {
            canvas.drawLine(labelX, barBounds.bottom + 1, labelX, barBounds.bottom +
                    tickLength + 1, paint);
            labelX += columnWidth;
        }

        paint.setColor(0xFFC0C0C0);

        labelX = barBounds.left + columnWidth;

        // The grey lines are drawn afterward and stop 1 px above the baseline so they do not cover
        // it.
        for (int i = 0; i < columnCount; i++) {
            canvas.drawLine(labelX, barBounds.top, labelX, barBounds.bottom - 1, paint);
            labelX += columnWidth;
        }
    }

    public int getSize() {
        return size;
    }
    
    @Override
    public int getWidth() {
        return width;
    }
    
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // Right and bottom are ignored: the bounds are always width by size from left and top.
        super.setBounds(left, top, left + width, top + size);
    }

    public void setTimeRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * Plots a running total of per-step changes: the last flag entries of series drawn solid, then
     * partialEntry drawn dashed, with at most columnCount segments. It relies on barBounds from an
     * earlier drawGrid.
     */
    protected void drawByteSeries(byte[] series, byte[] partialEntry, Canvas canvas) {
        if (series == null)
            return;

        int processed = series.length;

        if (partialEntry != null)
            processed += partialEntry.length;

        // Example: a series of 4 and a partialEntry of 3 give 7, capped to 6, so trailerCount is 3
        // and flagCount takes the last 3 of series.
        if (processed > columnCount)
            processed = columnCount;

        int trailerCount = partialEntry != null? partialEntry.length : 0;
        int flagCount = processed - trailerCount;
        
        if (flagCount < 0)
            flagCount = 0;
        
        // There is one more point than segments, and the line starts at 0.
        int[] delta = new int[processed + 1];

        delta[0] = 0;

        for (int i = 1; i <= flagCount; i++)
            delta[i] = delta[i - 1] + series[series.length - flagCount + i - 1];

        for (int i = 1; i <= trailerCount; i++)
            delta[flagCount + i] = delta[flagCount + i - 1] + partialEntry[i - 1];

        // Halving scales the line down; integer division rounds toward zero, so -3 becomes -1.
        for (int i = 0; i < delta.length; i++)
            delta[i] /= 2;

        int max = delta[0];
        int min = delta[0];

        for (int i = 1; i < delta.length; i++) {
            if (delta[i] > max)
                max = delta[i];

            else if (delta[i] < min)
                min = delta[i];
        }

        // Shifting by the minimum puts the lowest point on the baseline. Example: series {4, -2,
        // 6} gives 0, 4, 2, 8, halved to 0, 2, 1, 4, with a minimum of 0.
        for (int i = 0; i < delta.length; i++)
            delta[i] -= min;

        int height = barBounds.height();

        // Bring down price swings that are too large
        for (int i = flagCount; i < delta.length; i++) {
            if (delta[i] > height) {
                int diff = delta[i] - height;

                for (int j = 0; j < delta.length; j++)
                    delta[j] -= diff;
            }
        }
        
        canvas.save();
        // Clipping keeps the lines inside the plot area; save and restore undo the clip for later
        // drawing.
        canvas.clipRect(barBounds);

        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(this.strokeWidth);

        int x1 = barBounds.left;

        for (int i = 0; i < delta.length - 1; i++) {
            // Once the trailer starts, every later segment is dashed, since the path effect is
            // never removed.
            if (i == flagCount)
                paint.setPathEffect(new DashPathEffect(new float[] { dashSize, dashSize }, 0));
            
            canvas.drawLine(x1,
                    barBounds.bottom - delta[i],
                    x1 + columnWidth,
                    barBounds.bottom - delta[i + 1],
                    paint);

            x1 += columnWidth;
        }

        canvas.restore();
    }

    /**
     * A null argument keeps the current colors.
     */
    public void setGradientColors(int[] colors) {
        if (colors != null)
            this.gradientColors = colors;
    }

    /**
     * Plots up to the last columnCount quotes as a solid line, starting from a point derived from
     * the coupon rate entry. Every value gets the same scale factor and halving, and is measured
     * up from the baseline with no min shift or clamping beyond the clip.
     */
    protected void drawShortSeries(short[] quotes, int couponRate, Canvas canvas) {
        if (quotes == null)
            return;
        
        int processed = quotes.length;
        
        if (processed > columnCount)
            processed = columnCount;
        
        int[] delta = new int[processed + 1];      
        
        delta[0] = (int) (BondMarket.COUPON_RATES[couponRate] * 0.0086f);
        
        for (int i = 1; i <= processed; i++)
            delta[i] = (int) (quotes[quotes.length - processed + (i - 1)] * 0.0086f);

        for (int i = 0; i < delta.length; i++)
            delta[i] /= 2;

        canvas.save();
        canvas.clipRect(barBounds);

        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2.0f);

        int x1 = barBounds.left;

        for (int i = 0; i < delta.length - 1; i++) {            
            canvas.drawLine(x1,
                    barBounds.bottom - delta[i],
                    x1 + columnWidth,
                    barBounds.bottom - delta[i + 1],
                    paint);

            x1 += columnWidth;
        }

        canvas.restore();
    }

    @Override
    public void release() {
        // The label is released once and nulled, so a second release skips it; outline and
        // barBounds are kept.
        if (this.label != null) {
            this.label.release();
            this.label = null;
        }

        boldTypeface = null;
        semiboldTypeface = null;
        extraBoldTypeface = null;        
    }
    
    @Override
    public void drawContent(Canvas canvas) {
        // Clear the canvas
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        if (this.outline != null) {
            // Create a gradient to fill the background
            GradientDrawable p = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors);
            p.setDither(true);
            p.setBounds(0, this.verticalInset, this.getWidth(), this.getHeight() - this.verticalInset);
            p.setCornerRadius(this.cornerRadius);
            p.draw(canvas);

            // Outline the rectangle in black
            Paint paint = new Paint();
            paint.setColor(0xFF000000);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            canvas.drawPath(this.outline, paint);
        }

        // This rect is the destination: the whole bitmap is scaled into the left size-by-size
        // square.
        Rect src = new Rect(0, 0, this.size, this.size);

        Paint paint = new Paint();
        paint.setFilterBitmap(true);

        // Use the item's bitmap from the bitmap store
        Bitmap renderedBitmap = getHost().getBitmapCache().getBitmap(itemIndex);
        if (renderedBitmap != null)
                canvas.drawBitmap(renderedBitmap, null, src, paint);

        // Draw the grid over the image
        drawGrid(canvas);
    }

    @Override
    public int getHeight() {
        return size;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public Rect getLabelRect() {
        // The label bounds are extended down to the plot bottom and moved into parent coordinates
        // by the card's left and top.
        Rect rect = new Rect(label.getBounds());
        rect.bottom = barBounds.bottom;
        rect.offset(getLeft(), getTop());

        return rect;
    }

    public Rect getBarRect() {
        Rect rect = new Rect(barBounds);
        rect.offset(getLeft(), getTop());
        return rect;
    }

    /**
     * Same rectangle the short views cache in setBounds, but derived from the current right and
     * bottom edges.
     */
    public Rect getShortButtonRect() {
        int left = this.getRight() - (int) (this.getSize() * SCALE_FACTORS[DeviceInfo.largeScreen]) + this.sideInset;
        int top = this.getBottom() - this.buttonHeight - this.buttonBottomMargin;
        int right = this.getRight() - this.rightInset;
        int bottom = this.getBottom() - this.buttonBottomMargin;
        return new Rect(left, top, right, bottom);
    }
}
