/*
 * Drives the employee records screen through Robolectric from save files built with the game's own
 * Trade and Quote writers. It reads the screen back as pixels: tile icons, the white selection
 * outline and the level info image. Each drawable is identified by the colour at its centre, and
 * helpers poll with a time limit, because the records and the fades appear only after some idle
 * time. Taps on tiles and on Play are checked through the next activity started; drags cover
 * scrolling, snap-back and fling. Every save must be written before open, since setup makes the
 * activity read it.
 */
package com.elvato.game.stockmarket;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.elvato.cache.CacheScheduler;
import com.elvato.game.stockmarket.records.Quote;
import com.elvato.game.stockmarket.records.Trade;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The employee records screen on save files written in the game's own format (a Trade header and
 * one Quote per completed level). At 800x480 the level tiles are 121 px squares 126 px apart from
 * x 57, y 307; the level info's cash image is centred near (299, 175) and Play sits at (663, 248).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w533dp-h320dp-land-hdpi")
public class EmployeeRecordsActivityTest
{
    /**
     * TILE_Y is 60 px below the tiles' top edge of 307, near the middle of a 121 px tile, and is
     * the row used for taps and for the outline scan.
     */
    private static final int TILE_Y = 367, INFO_X = 299, INFO_Y = 175, PLAY_X = 663, PLAY_Y = 248;

    /**
     * Kept so tearDown can destroy the activity. Tests that destroy it themselves set this to null
     * to avoid a second destroy.
     */
    private ActivityController<EmployeeRecordsActivity> controller;

    @After
    public void tearDown()
    {
        if (controller != null)
        {
            controller.pause().stop().destroy();
        }
        // The scheduler is a singleton that outlives the activity, so it is stopped here to keep
        // timers and suspension out of the next test.
        CacheScheduler.getInstance().stop();
    }

    /** Levels 1 and 2 completed (cash icons 6 and 3), level 3 current. */
    private static void saveTwoCompletedLevels(Context context) throws Exception
    {
        // The header marks level index 2 as current. The tests expect icon_cash_6 and icon_cash_3
        // for these two records.
        save(context, 2, new Quote(0, (byte) 0, 12345L, (byte) 5, (short) 0, 7.5f),
                new Quote(1, (byte) 0, 500L, (byte) 2, (short) 0, 3.0f));
    }

    private static void save(Context context, int level, Quote... quotes) throws Exception
    {
        Trade header = new Trade(4, 0, level, 0L, 0, false, (short) quotes.length);
        // Sized for the header plus 20 bytes per Quote. If a Quote wrote more, write would throw
        // BufferOverflowException.
        ByteBuffer buffer = ByteBuffer.allocate(header.getSize() + quotes.length * 20);
        header.write(buffer);
        for (Quote quote : quotes)
        {
            quote.write(buffer);
        }
        write(context, buffer.array());
    }

    private static void write(Context context, byte[] bytes) throws Exception
    {
        // MODE_PRIVATE replaces any earlier file of this name, which is the file the activity
        // reads.
        try (FileOutputStream out = context.openFileOutput("save_game.sav", Context.MODE_PRIVATE))
        {
            out.write(bytes);
        }
    }

    private static int color(int drawable)
    {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawable);
        // The centre pixel serves as the drawable's fingerprint when it is compared with a screen
        // pixel.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private View open() throws InterruptedException
    {
        // setup runs create, start and resume, so the save file is read during this call.
        controller = Robolectric.buildActivity(EmployeeRecordsActivity.class).setup();
        View view = Screen.content(controller.get());
        // The first shot forces layout and a draw before the tests sample anything.
        Screen.shot(view);
        return view;
    }

    private static int tileX(int index)
    {
        // Left edge plus 62, about half of the 121 px tile. Example: index 2 gives 57 + 252 + 62 =
        // 371.
        return 57 + 126 * index + 62;
    }

    private static int tileLeft(int index)
    {
        return 57 + 126 * index;
    }

    /** The left edge of the white selection outline on the tile row, or -1 when none shows. */
    private static int outlineX(View view)
    {
        Bitmap shot = Screen.shot(view);
        for (int x = 57; x < 742; x++)
        {
            // Returns the first white pixel from the left, so only the leftmost outline edge
            // counts. Callers compare it with a tolerance of 3 px.
            if (shot.getPixel(x, TILE_Y) == 0xFFFFFFFF)
            {
                return x;
            }
        }
        return -1;
    }

    private static int pixel(View view, int x, int y)
    {
        return Screen.shot(view).getPixel(x, y);
    }

