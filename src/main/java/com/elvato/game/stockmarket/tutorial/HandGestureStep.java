package com.elvato.game.stockmarket.tutorial;

import android.graphics.Canvas;

import com.elvato.game.stockmarket.chart.Frame;
import com.elvato.game.stockmarket.view.ElementView;

/**
 * Have a hand gesture occur during this tutorial step
 * 
 *
 */
public abstract class HandGestureStep extends TutorialStep {
    /**
     * getPosition hands out this same object, so callers must treat it as read-only.
     */
    protected Point position = new Point();
    private Point startPoint = new Point();
    /**
     * Stays null until start is called; draw then shows the pointing image.
     */
    protected CursorState state;
    protected HandImage handImage;
    protected TrailEffect trail;
    
    public HandGestureStep(Frame target, ElementView cursor, HandImage handImage, TrailEffect trail) {
        super(target, cursor);
        this.handImage = handImage;
        this.trail = trail;
    }
    
    @Override
    public void draw(Canvas canvas) {
        // Only CURSOR_DRAG uses the drag bitmap; UP, DOWN and null all draw the pointing hand.
        if (state == CursorState.CURSOR_DRAG) {
            handImage.draw(position, false, canvas);
        } else {
            handImage.draw(position, true, canvas);
        }
    }

    /**
     * Start the effect
     */
    public void start(Point point, CursorState state) {
        // Copies the values, so later changes to the caller's point do not move the start. Before
        // start, both points sit at (0,0).
        startPoint.copyFrom(point);
        position.copyFrom(point);
        this.state = state;
    }
    
    /**
     * Initial position of hand pointer
     * @return - 2-D point representing screen coordinates where the hand starts (Pixels)
     */
    public Point getStartPoint() {
        // This is the internal object, and MultiPointGestureStep uses it directly as its first
        // leg's origin.
        return startPoint;
    }
    
    /**
     * Coordinates of hand
     * @return - 2-D point (Pixels, read-only)
     */
    public Point getPosition() {
        return position;
    }
    
    /**
     * Hand state (Read-only)
     * @return - current cursor state
     */
    public CursorState getState() {
        return state;
    }
}
