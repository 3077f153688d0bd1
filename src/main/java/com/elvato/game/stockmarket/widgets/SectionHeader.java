/*
 * Draws a section title row into its own bitmap: gray text indented one row height, a rule from
 * the end of the text to the right edge, and a triangle on the left that points down when expanded
 * and right when collapsed. Every dimension scales from rowHeight. setRowHeight must therefore run
 * before setBounds, which derives the text size from it and forces the element's height to one
 * row.
 */
package com.elvato.game.stockmarket.widgets;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.PorterDuff.Mode;
import android.graphics.Typeface;

import com.elvato.game.stockmarket.layout.BitmapElement;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

public class SectionHeader  extends BitmapElement {
    
    //  arrow coordinates
    
    //  collapsed
    private static final float[] ARROW_UP_P1 = { 0.36f, 0.25f };
    private static final float[] ARROW_UP_P2 = { 0.6f, 0.5f };
    private static final float[] ARROW_UP_P3 = { 0.36f, 0.75f };
    
    //  expanded
    private static final float[] ARROW_DOWN_P1 = { 0.25f, 0.40f };
    private static final float[] ARROW_DOWN_P2 = { 0.75f, 0.40f };
    private static final float[] ARROW_DOWN_P3 = { 0.5f, 0.64f };
    
    private String text;
    private Typeface typeface;
    private float textSize;
    private boolean expanded;
    private int rowHeight;

    public SectionHeader(ElementView ctx, Widget parent) {
        super(ctx, parent);
        
        text = "";
        expanded = true;
        
        rowHeight = 20;
        
        typeface = Typeface.createFromAsset(ctx.getContext().getAssets(),
                "OpenSans-Bold.ttf");
    }
    
    //  draw collapsed arrow
    private void drawCollapsedArrow(Canvas canvas) {
        
        Paint painter = new Paint();
        painter.setColor(0xff808080);
        painter.setAntiAlias(true);
        
        // Vertices are fractions of rowHeight; at the default 20 they are (7.2, 5), (12, 10) and
        // (7.2, 15), a right-pointing triangle inside the row's first square.
        float p1x = rowHeight * ARROW_UP_P1[0];
        float p1y = rowHeight * ARROW_UP_P1[1];
        
        float p2x = rowHeight * ARROW_UP_P2[0];
        float p2y = rowHeight * ARROW_UP_P2[1];
        
        float p3x = rowHeight * ARROW_UP_P3[0];
        float p3y = rowHeight * ARROW_UP_P3[1];
        
        Path p = new Path();
        p.setFillType(Path.FillType.EVEN_ODD);
        p.moveTo(p1x, p1y);
        p.lineTo(p2x, p2y);
        p.lineTo(p3x, p3y);
        p.lineTo(p1x, p1y);
        p.close();
        
        canvas.drawPath(p, painter);
        
    }
    
    private void drawExpandedArrow(Canvas canvas) {
        
        Paint painter = new Paint();
        painter.setColor(0xff808080);
        painter.setAntiAlias(true);
        
        // At rowHeight 20 the points are (5, 8), (15, 8) and (10, 12.8), a downward-pointing
        // triangle.
        float p1x = rowHeight * ARROW_DOWN_P1[0];
        float p1y = rowHeight * ARROW_DOWN_P1[1];
        
        float p2x = rowHeight * ARROW_DOWN_P2[0];
        float p2y = rowHeight * ARROW_DOWN_P2[1];
        
        float p3x = rowHeight * ARROW_DOWN_P3[0];
        float p3y = rowHeight * ARROW_DOWN_P3[1];
        
        Path p = new Path();
        p.setFillType(Path.FillType.EVEN_ODD);
        p.moveTo(p1x, p1y);
        p.lineTo(p2x, p2y);
        p.lineTo(p3x, p3y);
        p.lineTo(p1x, p1y);
        p.close();
        
        canvas.drawPath(p, painter);
    }

    public void setRowHeight(int rowHeight) {
        // Zero or negative heights are ignored, keeping the previous value (20 by default).
        if (rowHeight > 0) {
            this.rowHeight = rowHeight;
        }
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        
        //  based on grid unit
        textSize = rowHeight * 0.6933333f;
        
        // Bottom is replaced by top plus rowHeight, so the header is always one row tall; with
        // rowHeight 75 the text size set above is about 52.
        super.setBounds(left, top, right, top + rowHeight);
    }
    
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void drawContent(Canvas canvas) {
        
        //  clear the canvas
        canvas.drawColor(0, Mode.CLEAR);
        
        Paint painter = new Paint();
        
        painter.setColor(0xff808080);
        painter.setTextSize(textSize);
        painter.setAntiAlias(true);
        painter.setTypeface(typeface);
        
        //  text starts one row height in from the left
        painter.setTextAlign(Align.LEFT);
        
        // x starts at rowHeight, leaving the first square for the arrow; the baseline sits 0.375
        // text sizes below the middle so the glyphs look centered.
        canvas.drawText(text, rowHeight, getContentHeight()/2 + textSize * 0.375f, painter);
        
        //  draw line to end of panel
        int padding = (rowHeight/5);
        // The rule starts a fifth of a row height after the text ends and stops the same distance
        // short of the right edge; at rowHeight 50 that gap is 10 pixels.
        canvas.drawLine(painter.measureText(text) + rowHeight + padding, canvas.getHeight()/2,
                canvas.getWidth() - padding, canvas.getHeight()/2,
                painter);
        
        //  draw arrow based on state
        if (expanded) {
            drawExpandedArrow(canvas);
        } else {
            drawCollapsedArrow(canvas);
        }
    }

    @Override
    public int getContentHeight() {
        // Reports rowHeight rather than a bounds height, so a parent can stack the header before
        // its setBounds runs.
        return rowHeight;
    }
    
    
}
