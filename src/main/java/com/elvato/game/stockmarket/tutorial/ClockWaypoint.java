package com.elvato.game.stockmarket.tutorial;

import com.elvato.game.stockmarket.anchor.UiPosition;
import com.elvato.game.stockmarket.anchor.Value;

/**
 * Contains parameters for nodes in a ClockTutorialStep motion arc
 *
 * @see MultiPointGestureStep
 */
public class ClockWaypoint {
    public UiPosition position;
    public Value side;
    /**
     * Seconds spent on the leg into this position, rounded to ticks; negative results count as 0.
     */
    public float delay;
    
    public ClockWaypoint(UiPosition position, Value side, float delay) {
        this.position = position;
        this.side = side;
        this.delay = delay;
    }
}
