/*
 * Drives HandleWidget directly with touch events inside an 800x400 parent. turn traces a drag
 * around the clock in 10° steps and returns whatever onTouchUp asks for, while setDirection and
 * setOpen decide whether the clock stays in reach. Out of reach is measured as the up handle's
 * left edge at or past the parent's right edge.
 */
package com.elvato.game.stockmarket.chart;

import static org.junit.Assert.*;

import android.graphics.Rect;

import com.elvato.cache.CacheScheduler;
import com.elvato.game.stockmarket.command.AdvanceCommand;
import com.elvato.game.stockmarket.layout.Widget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The clock's rules: only a full clockwise turn from the top handle asks for an advance, and the
 * clock slides out of reach while a fund is out of balance or cash is below zero.
 */
@RunWith(RobolectricTestRunner.class)
public class HandleWidgetTest
{
    /**
     * An empty anonymous subclass gives the clock a parent whose right edge marks the point past
     * which the clock is out of reach.
     */
    private final Widget parent = new Widget(null, null)
    {
    };
    private HandleWidget clock;

    @Before
    public void setUp()
    {
        parent.setBounds(0, 0, 800, 400);
        clock = new HandleWidget(null, parent);
        // A 190x190 clock in the parent's lower right, so its handles start inside the parent.
        clock.setBounds(600, 200, 790, 390);
    }

    @After
    public void tearDown()
    {
        CacheScheduler.getInstance().stop();
    }

    @Test
    public void onlyAFullTurnFromTheTopHandleAdvances()
    {
        assertTrue(turn(360) instanceof AdvanceCommand);
        // Three quarters of a turn, or a turn back the wrong way, ask for nothing.
        assertNull(turn(270));
        // -360 traces the same circle anticlockwise.
        assertNull(turn(-360));
        // A drag can only start on the top handle.
        Rect right = clock.getRightHandle();
        assertFalse(clock.hitTest(right.centerX(), right.centerY()));
    }

    @Test
    public void theClockHidesWhileAFundIsOutOfBalanceOrCashIsBelowZero()
    {
        // (reverse, forward) = (a fund needs balancing, cash is below zero)
        clock.setDirection(true, false);
        assertOutOfReach();
        clock.setDirection(false, false);
        slide();
        Rect top = clock.getUpHandle();
        assertTrue(clock.hitTest(top.centerX(), top.centerY()));
        clock.onTouchUp(top.centerX(), top.centerY());

        clock.setDirection(false, true);
        assertOutOfReach();
        // An open overlay closes it too, and nothing opens it while cash stays below zero.
        clock.setOpen(true);
        slide();
        assertTrue(clock.getUpHandle().left >= parent.getRight());
    }

    private void assertOutOfReach()
    {
        // The handle's place is taken before sliding so the test can check afterwards that a touch
        // there misses.
        Rect onScreen = clock.getUpHandle();
        slide();
        assertTrue(clock.getUpHandle().left >= parent.getRight());
        assertFalse(clock.hitTest(onScreen.centerX(), onScreen.centerY()));
    }

    /** Runs the slide to its end, as the scheduler's ticks would. */
    private void slide()
    {
        for (int i = 0; i < 100 && clock.isValid(); i++)
        {
        }
    }

    /** Touches the top handle, drags around the centre by the given angle and lets go. */
    private Object turn(int degrees)
    {
        Rect b = clock.getBounds();
        // Two fifths of the width, 76 px for this 190-wide clock, puts the starting touch on the
        // top handle above the centre.
        int r = b.width() * 2 / 5;
        int x = b.centerX(), y = b.centerY() - r;
        assertTrue(clock.hitTest(x, y));
        // Each step moves 10° in the turn's direction, so degrees must be a multiple of 10 or the
        // loop never reaches it; 360 gives 36 moves, the last one back on the top handle.
        for (int a = 0; a != degrees; a += Integer.signum(degrees) * 10)
        {
            double t = Math.toRadians(a + Integer.signum(degrees) * 10);
            // x follows sin and y minus cos, so positive angles run clockwise on a screen whose y
            // grows downward.
            x = b.centerX() + (int) (r * Math.sin(t));
            y = b.centerY() - (int) (r * Math.cos(t));
            clock.onTouchMove(x, y);
        }
        return clock.onTouchUp(x, y);
    }
}
