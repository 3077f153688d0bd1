/*
 * Draws a message centered in its bitmap and, when visible, a gray gradient button with a label
 * below the center, with text scaled from the widget width. buttonBounds is shared state:
 * drawButton sizes and places it in bitmap coordinates during a bitmap refresh, and setBounds and
 * invalidate then shift it into view coordinates so hitTest and onTouchUp can compare it with
 * touch points. A tap that both starts and ends inside the visible button calls the listener's
 * retryConnection.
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

import com.elvato.game.stockmarket.layout.BitmapElement;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

public class AdButton extends BitmapElement {
    
    //  gradient gray color values
    private static final int[] GRADIENT_COLORS = { 0xff404040, 0xff202020 };
    
    /**
     * Button rectangle, rebuilt in bitmap coordinates by drawButton and then moved to view
     * coordinates by setBounds and invalidate; hit tests rely on the second form.
     */
    private Rect buttonBounds;
    
    private AdButtonListener listener;
    
    private float textSize;
    
    private boolean visible;
    /**
     * Set by hitTest only when a visible button is touched; onTouchUp needs it, so a release
     * counts only if the press also began on the button.
     */
    private boolean pressed = false;
    
    private String message;
    private String label;
    
    private Typeface typeface;

    public AdButton(AdButtonListener clickListener, ElementView view, Widget parent) {
        super(view, parent);
        this.listener = clickListener;
        
        this.typeface = Typeface.createFromAsset(view.getContext().getAssets(),
                "OpenSans-Semibold.ttf");
        
        this.buttonBounds = new Rect();
        
        this.message = "";
    }
    
    private void drawButton(Canvas canvas) {
        
        Paint painter = new Paint();
        painter.setTypeface(typeface);
        painter.setTextSize(textSize);
        painter.setTextAlign(Align.CENTER);
        painter.setAntiAlias(true);
        
        // Width is the label width plus four text sizes of padding, and height is three text
        // sizes; with textSize 40 and a 200-pixel label the button is 360 by 120.
        buttonBounds.set(0, 0, (int) (painter.measureText(label) + textSize * 4), ((int) textSize) * 3);
        
        // Centers the button horizontally and puts its top half a text size below the vertical
        // middle, so it sits under the message drawn at the center.
        buttonBounds.offset(getContentWidth()/2 - buttonBounds.width()/2,
                getContentHeight()/2 + (int) (textSize/2));
        
        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                GRADIENT_COLORS);
        
        gradient.setDither(true);
        gradient.setBounds(buttonBounds.left, buttonBounds.top, buttonBounds.right - 1, buttonBounds.bottom);
        gradient.setCornerRadius(textSize/4);
        gradient.draw(canvas);
        
        painter.setColor(0xffefefef);
        // Adding a quarter of the text size to the middle lowers the baseline so the label looks
        // vertically centered in the button.
        canvas.drawText(label, buttonBounds.left + buttonBounds.width()/2,
                       buttonBounds.top + buttonBounds.height()/2 + textSize/4,
                painter);
        
        painter.setColor(0xff000000);
        painter.setStyle(Style.STROKE);
        
        RectF rounder = new RectF(buttonBounds);
        canvas.drawRoundRect(rounder, textSize/4, textSize/4, painter);
        
    }
    
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // Old size is read before super.setBounds so the check below can detect a real resize.
        int oldWidth = getContentWidth();
        int oldHeight = getContentHeight();
        super.setBounds(left, top, right, bottom);
        
        // Text size and bitmap are rebuilt only on a resize; a 1024-pixel width gives text size
        // 40. refreshBitmap leads to drawButton, which resets buttonBounds to bitmap coordinates,
        // hence the offset that follows.
        if (oldWidth != getContentWidth() || oldHeight != getContentHeight()) {
            //  text size is 10/256 of the width
            textSize = getContentWidth() * 0.0390625f;
            refreshBitmap();
        }
        
        // Runs on every call, with or without a resize, applying drawButton's centering formula
        // plus the widget's left and top.
        buttonBounds.offsetTo(getLeft() + getContentWidth()/2 - buttonBounds.width()/2,
                getTop() + getContentHeight()/2 + (int) (textSize/2));
    }
    
    /**
     * Redraws the bitmap with the current message, label and button before the redraw request,
     * then moves the button's hit rect back to view coordinates, as setBounds does.
     */
    @Override
    public void invalidate() {
        refreshBitmap();
        buttonBounds.offsetTo(getLeft() + getContentWidth()/2 - buttonBounds.width()/2,
                getTop() + getContentHeight()/2 + (int) (textSize/2));
        super.invalidate();
    }
    
    public void setMessage(String msg) {
        if (msg == null) {
            // A null message is stored as an empty string so drawContent always has text to draw.
            this.message = "";
        } else {
            this.message = msg;
        }
    }
    
    public void setButtonVisible(boolean isVisible) {
        // drawContent draws the button and hitTest accepts touches only while this is true.
        this.visible = isVisible;
    }

    @Override
    public boolean hitTest(int x, int y) {
        
        boolean hit = visible && buttonBounds.contains(x, y);
        
        if (hit) {
            pressed = true;
        } else {
            pressed = false;
        }
        
        return hit;

    }

    @Override
    public void drawContent(Canvas canvas) {
        
        // Clears the whole canvas to transparent before drawing so no earlier pixels remain.
        canvas.drawColor(0, Mode.CLEAR);
        Paint writer = new Paint();
        
        writer.setColor(0xffefefef);
        writer.setTextSize(textSize);
        writer.setTextAlign(Align.CENTER);
        writer.setAntiAlias(true);
        writer.setTypeface(typeface);
        
        // Message baseline sits at the canvas center, centered horizontally by the CENTER
        // alignment.
        canvas.drawText(message, canvas.getWidth()/2, canvas.getHeight()/2, writer);
        
        if (visible) {
            drawButton(canvas);
        }
    }

    public void setLabel(String label) {
        if (label == null) {
            // A null label becomes an empty string, which measureText in drawButton measures as
            // zero width.
            this.label = "";
        } else {
            this.label = label;
        }
    }

    @Override
    public Object onTouchUp(int x, int y) {
        
        // Fires only when the press began on the button and the finger lifts inside it; dragging
        // off before release cancels the tap.
        if (pressed && buttonBounds.contains(x, y)) {
            
            if (listener != null) {
                listener.retryConnection();
            }
        }
        
        // Reset on every release so the next gesture must hit the button again.
        pressed = false;
        
        return null;
    }

}
