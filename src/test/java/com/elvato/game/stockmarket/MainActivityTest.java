/*
 * Drives MainActivity under Robolectric at the 800x480 landscape qualifiers and checks the menu by
 * its pixels and by the intents it starts. open builds the activity and lays it out. tap sends a
 * touch through Screen and returns the intent the activity started. color decodes a drawable so
 * that a pixel of a shot can be compared against it. Save files are written into the app's private
 * storage before the menu starts or resumes, since those are the points where the tests expect the
 * menu to read them. tearDown destroys any controller still held and stops the shared
 * CacheScheduler, so no timer carries over into the next test.
 */
package com.elvato.game.stockmarket;

import static com.elvato.game.stockmarket.Screen.field;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.WindowManager;

import com.elvato.cache.CacheScheduler;
import com.elvato.game.stockmarket.layout.EllipsizedLabel;
import com.elvato.game.stockmarket.records.Trade;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The main menu from the launcher. At 800x480 the entries are: New/Resume Game (700, 160),
 * Employee Records (700, 208), Tutorial (420, 450), the small logo / Credits (765, 420), Facebook
 * (56, 430) and YouTube (127, 430). The banner slides in over (100, 320).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w533dp-h320dp-land-hdpi")
public class MainActivityTest
{
    /**
     * Intent extra key for the level; the start entry's intent is checked against it.
     */
    private static final String LEVEL = "com.arroyostudio.game.stockmarket.LEVEL";

    /**
     * The open menu, or null when none is open; tearDown and the loop in
     * startOpensTheGameAtTheSavedLevel both rely on that null.
     */
    private ActivityController<MainActivity> menu;

    @After
    public void tearDown()
    {
        if (menu != null)
        {
            menu.pause().stop().destroy();
        }
        // The scheduler is a process-wide singleton, so stopping it here keeps one test's ticks
        // from running into the next test.
        CacheScheduler.getInstance().stop();
    }

    private View open()
    {
        // setup runs create, start, post-create and resume, and makes the window visible, so the
        // menu is live when this returns.
        menu = Robolectric.buildActivity(MainActivity.class).setup();
        View view = Screen.content(menu.get());
        // Lays the view out at 800x480 once, so later shots do not resize it and restart the banner.
        Screen.shot(view);
        return view;
    }

    private static void saveLevel(int level) throws Exception
    {
        // The whole 27-byte backing array becomes the save file, including any bytes the Trade
        // does not fill.
        ByteBuffer buffer = ByteBuffer.allocate(27);
        // Only the third argument varies; the start entry's intent is expected to carry it back as
        // the level.
        new Trade(4, 0, level, 0L, 0, false, (short) 0).write(buffer);
        write(buffer.array());
    }

