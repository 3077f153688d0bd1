package com.elvato.game.stockmarket.tutorial;

import com.elvato.cache.CacheScheduler;
import com.elvato.game.stockmarket.anchor.AnchorPoints;
import com.elvato.game.stockmarket.anchor.UiPosition;
import com.elvato.game.stockmarket.anchor.Value;
import com.elvato.game.stockmarket.chart.Frame;
import com.elvato.game.stockmarket.view.ElementView;

/**
 * Animation where the pointer drags from one section of the screen to another
 * @see SlideToPointStep - Similar, but doesn't simulate a drag gesture
 *
 */
public class DragToPointStep extends HandGestureStep {
    private int steps;
    /**
     * The destination is resolved on the first advance, against the target frame as it is at that
     * moment.
     */
    private UiPosition target2;
    private Value side;
    private int step;
    private Point endPoint;
    
    /**
     * Drag the view to a destination point
     * @param target - destination point
     * @param side - whether to use the left or right side of the specified point
     * @param time - time in seconds to spend in animation
     * @param source - Animation frame containing the destination, and the cursor of this tutorial
     * @param cursor - view which receives input events from the cursor
     * @param handImage - image resource for the hand cursor
     * @param trail - details of the dots trail effect
     */
    public DragToPointStep(UiPosition target, Value side, float time,
            Frame source, ElementView cursor, HandImage handImage, TrailEffect trail) {
        super(source, cursor, handImage, trail);
        this.target2 = target;
        this.side = side;
        this.endPoint = null;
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
            endPoint = AnchorPoints.anchorOf(target2, side, getTarget());
        }
        if (step == 0) {
            // Presses at position, which start set to the start point.
            getTarget().hitTest(position.getX(), position.getY());
            state = CursorState.CURSOR_DRAG;
        }
        int rx = endPoint.getX() - getStartPoint().getX();
        int ry = endPoint.getY() - getStartPoint().getY();
        // Dividing by steps - 1 makes the last call land on endPoint. With 15 steps, step 14 gives
        // a ratio of 1.
        float ratio = (float)step / (steps - 1);
        // The cast truncates each offset toward zero before the start coordinate is added.
        int x = (int)(rx * ratio) + getStartPoint().getX();
        int y = (int)(ry * ratio) + getStartPoint().getY();
        position.setPosition(x, y);
        if (getTarget() != null) {
            getTarget().onTouchMove(position.getX(), position.getY());
        }
        step++;
        // The release is sent at the final point on the same call that reports completion.
        if (step >= steps) {
            getCursor().notifyListener(getTarget().onTouchUp(position.getX(), position.getY()));
            state = CursorState.CURSOR_UP;
            return false;
        }
        return true;
    }

}
