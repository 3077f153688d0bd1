/*
 * Draws a summary bar into a bitmap-backed element: a gradient background with bottom separator
 * lines, the current level number in large outlined text, then cash, profit and transactions boxes
 * placed left to right. All geometry is computed in setBounds, only when the content size changes,
 * and is kept in reusable Rect fields that the draw methods and getters read. Layout must run in a
 * fixed order because each box starts at the right edge of the previous one.
 * DeviceInfo.largeScreen picks the row of each size table and decides whether text labels sit
 * beside the boxes.
 */
package com.elvato.game.stockmarket.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;

import com.elvato.game.stockmarket.DeviceInfo;
import com.elvato.game.stockmarket.headlines.LevelTable;
import com.elvato.game.stockmarket.headlines.Toggles;
import com.elvato.game.stockmarket.layout.BitmapElement;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

/** Bar showing the cash amount and the cash, profit and transactions boxes. */
public class SummaryBar extends BitmapElement {

    /**
     * Top and bottom colours of the gradient that fills the cash and profit boxes.
     */
    private static final int[] boxColors = new int[] { 0xff505050, 0xff303030 };
    private static final int[] backgroundColors = new int[] { 0xff404040, 0xff202020 };
    /**
     * Rows are indexed by DeviceInfo.largeScreen, so it must be 0 or 1; column 0 is a fraction of
     * content width, column 1 a fraction of content height.
     */
    private static final float[][] boxSizes = new float[][] { { 0.1400f, 0.6756757f }, // Small screen.
                                                              { 0.11953125f, 0.6756757f } }; // Large screen.
    /**
     * Fraction of content height used for smallTextSize, indexed like boxSizes.
     */
    private static final float[] boxTextScales = new float[] { 0.4000f, // Small screen.
                                                               0.46846846f }; // Large screen.
    /**
     * Profit box size, indexed and scaled the same way as boxSizes.
     */
    private static final float[][] profitBoxSizes = new float[][] { { 0.2000f, 0.6756757f }, // Small screen.
                                                                    { 0.14140625f, 0.6756757f } }; // Large screen.
    private static final int[] transactionsColors = new int[] { 0xff606060, 0xff404040 };

    private String cashLabel = "Cash: ";
    private String profitLabel = "Profit: ";
    private String transactionsLabel = "Transactions: ";
    private String addMoreLabel = "Add More";

    /**
     * Read from LevelTable on each relayout and drawn as the large text at the left edge.
     */
    private int levelNumber;
    private float cornerRadius;
    private int bigTextSize, smallTextSize;
    private int bigTextPadding, bigTextWidth;
    private int buttonHeight;
    /**
     * Only read during relayout in setBounds, so it must be set before the size change it should
     * affect.
     */
    private int scrollOffset;

    private Typeface regularFont, boldFont;
    private Rect cashLabelRect, cashBoxRect, profitLabelRect, profitBoxRect, transactionsLabelRect;
    private Rect transactionsBoxRect, divider1Rect, divider2Rect, addMoreRect;

    /**
     * The getters return the live Rect instances, which later relayouts change in place.
     */
    public Rect getCashBoxRect() {
        return cashBoxRect;
    }

    public Rect getProfitBoxRect() {
        return profitBoxRect;
    }

    public Rect getTransactionsBoxRect() {
        return transactionsBoxRect;
    }

    public Rect getDivider1Rect() {
        return divider1Rect;
    }

    public Rect getDivider2Rect() {
        return divider2Rect;
    }

    public Rect getAddMoreRect() {
        return addMoreRect;
    }

    public int getSmallTextSize() {
        return smallTextSize;
    }

    public int getButtonHeight() {
        return buttonHeight;
    }

    /**
     * Adds 0.5 before truncating, so a radius of 4.324 becomes 4 and one of 4.6 becomes 5.
     */
    public int getCornerRadiusPx() {
        return (int) (cornerRadius + 0.5f);
    }

    //--------------------------------------------------------------------------
    public SummaryBar(ElementView vi, Widget spec) {
        super(vi, spec);

        // The typefaces load once here and are reused for both measuring and drawing.
        regularFont = Typeface.createFromAsset(vi.getContext().getAssets(), "OpenSans-Semibold.ttf");
        boldFont = Typeface.createFromAsset(vi.getContext().getAssets(), "OpenSans-ExtraBold.ttf");

        // The rects are allocated once and then changed in place with set and offset, so relayout
        // allocates no new rects.
        cashLabelRect = new Rect();
        cashBoxRect = new Rect();
        profitLabelRect = new Rect();
        profitBoxRect = new Rect();
        transactionsLabelRect = new Rect();
        transactionsBoxRect = new Rect();
        divider1Rect = new Rect();
        divider2Rect = new Rect();
        addMoreRect = new Rect();
    }

