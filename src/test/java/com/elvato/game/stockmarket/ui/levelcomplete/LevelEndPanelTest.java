/*
 * Builds a LevelEndPanel for a level and a total worth, runs its count by calling isValid once per
 * tick, and then inspects what it shows. The goal bar is measured by drawing the panel into an 800
 * x 480 bitmap and counting blue pixels along one row. Whether Next Level is offered is read from
 * hitTest at a fixed point.
 */
package com.elvato.game.stockmarket.ui.levelcomplete;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.elvato.game.stockmarket.headlines.LevelTable;
import com.elvato.game.stockmarket.messages3.EndOfGame;
import com.elvato.game.stockmarket.view.DefaultElementView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The level-complete panel's rules: the balance counts up to the total worth in about three
 * seconds of ticks, the goal bar fills toward the level's goal, and Next Level is offered only
 * once the count reaches the goal and another level exists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w533dp-h320dp-land-hdpi")
public class LevelEndPanelTest
{
    /**
     * About three seconds of ticks at 24 ticks a second.
     */
    private static final int TICKS = 3 * 24;
    /**
     * A point inside the Next Level button; hitTest is true there only while the button is
     * offered.
     */
    private static final int NEXT_X = 660, NEXT_Y = 440;

    private DefaultElementView view;

    @Before
    public void setUp()
    {
        // A started Activity supplies the view's context and resources.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new DefaultElementView(activity, null);
    }

    @Test
    public void theCountReachesTheTotalAndFillsTheGoalBarToItsShare()
    {
        long goal = LevelTable.levelConfigs[0].goal;

        LevelEndPanel half = panel(0, goal / 2);
        // Before any tick the bar is nearly empty, under 5 px.
        assertTrue(barFill(half) < 5);
        tick(half, TICKS / 2);
        int midway = barFill(half);
        tick(half, TICKS);
        int full = barFill(half);
        // Half the goal fills half the bar (576 px wide), reached after about three seconds.
        assertTrue(midway + " < " + full, midway < full);
        // Half the goal gives 288 px, half of 576, within 4 px.
        assertEquals(288, full, 4);
        tick(half, TICKS);
        // More ticks after the count has finished leave the bar unchanged.
        assertEquals(full, barFill(half));

        // A worth over the goal fills the bar and stops there.
        LevelEndPanel twice = panel(0, goal * 2);
        tick(twice, 2 * TICKS);
        // Twice the goal is capped at the full 576 px width.
        assertEquals(576, barFill(twice), 4);
    }

    @Test
    public void nextLevelOnlyOnceTheGoalIsReachedAndAnotherLevelExists()
    {
        long goal = LevelTable.levelConfigs[0].goal;

        // Twice the goal: the count passes the goal halfway through.
        LevelEndPanel reached = panel(0, goal * 2);
        // With twice the goal the count passes the goal near tick 36. At 33 ticks the button is
        // not offered yet, and by 39 it is.
        tick(reached, TICKS / 2 - 3);
        assertFalse(reached.hitTest(NEXT_X, NEXT_Y));
        tick(reached, 6);
        assertTrue(reached.hitTest(NEXT_X, NEXT_Y));

        // One cent short: the last step of the count must not carry it over the goal.
        LevelEndPanel missed = panel(0, goal - 1);
        // After 144 ticks the count has long finished at goal - 1, one cent short, and the button
        // must still be absent.
        tick(missed, 2 * TICKS);
        assertFalse(missed.hitTest(NEXT_X, NEXT_Y));

        int last = LevelTable.levelConfigs.length - 1;
        LevelEndPanel lastLevel = panel(last, LevelTable.levelConfigs[last].goal * 2);
        tick(lastLevel, 2 * TICKS);
        // The last row has no level after it, so even twice its goal offers no button.
        assertFalse(lastLevel.hitTest(NEXT_X, NEXT_Y));
    }

    private LevelEndPanel panel(int level, long worth)
    {
        LevelEndPanel panel = new LevelEndPanel(view, null, null);
        panel.setBounds(0, 0, 800, 480);
        // The worth is the single entry of the long array, and the other arguments stay the same
        // in every test.
        panel.setLevelResult(new EndOfGame(level, (short) 4, (byte) 0, (byte) 0, 0L, new long[] { worth },
                new short[] { 10, 20 }, 0.05f, null));
        return panel;
    }

    private static void tick(LevelEndPanel panel, int ticks)
    {
        for (int i = 0; i < ticks; i++)
        {
            // Each isValid call is one tick of the count, and TICKS relies on that.
            panel.isValid();
        }
    }

    /** The width of the goal bar's blue fill, as drawn. */
    private static int barFill(LevelEndPanel panel)
    {
        Bitmap shot = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        panel.draw(new Canvas(shot));
        int n = 0;
        for (int x = 0; x < 800; x++)
        {
            // Row y = 244 crosses the goal bar.
            int p = shot.getPixel(x, 244);
            // Pixels are ARGB ints: a blue channel above 180 with red below 100 counts as the
            // bar's fill.
            if ((p & 0xFF) > 180 && ((p >> 16) & 0xFF) < 100)
            {
                n++;
            }
        }
        return n;
    }
}
