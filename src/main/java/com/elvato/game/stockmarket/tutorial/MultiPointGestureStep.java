package com.elvato.game.stockmarket.tutorial;

import com.elvato.cache.CacheScheduler;
import com.elvato.game.stockmarket.anchor.AnchorPoints;
import com.elvato.game.stockmarket.chart.Frame;
import com.elvato.game.stockmarket.view.ElementView;

/**
 * Perform a series of touch events at various points on the screen
 * - Used by ClockTutorialStep
 *
 */
public class MultiPointGestureStep extends HandGestureStep {
    
    private ClockWaypoint[] waypoints;
    private int waypointIndex;
    /**
     * Entry 0 is the start point; each later entry is the previous leg's destination, so the path
     * is continuous.
     */
    private Point[] fromPoints; //Starting points for each waypoint
    private Point[] toPoints; //Lazily computed as needed based on whatever frame the step appears on
    private int frame;
    /**
     * A value of -1 marks a count not yet computed; it is filled on the leg's first frame.
     */
    private int[] frameCounts;
    
    public MultiPointGestureStep(ClockWaypoint[] waypoints, Frame target, ElementView cursor, HandImage handImage, TrailEffect trail) {
        super(target, cursor, handImage, trail);
        this.waypoints = waypoints;
        waypointIndex = 0;
        frame = 0;
        // With null or empty waypoints the arrays stay null, and advance returns false before
        // indexing them.
        if (this.waypoints != null && this.waypoints.length > 0) {
            fromPoints = new Point[this.waypoints.length];
            toPoints = new Point[this.waypoints.length];
            frameCounts = new int[this.waypoints.length];
            for (int i = 0; i < frameCounts.length; i++) {
                frameCounts[i] = -1;
            }
        }
    }
    
    /**
     * Translate a waypoint's "Position" to a screen point based on animation frame
     * @param waypointIndex - waypoint to lookup
     * @return - 2-D point representing a coordinate on the screen, or null if not waypoint not found
     */
    private Point waypointPoint(int waypointIndex) {
        if (waypoints == null || waypointIndex < 0 || waypointIndex >= waypoints.length) {
            return null;
        }
        return AnchorPoints.anchorOf(waypoints[waypointIndex].position,
                waypoints[waypointIndex].side,
                getTarget());
    }
    
    /**
     * Get number of frames for a waypoint based on desired delay
     * @param waypointIndex - waypoint to lookup
     * @return - integer number of frames to wait before advancing to next waypoint
     */
    private int waypointFrames(int waypointIndex) {
        if (waypoints == null || waypointIndex < 0 || waypointIndex >= waypoints.length) {
            return 0;
        }
        // Rounded to the nearest tick: 0.5 s at 30 ticks per second gives 15 frames.
        int frames = (int)(waypoints[waypointIndex].delay * CacheScheduler.getTicksPerSecond() + 0.5f);
        if (frames < 0) {
            frames = 0;
        }
        return frames;
    }
    
    /**
     * Move one frame closer to completion
     * @return - true if there are more frames remaining for this step, else false
     */
    @Override
    public boolean advance() {
        if (getTarget() == null || waypoints == null || waypoints.length <= 0) {
            return false;
        }
        if (fromPoints[waypointIndex] == null) {
            if (waypointIndex == 0) {
                fromPoints[waypointIndex] = getStartPoint();
            } else {
                fromPoints[waypointIndex] = toPoints[waypointIndex - 1];
            }
        }
        if (toPoints[waypointIndex] == null) {
            // A destination that cannot be resolved ends the step with no touch-up.
            toPoints[waypointIndex] = waypointPoint(waypointIndex);
            if (toPoints[waypointIndex] == null) {
                return false;
            }
        }
        if (frameCounts[waypointIndex] == -1) {
            frameCounts[waypointIndex] = waypointFrames(waypointIndex);
        }
        // A single press on the very first frame starts one continuous drag across every leg.
        if (frame == 0 && waypointIndex == 0) {
            getTarget().hitTest(position.getX(), position.getY());
            state = CursorState.CURSOR_DRAG;
        } else if (frame > frameCounts[waypointIndex]) {
            return false;
        }
        int rx = toPoints[waypointIndex].getX() - fromPoints[waypointIndex].getX();
        int ry = toPoints[waypointIndex].getY() - fromPoints[waypointIndex].getY();
        // Dividing by the count minus 1 puts the leg's last frame on its destination. With 15
        // frames, frame 14 gives a ratio of 1.
        float ratio = (float)frame / (frameCounts[waypointIndex] - 1);
        int x = (int)(rx * ratio) + fromPoints[waypointIndex].getX();
        int y = (int)(ry * ratio) + fromPoints[waypointIndex].getY();
        position.setPosition(x, y);
        getTarget().onTouchMove(position.getX(), position.getY());
        frame++;
        // Frame 0 of the next leg repeats this leg's destination, because that leg's origin is
        // chained to it.
        if (frame >= frameCounts[waypointIndex]) {
            waypointIndex++;
            frame = 0;
        }
        if (waypointIndex >= waypoints.length) {
            // Snaps to the last waypoint so the release happens exactly there.
            position.copyFrom(toPoints[waypoints.length - 1]);
            getCursor().notifyListener(getTarget().onTouchUp(position.getX(), position.getY()));
            state = CursorState.CURSOR_UP;
            return false;
        }
        return true;
    }
}
