/*
 * Draws one purchasable item as a row in its own bitmap: the product label looked up from the
 * target id on the left, the stock quantity right-aligned, a separator along the bottom and a
 * gradient Buy button on the right. Every dimension is a multiple of rowHeight, which the parent
 * sets through setRowHeight before calling setBounds. A touch-down on the button marks the row
 * pressed, and the following release passes the target id to the TargetListener.
 */
package com.elvato.game.stockmarket.widgets;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff.Mode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;

import com.elvato.game.stockmarket.billing.BillingManager;
import com.elvato.game.stockmarket.layout.BitmapElement;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

public class TradeRow extends BitmapElement {
    
    //  label positions based on grid unit
    private static final float[] LEFT_TEXT_POS = { 0.230f, .627118644f }; 
    /**
     * The x entry is measured leftward from the row's right edge and is slightly larger than the
     * button's left inset, so right-aligned detail text ends just before the button.
     */
    private static final float[] RIGHT_TEXT_POS = { 2.083051f, .627118644f };
    
    //  gradient gray color values
    private static final int[] BUTTON_COLORS = { 0xff606060, 0xff404040 };
    
    //  button layout ratio
    private static final float[] BUTTON_LAYOUT = { 1.913559f, 0.0847458f, 0.1677966f, .915254f };
    
    private Typeface regularTypeface;
    private Typeface boldTypeface;
    
    /**
     * Button rectangle in layout coordinates. BUTTON_LAYOUT gives, in row heights, the left and
     * right insets from the row's right edge (entries 0 and 2) and the top and bottom from the
     * row's top (entries 1 and 3).
     */
    private Rect buttonHitBounds;
    
    private String actionLabel;
    
    private float textSize;
    
    private String title;
    private String detail;
    private String amount;
    
    /**
     * Set by hitTest when the touch lands on the button and read by onTouchUp.
     */
    private boolean pressed;
    
    private String target;
    
    private TargetListener listener;
    
    private int rowHeight;

    public TradeRow(String title, String stockQuantity, String target,
            TargetListener listener,
            ElementView ctx, Widget parent) {
        super(ctx, parent);
        
        actionLabel = "Buy";
        
        pressed = false;
        
        this.listener = listener;
        
        this.rowHeight = 20;  //  default
        
        this.title = title;
        // The amount text is looked up from the target id once, at construction.
        this.amount = BillingManager.getProductLabel(target);
        this.detail = stockQuantity;
        this.target = target;
        
        this.regularTypeface = Typeface.createFromAsset(ctx.getContext().getAssets(),
                "OpenSans-Semibold.ttf");
        this.boldTypeface = Typeface.createFromAsset(ctx.getContext().getAssets(),
                "OpenSans-Bold.ttf");
        
        this.buttonHitBounds = new Rect();
    }
    
    private void drawDetails(Canvas canvas) {
        
        //  create text painter
        Paint painter = new Paint();
        
        painter.setColor(0xffefefef);
        painter.setTextSize(textSize);
        painter.setTypeface(regularTypeface);
        painter.setAntiAlias(true);
        
        //  draw product label text
        float left = LEFT_TEXT_POS[0] * rowHeight;
        // With rowHeight 100 the amount starts at x 23 with its baseline at y 62.7.
        float top = (LEFT_TEXT_POS[1] * rowHeight);
        
        canvas.drawText(amount, left, top, painter);
        
        //  right-align detail text
        painter.setTextAlign(Align.RIGHT);
        
        // At rowHeight 100 on a 1000-pixel row the detail text ends at x 791.7, left of the
        // button, which starts at 809.
        float right = canvas.getWidth() - RIGHT_TEXT_POS[0] * rowHeight;
        
        canvas.drawText(detail, right, top, painter);   
        
        //  draw separator at bottom
        int windowOff = (int) (rowHeight * 0.2f);
        painter.setStrokeWidth(2);
        painter.setColor(0xff505050);
        // The separator is drawn on the last pixel row, 2 pixels thick, inset a fifth of a row
        // height on each side (20 pixels at rowHeight 100).
        canvas.drawLine(windowOff, canvas.getHeight() - 1, canvas.getWidth() - windowOff, canvas.getHeight() - 1, painter);
        
    }
    