    //----------------------------------------------------------------------
    private void drawCashAmount(Canvas c) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xffefefef);
        paint.setTypeface(boldFont);
        paint.setTextSize(bigTextSize);
        // The baseline sits at the full content height, so the text rests on the bottom edge of
        // the content area.
        c.drawText(Integer.toString(levelNumber), bigTextPadding, getContentHeight(), paint);

        // Outline text.
        paint.setStyle(Paint.Style.STROKE);
        // A second pass with a 1-pixel black stroke over the filled text gives it an outline.
        paint.setColor(0xff000000);
        paint.setStrokeWidth(1.0f);
        c.drawText(Integer.toString(levelNumber), bigTextPadding, getContentHeight(), paint);
    }

    //----------------------------------------------------------------------
    private void drawCashBox(Canvas c) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        if (DeviceInfo.largeScreen == 1) { // Only draw label on large screen.
            paint.setColor(0xffefefef);
            paint.setTextSize(smallTextSize);
            paint.setTypeface(regularFont);
            paint.setStyle(Paint.Style.FILL);
            // The baseline is the vertical middle of the label rect plus a quarter of the text
            // size plus 2 pixels. With a label rect top of 5, a height of 27 and a text size of
            // 18, that gives 5 + 13 + 4 + 2 = 24.
            c.drawText(cashLabel, cashLabelRect.left, cashLabelRect.top + cashLabelRect.height() / 2 + smallTextSize / 4 + 2, paint);
        }

        // The gradient fills the box first, and the black rounded stroke is drawn on top of it.
        GradientDrawable cashBoxBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, boxColors);
        cashBoxBackground.setBounds(cashBoxRect);
        cashBoxBackground.setDither(true);
        cashBoxBackground.setCornerRadius(cornerRadius);
        cashBoxBackground.draw(c);

        paint.setColor(0xff000000);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.0f);
        c.drawRoundRect(new RectF(cashBoxRect), cornerRadius, cornerRadius, paint);
    }

    //----------------------------------------------------------------------
    private void drawProfitBox(Canvas c) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        if (DeviceInfo.largeScreen == 1) { // Only draw label on large screen.
            paint.setColor(0xffefefef);
            paint.setTextSize(smallTextSize);
            paint.setTypeface(regularFont);
            paint.setStyle(Paint.Style.FILL);
            c.drawText(profitLabel, profitLabelRect.left, profitLabelRect.top + profitLabelRect.height() / 2 + smallTextSize / 4 + 2, paint);
        }

        // Unlike the cash and transactions boxes, this box gets only the gradient fill and no
        // stroked border.
        GradientDrawable profitBoxBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, boxColors);
        profitBoxBackground.setBounds(profitBoxRect);
        profitBoxBackground.setDither(true);
        profitBoxBackground.setCornerRadius(cornerRadius);
        profitBoxBackground.draw(c);
    }

    //----------------------------------------------------------------------
    private void drawTransactionsBox(Canvas c) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        if (DeviceInfo.largeScreen == 1) { // Only draw label on large screen.
            paint.setColor(0xffefefef);
            paint.setTextSize(smallTextSize);
            paint.setTypeface(regularFont);
            paint.setStyle(Paint.Style.FILL);
            c.drawText(transactionsLabel, transactionsLabelRect.left, transactionsLabelRect.top + transactionsLabelRect.height() / 2 + smallTextSize / 4 + 2, paint);
        }

        // The transactions box uses its own, lighter gradient colours.
        GradientDrawable transactionsBoxBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, transactionsColors);
        transactionsBoxBackground.setBounds(transactionsBoxRect);
        transactionsBoxBackground.setDither(true);
        transactionsBoxBackground.setCornerRadius(cornerRadius);
        transactionsBoxBackground.draw(c);

        paint.setColor(0xffc0c0c0);
        paint.setTextSize(smallTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // Centres the text horizontally in addMoreRect. The baseline is half of (height + text
        // size) below the top, so a 28-pixel-high rect with 18-pixel text puts the baseline 23
        // pixels down.
        c.drawText(addMoreLabel, addMoreRect.left + addMoreRect.width() / 2, addMoreRect.top + (addMoreRect.height() + smallTextSize) / 2, paint);

        paint.setStrokeWidth(2.0f);
        paint.setColor(0xff404040);
        // Each divider line is drawn at the right edge of its rect, which is the split point
        // computed in layoutTransactionsBox.
        c.drawLine(divider1Rect.right, divider1Rect.top, divider1Rect.right, divider1Rect.bottom, paint);
        c.drawLine(divider2Rect.right, divider2Rect.top, divider2Rect.right, divider2Rect.bottom, paint);

        paint.setColor(0xff000000);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.0f);
        c.drawRoundRect(new RectF(transactionsBoxRect), cornerRadius, cornerRadius, paint);
    }

    //----------------------------------------------------------------------
    private void computeTextMetrics() {
        // With a content height of 40, bigTextSize is 53 and bigTextPadding is 5, so bigTextWidth
        // is the measured text width plus 10.
        bigTextSize = (int) (1.3333333f * getContentHeight());
        bigTextPadding = (int) (0.1f * bigTextSize);

        Paint paint = new Paint();
        paint.setTextSize(bigTextSize);
        paint.setTypeface(boldFont);
        // Measured text width plus padding on both sides, rounded. levelNumber must be set before
        // this runs, and layoutCashBox needs the result.
        bigTextWidth = (int) (paint.measureText(Integer.toString(levelNumber)) + bigTextPadding * 2 + 0.5f);
    }

    //----------------------------------------------------------------------
    private void layoutCashBox() {
        // smallTextSize is set here and reused by the later layout steps, so this method must run
        // before layoutProfitBox and layoutTransactionsBox.
        smallTextSize = (int) (boxTextScales[DeviceInfo.largeScreen] * getContentHeight());
        cashBoxRect.set(0, 0, (int) (boxSizes[DeviceInfo.largeScreen][0] * getContentWidth()), (int) (boxSizes[DeviceInfo.largeScreen][1] * getContentHeight()));

        // On large screens the label rect covers the measured label text plus the box, and the box
        // is later pushed to its right end. On small screens the label rect is the box itself.
        if (DeviceInfo.largeScreen == 1) {
            Paint paint = new Paint();
            paint.setTextSize(smallTextSize);
            paint.setTypeface(regularFont);
            cashLabelRect.set(0, 0, (int) (paint.measureText(cashLabel) + 0.5f) + cashBoxRect.right, cashBoxRect.bottom);
        } else { // Don't draw cash box label on small screen.
            cashLabelRect.set(cashBoxRect);
        }
        // Centres the rect in the content height less 3 pixels. For a height of 40 and a rect
        // height of 27, that is (40 - 27 - 3) / 2 = 5.
        cashLabelRect.offsetTo(bigTextWidth, (getContentHeight() - cashLabelRect.height() - 3) / 2);
        cashBoxRect.offsetTo(cashLabelRect.right - cashBoxRect.width(), cashLabelRect.top);
    }

    //----------------------------------------------------------------------
    private void layoutProfitBox() {
        profitBoxRect.set(0, 0, (int) (profitBoxSizes[DeviceInfo.largeScreen][0] * getContentWidth()), (int) (profitBoxSizes[DeviceInfo.largeScreen][1] * getContentHeight()));

        if (DeviceInfo.largeScreen == 1) { // Don't draw profit box label on small screen.
            Paint paint = new Paint();
            paint.setTextSize(smallTextSize);
            paint.setTypeface(regularFont);
            profitLabelRect.set(0, 0, (int) (paint.measureText(profitLabel) + 0.5f) + profitBoxRect.right, profitBoxRect.bottom);
        } else {
            profitLabelRect.set(profitBoxRect);
        }
        // Starts where the cash label rect ends, so layoutCashBox must have run first.
        profitLabelRect.offsetTo(cashLabelRect.right, (getContentHeight() - profitLabelRect.height() - 3) / 2);
        profitBoxRect.offsetTo(profitLabelRect.right - profitBoxRect.width(), profitLabelRect.top);
    }

    //----------------------------------------------------------------------
    private void layoutTransactionsBox() {
        buttonHeight = (int) (0.6486486f * getContentHeight());
        int boxHeight = (int) (0.7027027f * getContentHeight());
        // The box width is a fixed multiple of its own height. A height of 28 gives a width of
        // 222.
        transactionsBoxRect.set(0, 0, (int) (7.9615383f * boxHeight), boxHeight);

        if (DeviceInfo.largeScreen == 1) { // Don't draw transactions box label on small screen.
            Paint paint = new Paint();
            paint.setTextSize(smallTextSize);
            paint.setTypeface(regularFont);
            transactionsLabelRect.set(0, 0, (int) (paint.measureText(transactionsLabel) + 0.5f) + transactionsBoxRect.right, transactionsBoxRect.bottom);
        } else {
            transactionsLabelRect.set(transactionsBoxRect);
        }
        // Starts where the profit label rect ends, so layoutProfitBox must have run first.
        transactionsLabelRect.offsetTo(profitLabelRect.right, (getContentHeight() - transactionsLabelRect.height() - 3) / 2);
        transactionsBoxRect.offsetTo(transactionsLabelRect.right - transactionsBoxRect.width(), transactionsLabelRect.top);

        // Splits the box into three side-by-side rects. For a 222-pixel-wide box the split points
        // fall 41 and 98 pixels from its left edge.
        int divPoint1 = transactionsBoxRect.left + (int) (0.18357489f * transactionsBoxRect.width() + 0.5f);
        divider1Rect.set(transactionsBoxRect.left, transactionsBoxRect.top, divPoint1, transactionsBoxRect.bottom);

        int divPoint2 = transactionsBoxRect.left + (int) (0.43961352f * transactionsBoxRect.width() + 0.5f);
        divider2Rect.set(divPoint1, transactionsBoxRect.top, divPoint2, transactionsBoxRect.bottom);

        addMoreRect.set(divPoint2, transactionsBoxRect.top, transactionsBoxRect.right, transactionsBoxRect.bottom);
    }

    public void setScrollOffset(int scroll) {
        scrollOffset = scroll;
    }

    //--------------------------------------------------------------------------
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // The old size is read before super.setBounds changes it, so the comparison below can
        // detect a resize.
        int oldWidth = getContentWidth();
        int oldHeight = getContentHeight();

        super.setBounds(left, top, right, bottom);

        if (oldWidth != getContentWidth() || oldHeight != getContentHeight()) {
            // The level number and all geometry refresh only on a size change; bounds set again at
            // the same size keep the previous layout.
            levelNumber = LevelTable.levelConfigs[Toggles.levelIndex].number;
            cornerRadius = 0.10810811f * getContentHeight();

            // computeTextMetrics supplies bigTextWidth, where the cash box starts, and each later
            // layout step chains from the previous right edge.
            computeTextMetrics();
            layoutCashBox();
            layoutProfitBox();
            layoutTransactionsBox();

            // Spread the boxes over the remaining width.
            float positionX = (float) (scrollOffset - transactionsBoxRect.right) / 4.0f;
            // When the scroll offset does not reach past the transactions box, the packed layout
            // is kept unchanged.
            if (positionX > 0.0f) {
                int moveLabelX = (int) (1.0f * positionX + 0.5f);
                cashLabelRect.offset(moveLabelX, 0);
                cashBoxRect.offset(moveLabelX, 0);

                moveLabelX = (int) (2.0f * positionX + 0.5f);
                profitLabelRect.offset(moveLabelX, 0);
                profitBoxRect.offset(moveLabelX, 0);

                moveLabelX = (int) (3.0f * positionX + 0.5f);
                // The dividers and addMoreRect move with the transactions box so the hit areas and
                // lines stay aligned with it.
                transactionsLabelRect.offset(moveLabelX, 0);
                transactionsBoxRect.offset(moveLabelX, 0);
                divider1Rect.offset(moveLabelX, 0);
                divider2Rect.offset(moveLabelX, 0);
                addMoreRect.offset(moveLabelX, 0);
            }
        }
    }

    //--------------------------------------------------------------------------
    @Override
    public void release() {
        // After this the rects and fonts are null, so the element must not be laid out or drawn
        // again.
        regularFont = null;
        boldFont = null;
        cashLabelRect = null;
        cashBoxRect = null;
        profitLabelRect = null;
        profitBoxRect = null;
        transactionsLabelRect = null;
        transactionsBoxRect = null;
        divider1Rect = null;
        divider2Rect = null;
        addMoreRect = null;
    }

    @Override
    public void drawContent(Canvas c) {
        Paint paint = new Paint();

        // The background is painted first over the whole canvas, so everything drawn later sits on
        // top of it.
        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, backgroundColors);
        background.setBounds(0, 0, c.getWidth(), c.getHeight());
        background.setDither(true);
        background.draw(c);

        // Separator lines along the bottom edge.
        paint.setColor(0xff646464);
        // Three rows along the bottom edge: the outer two are lighter and the middle one is
        // darker.
        c.drawLine(0, c.getHeight() - 1, c.getWidth(), c.getHeight() - 1, paint);
        c.drawLine(0, c.getHeight() - 3, c.getWidth(), c.getHeight() - 3, paint);
        paint.setColor(0xff414141);
        c.drawLine(0, c.getHeight() - 2, c.getWidth(), c.getHeight() - 2, paint);

        // The level number is drawn before the boxes, so any overlap is covered by the boxes.
        drawCashAmount(c);
        drawCashBox(c);
        drawProfitBox(c);
        drawTransactionsBox(c);
    }

}
