/*
 * Draws an ad offer straight onto the view's canvas: three message lines and a gradient button,
 * both chosen by the AdManager state. That state indexes MESSAGE_LINES and BUTTON_LABELS, so it
 * must stay within 0 to 2. All geometry comes from a layout unit computed in setBounds. Releasing
 * inside the button loads an ad in state 0, shows it in state 2, and does nothing while loading.
 */
package com.elvato.game.stockmarket.widgets;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;

import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

public class SponsorBanner extends Widget {
    
    //  position of message text as fraction of layout unit
    private static final float[] STOP_POSITIONS = {0.230f, .627118644f};
    
    //  text lines - index into this by the ad state!
    private static final String[][] MESSAGE_LINES = {
            {   "Earn transactions by visiting our sponsor\u2019s",
                "website.  The ad could not be loaded! Check",
                "your internet connection and tap the button."
            }, {
                "Earn transactions by visiting our sponsor\u2019s",
                "website.  Attempting to load an ad...",
                ""
            },{
                "Earn transactions by visiting our sponsor\u2019s",
                "website.  View the ad and then tap it to",
                "receive 2 transactions."
            }
    };
    
    //  gradient gray color values
    private static final int[] GRADIENT_COLORS = { 0xff606060, 0xff404040 };
    
    //  button layout ratios of layout unit
    private static final float[] LAYOUT_RATIOS = {1.913559f, 0.0847458f, 0.1677966f, 0.915254f};
    
    //  labels to place on the button
    private static final String[] BUTTON_LABELS = { "Load Ad", "Loading...", "View Ad"};
    
    //  layout unit / rect of button
    private int size;
    private Rect buttonBounds;
    
    private Typeface regularTypeface;
    private Typeface boldTypeface;
    
    /**
     * Read on every draw and tap, so the banner always reflects the manager's current state
     * without being notified.
     */
    private AdManager state;
    
    private Paint messagePaint;
    private Paint labelPaint;

    public SponsorBanner(AdManager adState, ElementView view, Widget parent) {
        super(view, parent);
        
        this.buttonBounds = new Rect();
        
        this.regularTypeface = Typeface.createFromAsset(view.getContext().getAssets(),
                "OpenSans-Semibold.ttf");
        this.boldTypeface = Typeface.createFromAsset(view.getContext().getAssets(),
                "OpenSans-Bold.ttf");
        
        //  create paints
        messagePaint = new Paint();
        messagePaint.setColor(0xffefefef);
        messagePaint.setAntiAlias(true);
        messagePaint.setTypeface(regularTypeface);
        
        labelPaint = new Paint();
        labelPaint.setTypeface(boldTypeface);
        labelPaint.setColor(0xffefefef);
        labelPaint.setTextAlign(Align.CENTER);
        labelPaint.setAntiAlias(true);
        
        this.state = adState;
    }

    private void drawMessage(Canvas canvas) {
        
        //  layout location based on layout unit
        float left = getLeft() + (int) (size * STOP_POSITIONS[0]);
        // Drawing is in view coordinates, so the widget's left and top are added; with size 112
        // the first baseline starts 25 pixels right of left and 70 below top.
        float top = getTop() + (int) (size * STOP_POSITIONS[1]);
        
        //  line spacing
        float lineSpacing = size * 0.06f;
        
        //  get line index based on state
        int position = state.getState();
        
        // Each line moves the baseline down by the text size plus 6% of the layout unit; an empty
        // string still takes its slot.
        for (int i = 0; i < MESSAGE_LINES[position].length; i++) {
            canvas.drawText(MESSAGE_LINES[position][i], left, top, messagePaint);
            top += messagePaint.getTextSize() + lineSpacing;
        }
    }

    private void drawButton(Canvas canvas) {
        
        //  corner radius based on layout unit
        float radius = 0.1355932203f * size;
        
        // create vertical gradient
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, GRADIENT_COLORS);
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
        
        int position = state.getState();
        
        // Label is centered horizontally and lowered a quarter of the text size from the button's
        // middle to look vertically centered.
        canvas.drawText(BUTTON_LABELS[position], buttonBounds.left + buttonBounds.width()/2, buttonBounds.top + buttonBounds.height()/2
                + labelPaint.getTextSize()/4,
                labelPaint);

    }
    
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        
        // The layout unit is about a tenth of the width: a 1080-pixel-wide banner gives size 112.
        int newSize = (int) ((right - left) * 0.104240282f);
        
        // Text sizes and button dimensions change only with the unit; at size 112 the message text
        // is about 48, the label about 36, and the button 195 by 93.
        if (size != newSize) {
            
            this.size = newSize;
            
            messagePaint.setTextSize(size * 0.4293785f);
            labelPaint.setTextSize(size * 0.32034f);
            
            buttonBounds.set(0, 0, (int) ((LAYOUT_RATIOS[0] - LAYOUT_RATIOS[2]) * size), (int) ((LAYOUT_RATIOS[3] - LAYOUT_RATIOS[1]) * size));
        }
        
        // Height is fixed at about 2.93 units, 328 pixels at size 112, whatever bottom is passed.
        super.setBounds(left, top, right, top + (int) (2.932203390f * size));
        
        // Runs after super.setBounds so getLeft and getTop are current; the button is centered
        // horizontally with its top 1.898 units down, 212 pixels at size 112.
        buttonBounds.offsetTo(getLeft() + getContentWidth()/2 - buttonBounds.width()/2, getTop() + (int) (1.898305085f * size));
        
    }

    @Override
    public void draw(Canvas canvas) {
        // The clip keeps the message and button inside the banner; restore removes it for later
        // drawing.
        canvas.save();
        canvas.clipRect(getBounds());
        
        drawMessage(canvas);
        drawButton(canvas);
        
        canvas.restore();
    }

    @Override
    public boolean hitTest(int x, int y) {
        // No pressed flag is kept here, so onTouchUp checks the bounds again itself.
        return buttonBounds.contains(x, y);
    }

    @Override
    public Object onTouchUp(int x, int y) {
        if (buttonBounds.contains(x, y)) {
            
            int i = state.getState();
            
            // State 1 means a load is already running, so a tap then does nothing.
            if(i == 2) {
                state.show();
            } else if (i == 0) {
                state.load();
            }
        }
        return null;
    }

}