    private static void write(byte[] bytes) throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        // This is the file whose contents the start entry's label and level depend on in the tests
        // below; private mode replaces any earlier save written in the same test.
        try (FileOutputStream out = context.openFileOutput("save_game.sav", Context.MODE_PRIVATE))
        {
            out.write(bytes);
        }
    }

    private static int color(int drawable)
    {
        return color(drawable, -1, -1);
    }

    /** The colour of the drawable at (x, y), or at its centre for negative coordinates. */
    private static int color(int drawable, int x, int y)
    {
        Bitmap bitmap = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable);
        // A negative x selects the centre, so for a 10x10 bitmap the pixel read is (5, 5); y is
        // used only when x is not negative.
        return x < 0 ? bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) : bitmap.getPixel(x, y);
    }

    private String startLabel() throws Exception
    {
        // Two reflective reads: the activity's controller field, then that object's startItem
        // field, each searched up through superclasses.
        return ((EllipsizedLabel) field(field(menu.get(), "controller"), "startItem")).getText();
    }

    private Intent tap(View view, int x, int y)
    {
        Screen.tap(view, x, y);
        // The shadow hands out started intents one at a time and removes each one, so a tap sees
        // only what it started, or null if it started nothing.
        return shadowOf(menu.get()).getNextStartedActivity();
    }

    /** Waits for the banner to cover (100, 320), then for it to leave; false on a timeout. */
    private static boolean bannerShows(View view, boolean shown, int ms) throws InterruptedException
    {
        // The reference colour is the banner drawable's centre pixel, which the loop compares
        // against the shot at (100, 320).
        int banner = color(R.drawable.img_sm_prompt);
        long end = System.currentTimeMillis() + ms;
        // Loops while the match differs from the wanted state: with shown true it waits for the
        // banner to arrive, with false for it to leave.
        while ((Screen.shot(view).getPixel(100, 320) == banner) != shown)
        {
            if (System.currentTimeMillis() > end)
            {
                return false;
            }
            // Idling 50 ms advances the main looper, so the banner animation moves on between
            // shots.
            Screen.idle(50);
        }
        return true;
    }

    @Test
    public void opensFullScreenWithTheBannerSlidingInHoldingAndOut() throws Exception
    {
        View view = open();
        // A non-zero result means the fullscreen flag is set on the window.
        assertNotEquals(0, menu.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Bitmap shot = Screen.shot(view);
        // Background pieces are checked by their centre pixels at points of the shot that they
        // cover.
        assertEquals(color(R.drawable.img_menu_bckgnd1), shot.getPixel(700, 40));
        assertEquals(color(R.drawable.img_menu_bckgnd3), shot.getPixel(600, 300));
        // The icons' corners (their middles carry a caption).
        assertEquals(color(R.drawable.logo_facebook, 6, 6), shot.getPixel(33, 407));
        assertEquals(color(R.drawable.logo_youtube, 6, 6), shot.getPixel(104, 407));
        assertEquals(color(R.drawable.img_menu_bckgnd2), shot.getPixel(100, 320));

        // Hidden for a second, then in and held for five, then out again.
        long start = System.currentTimeMillis();
        assertTrue(bannerShows(view, true, 5000));
        // The banner arrived at least a second after this point, so it was hidden at first.
        assertTrue(System.currentTimeMillis() - start >= 1000);
        // Three seconds later it must still be in place, which falls within its five-second hold.
        Screen.idle(3000);
        assertEquals(color(R.drawable.img_sm_prompt), Screen.shot(view).getPixel(100, 320));
        assertTrue(bannerShows(view, false, 5000));
    }

    @Test
    public void firstEntryReadsResumeGameOnlyWhenASaveExists() throws Exception
    {
        open();
        assertEquals("New Game", startLabel());

        saveLevel(0);
        // Pausing and resuming makes the menu look for the save again, so the label changes
        // without recreating the activity.
        menu.pause().resume();
        assertEquals("Resume Game", startLabel());
    }

    @Test
    public void startOpensTheGameAtTheSavedLevel() throws Exception
    {
        // Missing file, a saved level, a file too short to hold one.
        byte[][] saves = {null, null, new byte[] {0, 0, 0, 4, 0}};
        // Expected level extras per case: 0 whenever no usable save exists, and 5 for the saved
        // level.
        int[] levels = {0, 5, 0};
        for (int i = 0; i < saves.length; i++)
        {
            // Case 0 writes nothing; case 1 writes a proper save; case 2 overwrites case 1's save
            // with the short bytes.
            if (i == 1)
            {
                saveLevel(5);
            }
            else if (saves[i] != null)
            {
                write(saves[i]);
            }
            View view = open();
            Intent game = tap(view, 700, 160);
            assertEquals(StockMarketGameActivity.class.getName(), game.getComponent().getClassName());
            assertEquals(levels[i], game.getIntExtra(LEVEL, -1));
            // Each case opens a new menu, so the old one is torn down and the field cleared;
            // otherwise tearDown would destroy it a second time.
            menu.pause().stop().destroy();
            menu = null;
        }
    }

    @Test
    public void eachEntryOpensItsScreenAndBackReturnsToAMenuThatStillAnimates() throws Exception
    {
        View view = open();
        Object[][] entries = {
                {700, 208, EmployeeRecordsActivity.class},
                {420, 450, TutorialActivity.class},
                {765, 420, CreditsActivity.class}};
        for (Object[] entry : entries)
        {
            Intent next = tap(view, (Integer) entry[0], (Integer) entry[1]);
            assertEquals(((Class<?>) entry[2]).getName(), next.getComponent().getClassName());

            // The launcher's order: the menu pauses, the screen starts, the menu stops; on Back the
            // screen pauses, the menu restarts, then the screen stops and is destroyed.
            menu.pause();
            ActivityController<? extends Activity> screen =
                    Robolectric.buildActivity(((Class<?>) entry[2]).asSubclass(Activity.class), next).setup();
            menu.stop();
            // Back is pressed once the tutorial has loaded its images (Back during the load is
            // not covered here).
            long end = System.currentTimeMillis() + 5000;
            do
            {
                Screen.idle(100);
            }
            // Only the tutorial waits here; other screens leave after a single 100 ms idle, and
            // the 5 s deadline bounds the tutorial's wait.
            while (screen.get() instanceof TutorialActivity && !((TutorialActivity) screen.get()).loaded
                    && System.currentTimeMillis() < end);
            screen.get().onBackPressed();
            screen.pause();
            menu.restart().resume();
            screen.stop().destroy();

            // The content view is fetched again after the restart and shot once, so it is laid out
            // before the banner is watched.
            view = Screen.content(menu.get());
            Screen.shot(view);
            assertTrue(entry[2] + ": no banner", bannerShows(view, true, 5000));
        }
    }

    @Test
    public void facebookAndYouTubeIconsSendViewIntents() throws Exception
    {
        View view = open();

        Intent facebook = tap(view, 56, 430);
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("http://www.facebook.com/examplepage", facebook.getDataString());

        PackageInfo app = new PackageInfo();
        app.packageName = "com.facebook.katana";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        // Once this package is installed, the same icon yields the profile URI, so the choice is
        // made when the icon is tapped.
        shadowOf(menu.get().getPackageManager()).installPackage(app);
        assertEquals("fb://profile/000000000000000", tap(view, 56, 430).getDataString());

        Intent youtube = tap(view, 127, 430);
        assertEquals(Intent.ACTION_VIEW, youtube.getAction());
        assertEquals("http://www.youtube.com/user/examplestudio", youtube.getDataString());
    }
}