    private void drawButton(Canvas canvas) {
        
        //  calculate button dimensions
        Rect buttonBounds = new Rect();
        // Drawn in the row's own canvas from its width; buttonHitBounds holds the same rectangle in layout
        // coordinates for hit tests.
        buttonBounds.left = canvas.getWidth() - (int) (BUTTON_LAYOUT[0] * rowHeight);
        // At rowHeight 100 on a 1000-pixel canvas the button spans x 809 to 984 and y 8 to 91.
        buttonBounds.top = (int) (BUTTON_LAYOUT[1] * rowHeight);
        buttonBounds.right = canvas.getWidth() - (int) (BUTTON_LAYOUT[2] * rowHeight);
        buttonBounds.bottom = (int) (BUTTON_LAYOUT[3] * rowHeight);
        
        // Corner radius and label size scale with the row, about 13.6 and 32 pixels at rowHeight
        // 100.
        float radius = 0.1355932203f * rowHeight;
        
        // create vertical gradient
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, BUTTON_COLORS);
        gd.setDither(true);
        gd.setBounds(buttonBounds.left, buttonBounds.top, buttonBounds.right, buttonBounds.bottom);
        gd.setCornerRadius(radius);
        gd.draw(canvas);
        
        //  Draw a round rect border
        Paint borderBrush = new Paint();
        borderBrush.setColor(0xff000000);
        borderBrush.setAntiAlias(true);
        borderBrush.setStyle(Style.STROKE);
        
        RectF rounder = new RectF(buttonBounds);
        canvas.drawRoundRect(rounder, radius, radius, borderBrush);
        
        float fontSize = 0.32034f * rowHeight;
        
        //  draw label
        borderBrush.setStyle(Style.FILL);
        borderBrush.setTextSize(fontSize);
        borderBrush.setTypeface(boldTypeface);
        borderBrush.setColor(0xffefefef);
        borderBrush.setTextAlign(Align.CENTER);
        
        // Reuses the border paint, switched to fill, for a centered label lowered a quarter of the
        // font size so it looks vertically centered.
        canvas.drawText(actionLabel, buttonBounds.left + buttonBounds.width()/2,
                buttonBounds.top + buttonBounds.height()/2 + fontSize/4,
                borderBrush);
        
    }

    public void setRowHeight(int newRowHeight) {
        
        this.rowHeight = newRowHeight;
        
        // Text size is about 0.43 row heights, 42.9 pixels at rowHeight 100.
        this.textSize = 0.4293785f * newRowHeight;
        
        // Sizes the hit rectangle from the same ratios as the drawn button and positions it from
        // the current bounds; setBounds positions it again once the final right and top are known.
        buttonHitBounds.set(0, 0,
                (int) ((BUTTON_LAYOUT[0] - BUTTON_LAYOUT[2]) * rowHeight),
                (int) ((BUTTON_LAYOUT[3] - BUTTON_LAYOUT[1]) * rowHeight));
        
        buttonHitBounds.offsetTo(getRight() - (int) (BUTTON_LAYOUT[0] * rowHeight),
                getTop() + (int) (BUTTON_LAYOUT[1] * rowHeight));
    }
    
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        
        // Height is forced to rowHeight, ignoring the bottom argument.
        super.setBounds(left, top, right, top + rowHeight);
        
        //  based on right and top
        buttonHitBounds.offsetTo(getRight() - (int) (BUTTON_LAYOUT[0] * rowHeight),
                getTop() + (int) (BUTTON_LAYOUT[1] * rowHeight));
        
    }

    @Override
    public boolean hitTest(int x, int y) {
        
        // A touch-down outside the button clears pressed, so a press on the text area never
        // reaches the listener.
        if (buttonHitBounds.contains(x, y)) {
            pressed = true;
        } else {
            pressed = false;
        }
        
        return pressed;

    }

    @Override
    public void drawContent(Canvas canvas) {
        
        canvas.drawColor(0, Mode.CLEAR);
        
        drawDetails(canvas);
        drawButton(canvas);
    }

    @Override
    public int getContentHeight() {
        // Reports rowHeight so StackPanel can sum row heights before bounds are set.
        return rowHeight;
    }

    @Override
    public Object onTouchUp(int x, int y) {
        // Relies only on the pressed flag from touch-down; the release position is not checked.
        if (pressed && listener != null) {
            listener.onTargetSelected(target);
        }
        return null;
    }

}
