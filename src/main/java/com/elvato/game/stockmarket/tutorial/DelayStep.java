package com.elvato.game.stockmarket.tutorial;

import com.elvato.cache.CacheScheduler;
import com.elvato.game.stockmarket.chart.Frame;
import com.elvato.game.stockmarket.view.ElementView;

/**
 * Pause the action for a period of time
 */
public class DelayStep extends HandGestureStep {
    private int duration; //Expected to be at least one frame
    private int frame = 0;
    
    /**
     * Wait for specified time period
     * @param duration - time in seconds
     * @param target - animation frame this step will occur on
     * @param cursor - fake input events
     * @param handImage - image resource for the hand cursor
     * @param trail - details of the dots trail effect
     */
    public DelayStep(float duration, Frame target, ElementView cursor, HandImage handImage, TrailEffect trail) {
        super(target, cursor, handImage, trail);
        // Truncated: 30 ticks per second for 1.5 s gives 45 frames.
        this.duration = (int)(CacheScheduler.getTicksPerSecond() * duration);
        if (this.duration < 0) {
            this.duration = 0;
        }
    }
    
    @Override
    public boolean advance() {
        // Returns true for the first duration - 1 calls. It ends on the first call when duration
        // is 0 or 1, and the target frame is not checked.
        frame++;
        return (frame < duration);
    }

}
