package com.elvato.game.stockmarket.tutorial;

import com.elvato.cache.CacheScheduler;
import com.elvato.game.stockmarket.chart.Frame;
import com.elvato.game.stockmarket.view.ElementView;

public class TapGestureStep extends HandGestureStep {
    /**
     * A quarter second of ticks, truncated: 30 ticks per second gives 7 frames.
     */
    private int holdFrames = (int)(CacheScheduler.getTicksPerSecond() * 0.25f); //Expected to be at least one frame
    private int frame;
    
    /**
     * Perform a tap gesture
     * @param target - animation frame where the tap takes place (or null)
     * @param cursor - view which receives input events from the cursor
     * @param handImage - image resource for the hand cursor
     * @param trail - details of the dots trail effect
     */
    public TapGestureStep(Frame target, ElementView cursor, HandImage handImage, TrailEffect trail) {
        super(target, cursor, handImage, trail);
        // Clamps only negative values; zero is kept.
        if (holdFrames < 0) {
            holdFrames = 0;
        }
        frame = 0;
    }
    
    @Override
    public boolean advance() {
        if (getTarget() == null) {
            return false;
        }
        // The first call presses down at the current position and spawns a single trail dot.
        if (frame == 0) {
            getTarget().hitTest(position.getX(), position.getY());
            state = CursorState.CURSOR_DOWN;
            if (trail != null) {
                trail.addDot(new FadingDot(position.getX(), position.getY(), 
                        trail.getMinRadius(), trail.getMaxRadius(), trail.getColor(), trail.getAlpha()));
            }
        }
        frame++;
        if (frame == holdFrames) {
            // At 7 hold frames, the press happens on call 1 and the release on call 7, which
            // returns false.
            getCursor().notifyListener(getTarget().onTouchUp(position.getX(), position.getY()));
            state = CursorState.CURSOR_UP;
            return false;
        }
        // For holdFrames of 1 or more, this is true on every call before the release.
        return (frame <= holdFrames);
    }

}
