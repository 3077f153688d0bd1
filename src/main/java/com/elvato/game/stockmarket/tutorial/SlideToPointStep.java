package com.elvato.game.stockmarket.tutorial;

import com.elvato.cache.CacheScheduler;
import com.elvato.game.stockmarket.anchor.AnchorPoints;
import com.elvato.game.stockmarket.anchor.UiPosition;
import com.elvato.game.stockmarket.anchor.Value;
import com.elvato.game.stockmarket.chart.Frame;
import com.elvato.game.stockmarket.view.ElementView;

/**
 * Animation where the pointer slides to a point without simulating a drag gesture
 *
 */
public class SlideToPointStep extends HandGestureStep {
    private int steps;
    /**
     * Resolved lazily on the first advance, like DragToPointStep.
     */
    private UiPosition target3;
    private Value side;
    private int step;
    private Point endPoint;

    
    /**
     * Slide the view to a destination point
     * @param target - destination point
     * @param side - whether to use the left or right side of the specified point
     * @param time - time in seconds to spend in animation
     * @param source - Animation frame containing the destination, and the cursor of this tutorial
     * @param cursor - view which receives input events from the cursor
     * @param handImage - image resource for the hand cursor
     * @param trail - details of the dots trail effect
     */
    public SlideToPointStep(UiPosition target, Value side, float time,
            Frame source, ElementView cursor, HandImage handImage, TrailEffect trail) {
        super(source, cursor, handImage, trail);
        target3 = target;
        this.side = side;
        endPoint = null;
        // Truncated: 30 ticks per second for 0.5 s gives 15 steps.
        steps = (int)(CacheScheduler.getTicksPerSecond() * time);
        if (steps < 0) {
            steps = 0;
        }
        step = 0;
    }

    @Override
    public boolean advance() {
        if (getTarget() == null) {
            return false;
        }
        if (endPoint == null) {
            endPoint = AnchorPoints.anchorOf(target3, side, getTarget());
        }
        // Only position moves here; no touch events are sent, and state keeps whatever start set.
        int rx = endPoint.getX() - getStartPoint().getX();
        int ry = endPoint.getY() - getStartPoint().getY();
        // steps - 1 puts the last call on endPoint. With 15 steps, step 14 gives a ratio of 1.
        float ratio = (float)step / (steps - 1);
        int x = (int)(rx * ratio) + getStartPoint().getX();
        int y = (int)(ry * ratio) + getStartPoint().getY();
        position.setPosition(x, y);
        step++;
        // Returns false on the call that reaches endPoint.
        return (step < steps);
    }

}
