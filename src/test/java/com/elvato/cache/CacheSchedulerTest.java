/*
 * Exercises the shared CacheScheduler singleton. Adding a listener starts its timer and a repeated
 * add is refused; a Validatable entry that turns invalid makes the scheduler go idle; suspend
 * keeps it idle until stop. Every test uses the same instance, so tearDown stops it to reset the
 * timer and the suspension.
 */
package com.elvato.cache;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheSchedulerTest
{
    /**
     * The same instance in every test, so state would carry over without the stop in tearDown.
     */
    private final CacheScheduler scheduler = CacheScheduler.getInstance();
    private int ticks;

    @After
    public void tearDown()
    {
        scheduler.stop();
    }

    @Test
    public void addedViewStartsTheTimerAndIsTicked() throws Exception
    {
        TickListener view = () -> ticks++;
        assertTrue(scheduler.add(view));
        assertFalse("a second add of the same view is ignored", scheduler.add(view));
        assertTrue(scheduler.isActive());

        // The timer thread posts to the main looper: the first tick comes after one second.
        long end = System.currentTimeMillis() + 3000;
        // Polls for up to 3 s. The sleep lets the real timer thread post, and idleFor runs what it
        // posted on Robolectric's paused main looper.
        while (ticks == 0 && System.currentTimeMillis() < end)
        {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(ticks > 0);
    }

    @Test
    public void invalidEntryIsDroppedAndSchedulerGoesIdle()
    {
        boolean[] valid = {true};
        scheduler.add(() -> ticks++);
        // The cast makes the lambda a Validatable whose validity the test flips through the
        // one-element array.
        scheduler.add((Validatable) () -> valid[0]);

        scheduler.tick();
        assertTrue(scheduler.isActive());
        valid[0] = false;
        // After this tick the invalid entry has made the scheduler inactive, yet the plain
        // listener has still counted both ticks.
        scheduler.tick();
        assertFalse(scheduler.isActive());
        assertEquals(2, ticks);
    }

    @Test
    public void suspendedSchedulerStaysIdleUntilStopped()
    {
        TickListener view = () -> ticks++;
        scheduler.suspend();
        scheduler.add(view);
        assertFalse(scheduler.isActive());

        scheduler.stop();
        scheduler.add(view);
        assertTrue("stop() clears the suspension", scheduler.isActive());
    }
}
