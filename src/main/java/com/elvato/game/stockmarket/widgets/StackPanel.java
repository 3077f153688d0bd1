/*
 * Stacks a SectionHeader above a column of TradeRow children and sizes itself to their total
 * height. setBounds derives a layout unit from the width, hands it to layoutChildren to set every
 * row height, then places the header and each non-null row from top to bottom. A touch goes to the
 * first child whose hitTest accepts it, and that child receives the moves and the release until
 * the gesture ends.
 */
package com.elvato.game.stockmarket.widgets;

import android.graphics.Canvas;

import com.elvato.game.stockmarket.layout.FixedHeightElement;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

public class StackPanel extends FixedHeightElement {
    
    private SectionHeader header;
    
    private TradeRow children[];
    
    /**
     * Sum of the header height and the non-null row heights, recomputed by layoutChildren and
     * setBounds and reported as the panel's content height.
     */
    private int totalHeight;
    
    /**
     * Child that accepted the current touch-down; cleared on release or when nothing is hit.
     */
    private Widget pressedChild = null;

    public StackPanel(String sectionTitle, TradeRow[] childRows, ElementView ctx, Widget parent) {
        super(0, ctx, parent);
        
        //  create section header
        this.header = new SectionHeader(ctx, this);
        header.setText(sectionTitle);
        
        //  store child rows
        this.children = childRows;
    }
    
    public int layoutChildren(int width) {
        
        int rowHeight = 0;
        
        if (width > 0) {
            
            //  size the header by the layout unit, rows are scaled from it
            header.setRowHeight(width);
            totalHeight = header.getContentHeight();
            
            // Rows are 2.36 layout units tall, rounded to nearest; a unit of 50 gives a 50-pixel
            // header and 118-pixel rows.
            rowHeight = (int) (width * 2.36f + 0.5f);
            
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    if (children[i] != null) {
                        children[i].setRowHeight(rowHeight);
                        totalHeight += children[i].getContentHeight();
                    }
                }
            }
        }
        // Returns 0 when width is not positive, leaving row heights and totalHeight unchanged.
        return rowHeight;
    }
    
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        
        // Layout reruns only when the width differs from the current bounds, checked before
        // super.setBounds changes them; the unit is 25/512 of the width, so 1024 pixels give 50.
        if (getContentWidth() != (right - left)) {
            layoutChildren((int) ((right - left) * 0.048828125f));
        }
        
        header.setBounds(left, top, right, bottom);
        // Restarts the running total at the header height so each row's top equals the height of
        // everything above it.
        totalHeight = header.getContentHeight();
        
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                if (children[i] != null) {
                    children[i].setBounds(left, top + totalHeight, right, bottom);
                    totalHeight += children[i].getContentHeight();
                }
            }
        }
        
        // The panel's own height becomes the stacked total, whatever bottom was passed.
        super.setBounds(left, top, right, top + totalHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        
        canvas.save();
        
        canvas.clipRect(getBounds());
        
        header.draw(canvas);
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                if (children[i] != null) {
                    children[i].draw(canvas);
                }
            }
        }
        
        canvas.restore();
    }
    
    @Override
    public boolean hitTest(int x, int y) {
        
        //  test header
        if (header.hitTest(x, y)) {
            pressedChild = header;
            return true;
        } else {
            
            if (children != null) {
                //  test children
                for (int i = 0; i < children.length; i++) {
                    if (children[i].hitTest(x, y)) {
                        pressedChild = children[i];
                        return true;
                    }
                }
            }
            
            pressedChild = null;
        }
        return false;
    }
    
    @Override
    public void release() {
        super.release();
        
        if (header != null) {
            header.release();
        }
        
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                if (children[i] != null) {

                    children[i].release();
                    // Entries are nulled after release, and both fields are cleared below, so the
                    // panel no longer references released children.
                    children[i] = null;
                }
            }
        }
        
        header = null;
        children = null;
    }

    @Override
    public void onTouchMove(int x, int y) {
        if (pressedChild != null) {
            pressedChild.onTouchMove(x, y);
        }
    }

    @Override
    public int getContentHeight() {
        return totalHeight;
    }

    @Override
    public Object onTouchUp(int x, int y) {
        
        Object result = null;
        
        if (pressedChild != null) {
            result = pressedChild.onTouchUp(x, y);
        }
        
        // Cleared after forwarding so the next gesture must begin with a new hitTest.
        pressedChild = null;
        
        return result;
    }

}