    private static boolean await(BooleanSupplier condition) throws InterruptedException
    {
        // Gives up after 5 s and returns false instead of throwing, so each caller wraps the
        // result in assertTrue.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                return false;
            }
            Screen.idle(50);
        }
        return true;
    }

    @Test
    public void opensWithCompletedLevelsShownAndTheCurrentLevelSelected() throws Exception
    {
        saveTwoCompletedLevels(org.robolectric.RuntimeEnvironment.getApplication());
        View view = open();
        int disabled = color(R.drawable.icon_cash_disabled);

        // Only this first check waits, for the records to be drawn after opening; once it passes,
        // the other tiles are read at once.
        assertTrue(await(() -> pixel(view, tileX(0), TILE_Y + 12) == color(R.drawable.icon_cash_6)));
        assertEquals(color(R.drawable.icon_cash_3), pixel(view, tileX(1), TILE_Y + 12));
        assertEquals(disabled, pixel(view, tileX(2), TILE_Y + 12));
        // The saved level (index 2, the third tile) is the current one: outlined, its info faded in.
        assertEquals(tileLeft(2), outlineX(view), 3);
        assertTrue(await(() -> pixel(view, INFO_X, INFO_Y) == disabled));
    }

    @Test
    public void missingOrEmptySaveMakesTheFirstLevelCurrent() throws Exception
    {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // The first pass runs with no save file at all in the fresh test app, the second with a
        // zero-byte file; both must make the first level current.
        for (boolean emptyFile : new boolean[] {false, true})
        {
            if (emptyFile)
            {
                write(context, new byte[0]);
            }
            View view = open();
            int disabled = color(R.drawable.icon_cash_disabled);

            assertTrue(await(() -> pixel(view, INFO_X, INFO_Y) == disabled));
            assertEquals(tileLeft(0), outlineX(view), 3);
            for (int i = 0; i < 5; i++)
            {
                assertEquals(disabled, pixel(view, tileX(i), TILE_Y + 12));
            }
            // Play shows for the current level although it has no record.
            Screen.tap(view, PLAY_X, PLAY_Y);
            Intent game = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(StockMarketGameActivity.class.getName(), game.getComponent().getClassName());
            // The level extra is zero-based: the first tile is 0. The default of -1 would show if
            // the extra were missing.
            assertEquals(0, game.getIntExtra("com.arroyostudio.game.stockmarket.LEVEL", -1));

            // Destroyed here and nulled so the next pass opens a new activity and tearDown does
            // not destroy this one again.
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    @Test
    public void tappingATileFadesInItsInfoWithPlayOnlyForCompletedOrCurrentLevels() throws Exception
    {
        saveTwoCompletedLevels(org.robolectric.RuntimeEnvironment.getApplication());
        View view = open();
        int disabled = color(R.drawable.icon_cash_disabled);
        assertTrue(await(() -> pixel(view, INFO_X, INFO_Y) == disabled));

        Screen.tap(view, tileX(0), TILE_Y);
        assertEquals(tileLeft(0), outlineX(view), 3);
        assertTrue(await(() -> pixel(view, INFO_X, INFO_Y) == color(R.drawable.icon_cash_6)));

        // Level 5 is neither completed nor current: its info shows without Play.
        Screen.tap(view, tileX(4), TILE_Y);
        assertTrue(await(() -> pixel(view, INFO_X, INFO_Y) == disabled));
        Screen.tap(view, PLAY_X, PLAY_Y);
        // A null next activity means the tap on Play started nothing.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void playStartsTheGameAtTheLevelAndComingBackReloadsTheRecords() throws Exception
    {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        saveTwoCompletedLevels(context);
        View view = open();

        Screen.tap(view, tileX(1), TILE_Y);
        assertTrue(await(() -> pixel(view, INFO_X, INFO_Y) == color(R.drawable.icon_cash_3)));
        Screen.tap(view, PLAY_X, PLAY_Y);
        Intent game = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(StockMarketGameActivity.class.getName(), game.getComponent().getClassName());
        // The second tile starts level index 1.
        assertEquals(1, game.getIntExtra("com.arroyostudio.game.stockmarket.LEVEL", -1));

        // The game completes the third level; back on this screen the records are read again.
        controller.pause().stop();
        save(context, 3, new Quote(0, (byte) 0, 12345L, (byte) 5, (short) 0, 7.5f),
                new Quote(1, (byte) 0, 500L, (byte) 2, (short) 0, 3.0f),
                new Quote(2, (byte) 0, 10L, (byte) 0, (short) 0, 1.0f));
        controller.restart().resume();
        assertTrue(await(() -> pixel(view, tileX(2), TILE_Y + 12) == color(R.drawable.icon_cash_1)));
        assertEquals(tileLeft(3), outlineX(view), 3);
    }

    @Test
    public void draggingTheGridScrollsSnapsBackAndFlingsWhileAShortMoveTaps() throws Exception
    {
        // No save is written here, so the first tile is current and the outline starts at
        // tileLeft(0).
        View view = open();
        assertTrue(await(() -> Math.abs(outlineX(view) - tileLeft(0)) <= 3));

        // A move under 10 px is a tap: the fourth tile is selected.
        Screen.drag(view, tileX(3), TILE_Y, tileX(3) + 6, TILE_Y);
        assertEquals(tileLeft(3), outlineX(view), 3);

        // Pulled past the start, the row stretches and then snaps back.
        Screen.drag(view, 200, TILE_Y, 350, TILE_Y);
        int pulled = outlineX(view);
        assertTrue(pulled > tileLeft(3) + 10);
        assertTrue(await(() -> Math.abs(outlineX(view) - tileLeft(3)) <= 3));

        // A fast drag to the left keeps scrolling after the release, then stops.
        Screen.drag(view, 700, TILE_Y, 704, TILE_Y);
        assertEquals(tileLeft(5), outlineX(view), 3);
        Screen.drag(view, 600, TILE_Y, 200, TILE_Y);
        int released = outlineX(view);
        // At release the outline has followed the 400 px drag to within 30 px. Over the next 1.5 s
        // it must move at least 50 px more, then stay still.
        assertEquals(tileLeft(5) - 400, released, 30);
        Screen.idle(1500);
        int settled = outlineX(view);
        assertTrue("fling moved from " + released + " to " + settled, settled < released - 50);
        Screen.idle(300);
        assertEquals(settled, outlineX(view));
    }
}
