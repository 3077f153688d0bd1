package com.elvato.game.stockmarket.tutorial;

import com.elvato.game.stockmarket.anchor.UiPosition;
import com.elvato.game.stockmarket.chart.Frame;
import com.elvato.game.stockmarket.view.ElementView;

/**
 * 
 * Moves the cursor to clock positions in order
 *
 */
public class ClockTutorialStep extends MultiPointGestureStep {
    
    /**
     * Tutorial step which moves the cursor to various clock positions on the screen
     * @param delay - number of seconds to wait between positions
     * @param target - animation frame this step will occur on
     * @param cursor - view which receives input events from the cursor
     */
    public ClockTutorialStep(float delay, Frame target, ElementView cursor, HandImage handImage, TrailEffect trail) {
        // Eight legs run clockwise from 1:30 round to 12, each taking delay seconds, with side
        // null throughout. With delay 0.5 the whole sweep lasts about 4 s, and the touch-up
        // happens at CLOCK_12.
        super(new ClockWaypoint[] {
                new ClockWaypoint(UiPosition.CLOCK_1_30, null, delay),
                new ClockWaypoint(UiPosition.CLOCK_3, null, delay),
                new ClockWaypoint(UiPosition.CLOCK_4_30, null, delay),
                new ClockWaypoint(UiPosition.CLOCK_6, null, delay),
                new ClockWaypoint(UiPosition.CLOCK_7_30, null, delay),
                new ClockWaypoint(UiPosition.CLOCK_9, null, delay),
                new ClockWaypoint(UiPosition.CLOCK_10_30, null, delay),
                new ClockWaypoint(UiPosition.CLOCK_12, null, delay)
        }, target, cursor, handImage, trail);
    }
}
