package com.elvato.game.stockmarket.tutorial;

import android.graphics.Canvas;

import com.elvato.game.stockmarket.chart.Frame;
import com.elvato.game.stockmarket.view.ElementView;

/**
 * Contains elements of a tutorial step
 * 
 *
 */
public abstract class TutorialStep {
    /**
     * May be null; the gesture subclasses treat a null frame as nothing to do and return false on
     * their first advance.
     */
    private Frame target; //animation frame on which this step takes place (can be null)
    /**
     * Gesture steps pass it the result of each simulated touch-up through notifyListener when they
     * finish.
     */
    private ElementView cursor;
    
    /**
     * Constructor
     * @param target - animation frame where this step occurs
     */
    public TutorialStep(Frame target, ElementView cursor) {
        this.target = target;
        this.cursor = cursor;
    }
    
    /**
     * Animation frame where this step occurs (null if none)
     */
    public Frame getTarget() {
        return target;
    }
    
    /**
     * Draw the step
     * @param canvas - Surface to draw on
     */
    public void draw(Canvas canvas) { };
    
    /**
     * Move one frame closer to completion
     * @return - true if there are more frames remaining for this change of state, else false
     */
    abstract public boolean advance();
    
    /**
     * Get the cursor associated with this step
     * @return - ElementView from which input events occur
     */
    public ElementView getCursor() {
        return cursor;
    }
    
}
