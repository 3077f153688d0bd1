/*
 * Exercises TutorialActivity from loading to exit under Robolectric, stepping the shared
 * CacheScheduler by hand. play calls the scheduler's private tick while it is active, moves the
 * main looper forward, and draws a dirty content view, until a condition holds, a tick limit is
 * reached or a minute passes. Recording subclasses the activity to log each Command the lesson
 * sends, with the caption showing at that moment, and each game-state reply type. Every controller
 * built by start is kept, so tearDown can destroy those still alive. A process-wide handler
 * collects crashes on other threads, and they fail the test at teardown.
 */
package com.elvato.game.stockmarket;

import static com.elvato.game.stockmarket.Screen.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import com.elvato.cache.CacheScheduler;
import com.elvato.game.stockmarket.command.Command;
import com.elvato.game.stockmarket.command.AdvanceCommand;
import com.elvato.game.stockmarket.headlines.Toggles;
import com.elvato.game.stockmarket.messages3.ServerMessage;
import com.elvato.game.stockmarket.messages3.MessageType;
import com.elvato.game.stockmarket.tutorial2.TutorialScreen;
import com.elvato.game.stockmarket.ui.levelcomplete.LevelEndPanel;

/**
 * The tutorial as the menu starts it: loading with the intro pages, the scripted lesson over a
 * live level-0 game, its end, Back, and a level end inside it. The lesson is played fast: one
 * scheduler tick per 41 ms of the looper's clock whenever the scheduler is active, as its timer
 * would, the view drawn whenever it was invalidated, as the display would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w533dp-h320dp-land-hdpi")
public class TutorialActivityTest
{
    /** Start prompt and intro page buttons on the 800x480 screen. */
    private static final int START_X = 400, START_Y = 440, NEXT_X = 694, PREVIOUS_X = 106, PAGE_Y = 224;

    /** Records the commands the lesson sends, each with the caption shown then, and the game thread's replies. */
    public static class Recording extends TutorialActivity
    {
        /**
         * Commands and captions are appended together, so index i of each list describes the same
         * command.
         */
        final List<Object> commands = new ArrayList<>();
        final List<String> captions = new ArrayList<>();
        final List<MessageType> replies = new ArrayList<>();

        @Override
        public void onMessage(Object message)
        {
            if (message instanceof Command)
            {
                commands.add(message);
                // Read before super handles the command, so it is the caption that was showing
                // when the command was sent.
                captions.add(caption(this));
            }
            super.onMessage(message);
        }

        @Override
        public void onGameStateChanged(ServerMessage gameState)
        {
            replies.add(gameState.getType());
            super.onGameStateChanged(gameState);
        }
    }

    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /**
     * Filled by the default handler installed in catchThreadCrashes.
     */
    private final List<Throwable> uncaught = new ArrayList<>();
    private Thread.UncaughtExceptionHandler previous;

    @Before
    public void catchThreadCrashes()
    {
        previous = Thread.getDefaultUncaughtExceptionHandler();
        // Replaces the handler for the whole process, so a crash on the game thread or a loader is
        // recorded and not lost; tearDown restores the previous handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
    }

    @After
    public void tearDown()
    {
        Thread.setDefaultUncaughtExceptionHandler(previous);
        for (ActivityController<? extends Activity> c : controllers)
        {
            // Skips activities that leave has already destroyed.
            if (!c.get().isDestroyed())
            {
                c.pause().stop().destroy();
            }
        }
        CacheScheduler.getInstance().stop();
        // Asserted last, so crashes caused by destroying the activities are caught too.
        assertEquals("crashes on other threads", new ArrayList<Throwable>(), uncaught);
    }

    @Test
    public void loadShowsIntroPagesThenStartsTheLessonOverANewLevel0Game() throws Exception
    {
        TutorialActivity tutorial = start(TutorialActivity.class, null);
        View screen = Screen.content(tutorial);
        Object intro = field(tutorial, "tutorialScene");

        // Next and Previous page through the five texts on three pages, never past either end.
        int[] taps = {NEXT_X, NEXT_X, NEXT_X, PREVIOUS_X, PREVIOUS_X, PREVIOUS_X};
        String[] labels = new String[taps.length];
        for (int i = 0; i < taps.length; i++)
        {
            Screen.tap(screen, taps[i], PAGE_Y);
            labels[i] = (String) field(intro, "pageLabel");
        }
        assertEquals("2/3 3/3 3/3 2/3 1/3 1/3", String.join(" ", labels));

        // The bitmaps load and the game thread reports the opening snapshot of a new game.
        waitFor(() -> tutorial.loaded && tutorial.won, 10000);
        assertNotNull(tutorial.lastResult);
        assertEquals(BitmapImageCache.drawableIds.length, tutorial.gameView.getBitmapCache().getCount());
        for (int i = 0; i < tutorial.gameView.getBitmapCache().getCount(); i++)
        {
            assertNotNull("bitmap " + i, tutorial.gameView.getBitmapCache().getBitmap(i));
        }
        waitFor(() -> (Boolean) field(intro, "showStart"), 5000);

        // The prompt starts the lesson over the live frame.
        Screen.tap(screen, START_X, START_Y);
        // The overlay replaces the intro as the game view's root.
        assertSame(tutorial.tutorialOverlay, field(tutorial.gameView, "root"));
        assertEquals(null, caption(tutorial));
        // The first caption appears only after ticks run, and 200 ticks bound the wait.
        play(tutorial, () -> caption(tutorial) != null, 200);
        assertEquals("This is the game interface.", caption(tutorial));
    }

    @Test
    public void lessonTradesAndAdvancesThroughTheGameThreadInStepWithItsCaptions() throws Exception
    {
        // The player's own game, saved at level 3.
        byte[] saved = {0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 3};
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("save_game.sav", 0))
        {
            out.write(saved);
        }
        Recording tutorial = start(Recording.class, null);
        startLesson(tutorial);
        // The lesson still runs level 0 despite the saved level.
        assertEquals(0, Toggles.levelIndex);
        play(tutorial, () -> tutorial.replies.contains(MessageType.TRANSFER_UPDATE), 8000);

        List<String> sent = new ArrayList<>();
        for (Object c : tutorial.commands)
        {
            sent.add(c.getClass().getSimpleName());
        }
        // The clock advances a quarter, a bought security is dropped on the first fund, a balance
        // option sells, undo takes it back, a sale, then a transfer to the second fund.
        assertEquals(Arrays.asList("AdvanceCommand", "BuyCommand", "SellCommand", "UndoCommand", "SellCommand",
                "TransferCommand"), sent);
        assertEquals(Arrays.asList(MessageType.ADVANCE_UPDATE, MessageType.BUY_SELL_UPDATE, MessageType.BUY_SELL_UPDATE,
                MessageType.BUY_SELL_UPDATE, MessageType.BUY_SELL_UPDATE, MessageType.TRANSFER_UPDATE), tutorial.replies);
        assertEquals(Arrays.asList("drag around clockwise one hour and release.",
                "the security needs to be dragged to the fund it will go into.",
                "Select an option to balance the fund.", null, "Tap the icon to sell the security.",
                "Transfer the security by dragging the icon to the desired fund."), tutorial.captions);
        // The tutorial's level-0 game neither read nor overwrote the saved one.
        assertArrayEquals(saved, Files.readAllBytes(new File(tutorial.getFilesDir(), "save_game.sav").toPath()));
    }

    @Test
    public void lessonEndsTheActivityAndTheMenuShowsAgainAnimated() throws Exception
    {
        // Starting the menu lets the tutorial be launched from its entry and the menu be resumed
        // afterwards, in the launcher's order.
        MainActivity menu = start(MainActivity.class, null);
        Screen.idle(300);
        // (420, 450) is the menu's Tutorial entry.
        Screen.tap(Screen.content(menu), 420, 450);
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<? extends Activity> menuController = controllers.get(0);
        menuController.pause();
        TutorialActivity tutorial = start(TutorialActivity.class, next);
        menuController.stop();
        startLesson(tutorial);
        Thread thread = (Thread) field(tutorial, "gameThread");

        // Plays the whole lesson until the activity finishes; the tick count is reported if the
        // limit is reached first.
        long ticks = play(tutorial, tutorial::isFinishing, 9000);
        assertTrue("finished after " + ticks + " ticks", tutorial.isFinishing());

        ActivityController<? extends Activity> tutorialController = controllers.get(1);
        tutorialController.pause();
        menuController.restart().resume();
        tutorialController.stop().destroy();
        // Destroying the tutorial must end its game thread within two seconds.
        thread.join(2000);
        assertFalse(thread.isAlive());

        View view = Screen.content(menu);
        Screen.shot(view);
        // Not dirty right after the shot's draw; being dirty again after 1.5 s shows the resumed
        // menu is being invalidated again.
        assertFalse(view.isDirty());
        Screen.idle(1500);
        assertTrue("the menu is redrawn by the scheduler", view.isDirty());
    }

    @Test
    public void backLeavesWhileLoadingOnTheIntroAndInTheLessonWithAReplyComing() throws Exception
    {
        // Three exits: during the bitmap load, on the intro after loading, and in the lesson once
        // a command has been sent.
        TutorialActivity loading = start(TutorialActivity.class, null);
        Screen.idle(100);
        leave(loading);

        TutorialActivity intro = start(TutorialActivity.class, null);
        waitFor(() -> intro.loaded && intro.won, 10000);
        Screen.tap(Screen.content(intro), NEXT_X, PAGE_Y);
        leave(intro);

        Recording lesson = start(Recording.class, null);
        startLesson(lesson);
        play(lesson, () -> !lesson.commands.isEmpty(), 3000);
        leave(lesson);
        // Only the first command's reply, the advance, is recorded; the lesson plays on no further
        // once it has been left.
        assertEquals(Arrays.asList(MessageType.ADVANCE_UPDATE), lesson.replies);
    }

    @Test
    public void levelEndInsideTheTutorialShowsItsPanelWithInertButtonsAndBackLeaves() throws Exception
    {
        Recording tutorial = start(Recording.class, null);
        startLesson(tutorial);
        HandlerThread thread = (HandlerThread) field(tutorial, "gameThread");
        // The clock's command, sent until the level's last quarter has passed.
        for (int i = 0; i < 8 && !tutorial.replies.contains(MessageType.END_OF_GAME); i++)
        {
            int replies = tutorial.replies.size();
            // Sent directly to the activity, not by turning the clock, and Recording still logs
            // it.
            tutorial.onMessage(new AdvanceCommand());
            waitFor(() -> tutorial.replies.size() > replies, 5000);
        }
        assertEquals(MessageType.END_OF_GAME, tutorial.replies.get(tutorial.replies.size() - 1));
        Object panel = field(tutorial.gameView, "root");
        assertTrue(panel instanceof LevelEndPanel);
        // The game thread is released with the level.
        thread.join(2000);
        assertFalse(thread.isAlive());

        View screen = Screen.content(tutorial);
        // 100 ticks let the panel draw, so its button bounds are set before they are read.
        play(tutorial, () -> false, 100);
        for (String button : new String[] {"mainMenuBounds", "replayBounds", "nextLevelBounds"})
        {
            Rect r = (Rect) field(panel, button);
            Screen.tap(screen, r.centerX(), r.centerY());
            play(tutorial, () -> false, 10);
        }
        // The root is still the same panel and the activity is not finishing, so none of the three
        // buttons acted.
        assertSame(panel, field(tutorial.gameView, "root"));
        assertFalse(tutorial.isFinishing());
        leave(tutorial, thread);
    }

    /** Back, then the activity's end as Android runs it a little later; late loader and game thread results follow. */
    private void leave(TutorialActivity tutorial) throws Exception
    {
        leave(tutorial, (HandlerThread) field(tutorial, "gameThread"));
    }

    private void leave(TutorialActivity tutorial, HandlerThread thread) throws Exception
    {
        tutorial.onBackPressed();
        assertTrue(tutorial.isFinishing());
        // 200 ms lets the finish proceed, as Android would, before the controller destroys the
        // activity.
        Screen.idle(200);
        for (ActivityController<? extends Activity> c : controllers)
        {
            if (c.get() == tutorial)
            {
                c.pause().stop().destroy();
            }
        }
        // A further second lets late loader and game thread results arrive after destroy; any
        // crash they cause lands in uncaught.
        Screen.idle(1000);
        thread.join(2000);
        assertFalse(thread.isAlive());
    }

    private static long play(Activity activity, BooleanSupplier until, int maxTicks) throws Exception
    {
        // tick is private, so it is called by reflection, and the scheduler's own timer is not
        // relied on.
        Method tick = CacheScheduler.class.getDeclaredMethod("tick");
        tick.setAccessible(true);
        Canvas canvas = new Canvas(Bitmap.createBitmap(Screen.WIDTH, Screen.HEIGHT, Bitmap.Config.ARGB_8888));
        long ticks = 0;
        // A minute of real time caps the loop even if the scheduler never becomes active and no
        // ticks are counted.
        long deadline = System.currentTimeMillis() + 60000;
        while (!until.getAsBoolean() && ticks < maxTicks && System.currentTimeMillis() < deadline)
        {
            if (CacheScheduler.getInstance().isActive())
            {
                tick.invoke(CacheScheduler.getInstance());
                ticks++;
            }
            else
            {
                // Yields 1 ms so other threads progress while the scheduler is inactive.
                Thread.sleep(1);
            }
            // Looper time moves 41 ms per iteration whether or not a tick ran, so posted messages
            // and delays come due.
            shadowOf(Looper.getMainLooper()).idleFor(41, TimeUnit.MILLISECONDS);
            View view = Screen.content(activity);
            if (view != null && view.isDirty())
            {
                view.draw(canvas);
            }
        }
        return ticks;
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent)
    {
        // The intent may be null; the controller is recorded so tearDown can destroy it.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        return c.get();
    }

    private static void startLesson(TutorialActivity tutorial) throws Exception
    {
        Object intro = field(tutorial, "tutorialScene");
        // The start prompt shows once loading has finished; the wait allows up to ten seconds.
        waitFor(() -> (Boolean) field(intro, "showStart"), 10000);
        Screen.tap(Screen.content(tutorial), START_X, START_Y);
    }

    private static void waitFor(Check check, int ms) throws Exception
    {
        long end = System.currentTimeMillis() + ms;
        while (!check.holds() && System.currentTimeMillis() < end)
        {
            Screen.idle(20);
        }
        // The condition is checked again after the deadline, so one that has just become true
        // still passes.
        assertTrue("condition not met in " + ms + " ms", check.holds());
    }

    private interface Check
    {
        boolean holds() throws Exception;
    }

    /** The caption on screen now, or null for none. */
    static String caption(TutorialActivity tutorial)
    {
        try
        {
            Object tooltip = field(tutorial.tutorialOverlay, "overlay");
            Object[] notices = (Object[]) field(tooltip, "notices");
            int index = (Integer) field(tooltip, "noticeIndex");
            // A noticeIndex outside the notices array means no caption is shown, -1 included.
            return index >= 0 && index < notices.length ? (String) field(notices[index], "name") : null;
        }
        catch (Exception e)
        {
            // Reflection failures become unchecked, so caption can be called from lambdas and from
            // onMessage.
            throw new IllegalStateException(e);
        }
    }
}
