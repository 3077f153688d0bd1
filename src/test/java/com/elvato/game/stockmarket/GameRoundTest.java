package com.elvato.game.stockmarket;

import static com.elvato.game.stockmarket.Screen.field;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

import com.elvato.cache.CacheScheduler;
import com.elvato.game.stockmarket.chart.Frame;
import com.elvato.game.stockmarket.chart.TickerView;
import com.elvato.game.stockmarket.command.AdvanceCommand;
import com.elvato.game.stockmarket.command.BuyCommand;
import com.elvato.game.stockmarket.engine.GameThread;
import com.elvato.game.stockmarket.headlines.LevelTable;
import com.elvato.game.stockmarket.headlines.Toggles;
import com.elvato.game.stockmarket.layout.WrappedText;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.messages3.ActionError;
import com.elvato.game.stockmarket.messages3.EndOfGame;
import com.elvato.game.stockmarket.messages3.ErrorMessage;
import com.elvato.game.stockmarket.messages3.FundError;
import com.elvato.game.stockmarket.portfolio.StrategyType;
import com.elvato.game.stockmarket.pulse.LevelScreen;
import com.elvato.game.stockmarket.records.Trade;
import com.elvato.game.stockmarket.trade.GameMenu;
import com.elvato.game.stockmarket.trade.MarketNewsPanel;
import com.elvato.game.stockmarket.trade.OutOfTransactionsPanel;
import com.elvato.game.stockmarket.ui.levelcomplete.LevelEndPanel;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays level 1 from StockMarketGameActivity with the real GameThread: the clock, the bar, the game
 * menu, the panels, the level end and the engine's errors, by touch or by the messages the view
 * sends. Robolectric draws only when asked, so each reply is followed by a draw, as a device's next
 * frame would follow it (Frame.draw resumes the scheduler that a command suspended).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w533dp-h320dp-land-hdpi")
public class GameRoundTest
{
    private ActivityController<StockMarketGameActivity> controller;
    private StockMarketGameActivity activity;

    @After
    public void tearDown() throws Exception
    {
        if (controller != null && !activity.isDestroyed())
        {
            quit();
        }
        CacheScheduler.getInstance().stop();
    }

    @Test
    public void turningTheClockAdvancesAQuarterUnlessAFundIsOutOfBalance() throws Exception
    {
        start();
        Rect clock = frame().getMenu().getTabs().getBounds();
        Bitmap before = draw(1000);
        assertFalse(arcAt(before, clock, 135));

        turnClock();
        awaitReply();
        Bitmap after = draw(300);

        // The clock's arc runs to the second quarter, the badge counts the new notifications, and
        // the top bar and both tickers show the next quarter.
        assertTrue(arcAt(after, clock, 135));
        assertFalse(arcAt(after, clock, 225));
        assertFalse(same(before, after, 0, 0, 600, 45));
        assertFalse(red(before.getPixel(790, 5)));
        assertTrue(red(after.getPixel(790, 5)));
        assertFalse(same(before, after, 0, 434, 800, 480));

        // Buying a large-cap stock into the balanced fund puts it out of balance: the clock slides
        // away and the engine refuses the advance the clock would send.
        activity.onMessage(new BuyCommand(new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte) 0), 30,
                StrategyType.BALANCED));
        awaitReply();
        draw(800);
        assertTrue(frame().getMenu().getTabs().getUpHandle().left >= Screen.WIDTH);
        activity.onMessage(new AdvanceCommand());
        awaitReply();
        assertEquals("Cannot advance while a fund is not balanced.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void undoAndRedoFromTheBar() throws Exception
    {
        start();
        Rect undo = frame().getMenu().getUndoBounds();
        Rect redo = frame().getMenu().getRedoBounds();
        Bitmap fresh = draw(1000);

        activity.onMessage(new BuyCommand(new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte) 0), 10,
                StrategyType.BALANCED));
        awaitReply();
        Bitmap bought = draw(100);
        assertFalse(same(fresh, bought, 0, 0, 600, 45));

        // Undo gives back the cash and the transaction; redo buys again.
        Screen.tap(view(), undo.centerX(), undo.centerY());
        awaitReply();
        Bitmap undone = draw(100);
        assertTrue(same(fresh, undone, 0, 0, 600, 45));
        assertTrue(lit(bought, undo) && !lit(bought, redo));
        assertTrue(!lit(undone, undo) && lit(undone, redo));
        assertTrue(!lit(fresh, undo) && !lit(fresh, redo));

        Screen.tap(view(), redo.centerX(), redo.centerY());
        awaitReply();
        Bitmap redone = draw(100);
        assertTrue(same(bought, redone, 0, 0, 600, 45));
        assertTrue(lit(redone, undo) && !lit(redone, redo));
    }

    @Test
    public void gameMenuRestartsTheLevelAndSavesAndQuits() throws Exception
    {
        start();
        Rect menuButton = frame().getMenu().getMenuBounds();
        Bitmap fresh = draw(1000);
        activity.onMessage(new BuyCommand(new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte) 0), 10,
                StrategyType.BALANCED));
        awaitReply();

        // Restart Level: the level screen again, the old game thread gone, then a fresh level with
        // its tickers running.
        GameThread first = (GameThread) field(activity, "gameThread");
        Screen.tap(view(), menuButton.centerX(), menuButton.centerY());
        draw(100);
        assertTrue(frame().getMenu().getOverlay() instanceof GameMenu);
        Screen.tap(view(), 400, 222);
        assertTrue(field(activity, "gameScene") instanceof LevelScreen);
        first.join(5000);
        assertFalse(first.isAlive());
        assertNotSame(first, field(activity, "gameThread"));
        awaitStartPrompt();
        Bitmap restarted = draw(1000);
        assertTrue(same(fresh, restarted, 0, 0, 600, 45));
        assertFalse(same(restarted, draw(300), 0, 434, 800, 480));

        // Save and Quit: the activity finishes, the game is saved, and the next start resumes it.
        activity.onMessage(new BuyCommand(new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte) 1), 10,
                StrategyType.BALANCED));
        awaitReply();
        Bitmap played = draw(1000);
        Screen.tap(view(), menuButton.centerX(), menuButton.centerY());
        draw(100);
        Screen.tap(view(), 400, 290);
        assertTrue(activity.isFinishing());
        quit();
        Trade header = Trade.read(ByteBuffer.wrap(read(new File(activity.getFilesDir(), "save_game.sav"))));
        assertTrue(header.isTaxable());
        assertEquals(0, header.getPriceCents());

        start();
        assertTrue(same(played, draw(1000), 0, 0, 600, 45));
    }

    @Test
    public void newsSummaryAndNotificationPanelsOpenFromTheirMarkers() throws Exception
    {
        start();
        draw(1000);

        // The summary dragged down from the top bar: quarter, value and returns on the left, the
        // pie in the middle; after an advance it holds the next quarter.
        Bitmap summary = openSummary();
        Rect pie = frame().getSummaryPanel().getPieBounds();
        assertTrue(saturated(summary.getPixel(pie.centerX(), pie.centerY() - pie.height() / 4)));
        assertTrue(saturated(summary.getPixel(pie.centerX(), pie.centerY() + pie.height() / 4)));
        Screen.drag(view(), 300, 250, 300, 20);
        activity.onMessage(new AdvanceCommand());
        awaitReply();
        Bitmap hidden = draw(1000);
        assertFalse(same(summary, openSummary(), 0, 50, 240, 280));
        Screen.drag(view(), 300, 250, 300, 20);

        // The notification list slides down from the badge with the quarter's news, and up again.
        Screen.tap(view(), 760, 20);
        Bitmap notes = draw(1000);
        assertFalse(same(hidden, notes, 480, 60, 780, 110));
        Screen.tap(view(), 760, 20);
        assertTrue(same(hidden, draw(1000), 480, 60, 780, 110));

        // The news marker opens the news panel (GDP and CPI charts); a touch outside closes it.
        Rect news = frame().getMenu().getHeader().getNewsRect();
        Screen.tap(view(), news.centerX(), news.centerY());
        draw(500);
        assertTrue(frame().getMenu().getOverlay() instanceof MarketNewsPanel);
        Screen.tap(view(), 790, 60);
        assertNull(frame().getMenu().getOverlay());
    }

    @Test
    public void levelEndCountsUpSavesAndOffersReplayNextLevelAndMainMenu() throws Exception
    {
        start();
        Bitmap fresh = draw(1000);
        GameThread thread = (GameThread) field(activity, "gameThread");

        // Level 1 lasts four quarters: the fourth turn of the clock ends it.
        for (int quarter = 0; quarter < LevelTable.levelConfigs[0].quarterCount; quarter++)
        {
            turnClock();
            awaitReply();
            Screen.idle(200);
        }
        assertTrue(root() instanceof LevelEndPanel);
        thread.join(5000);
        Trade header = Trade.read(ByteBuffer.wrap(read(new File(activity.getFilesDir(), "save_game.sav"))));
        assertFalse(header.isTaxable());

        // The balance and the goal bar count up for about three seconds, then stay.
        int early = barFill(draw(300));
        int late = barFill(draw(3200));
        assertTrue(early + " < " + late, early < late);
        assertEquals(late, barFill(draw(300)));

        // Replay starts level 1 afresh.
        Screen.tap(view(), 390, 440);
        assertEquals(0, field(field(activity, "gameScene"), "level"));
        awaitStartPrompt();
        assertTrue(same(fresh, draw(1000), 0, 0, 600, 45));

        // An end over the goal offers Next Level once the count passes the goal; it starts level 2.
        long goal = LevelTable.levelConfigs[0].goal;
        activity.onGameStateChanged(new EndOfGame(0, (short) 4, (byte) 0, (byte) 0, 0L,
                new long[] { goal, goal / 2 }, new short[] { 10, 20, 30, 40 }, 0.05f, null));
        draw(3500);
        Screen.tap(view(), 660, 440);
        assertEquals(1, field(field(activity, "gameScene"), "level"));
        awaitStartPrompt();
        assertEquals(1, Toggles.levelIndex);

        // Main Menu leaves the game.
        activity.onGameStateChanged(new EndOfGame(1, (short) 6, (byte) 0, (byte) 0, 0L,
                new long[] { 100 }, new short[] { 10 }, 0.01f, null));
        draw(100);
        Screen.tap(view(), 115, 440);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingAndComingBackToTheLevelEndLetsTheCountGoOn() throws Exception
    {
        start();
        long goal = LevelTable.levelConfigs[0].goal;
        activity.onGameStateChanged(new EndOfGame(0, (short) 4, (byte) 0, (byte) 0, 0L,
                new long[] { goal * 2, goal }, new short[] { 10, 20, 30, 40 }, 0.05f, null));
        draw(300);
        controller.pause().stop();
        controller.restart().resume();

        // The count reaches the goal and Next Level starts level 2.
        draw(3500);
        Screen.tap(view(), 660, 440);
        assertEquals(1, field(field(activity, "gameScene"), "level"));
    }

    @Test
    public void notificationTextWrapsAndTickersGoOnWithFewerItems() throws Exception
    {
        // A notification row's text at the row's size wraps onto more lines.
        WrappedText text = new WrappedText(null, null, true);
        text.setTypeface(Typeface.createFromAsset(RuntimeEnvironment.getApplication().getAssets(), "OpenSans-Semibold.ttf"));
        text.setTextSize(24);
        text.setPadding(24, 12);
        text.setText("Treasury bill rates move down.");
        text.setBounds(0, 0, 186, 10);
        assertTrue(text.getHeight() > 24 + 2 * 12);

        // A ticker scrolled past its fifth headline gets three for the next quarter and goes on.
        TickerView ticker = new TickerView(null, null);
        ticker.setMaxItems(8);
        ticker.setBounds(0, 0, 400, 30);
        for (int i = 0; i < 8; i++)
        {
            ticker.addText("Headline number " + i);
        }
        ticker.relayout();
        while ((Integer) field(ticker, "firstIndex") < 5)
        {
            ticker.isValid();
        }
        ticker.clearItems();
        for (int i = 0; i < 3; i++)
        {
            ticker.addText("Next quarter " + i);
        }
        ticker.refreshBitmaps();
        for (int i = 0; i < 2000; i++)
        {
            ticker.isValid();
        }
        assertTrue((Integer) field(ticker, "scrollX") > -1000);
    }

    @Test
    public void engineErrorsShowTheirMessageAndNoTransactionsLeftOpensItsPanel() throws Exception
    {
        start();
        draw(1000);

        activity.onMessage(new BuyCommand(new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte) 0), 100000,
                StrategyType.BALANCED));
        awaitReply();
        assertEquals("Not enough money.", ShadowToast.getTextOfLatestToast());

        // Level 1 allows three different stocks a quarter; the third uses the last transaction.
        for (byte stock = 0; stock < 3; stock++)
        {
            assertNull(frame().getMenu().getOverlay());
            activity.onMessage(new BuyCommand(new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, stock), 1,
                    StrategyType.BALANCED));
            awaitReply();
        }
        assertTrue(frame().getMenu().getOverlay() instanceof OutOfTransactionsPanel);

        // A fourth is refused by the engine, which opens the panel again instead of a toast.
        Screen.tap(view(), 400, 300);
        assertNull(frame().getMenu().getOverlay());
        activity.onMessage(new BuyCommand(new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte) 3), 1,
                StrategyType.BALANCED));
        awaitReply();
        assertTrue(frame().getMenu().getOverlay() instanceof OutOfTransactionsPanel);
        assertEquals(1, ShadowToast.shownToastCount());

        // The engine's refusal of an advance while cash is below zero, as the game thread hands it
        // to the frame.
        frame().handleError(new ErrorMessage(ActionError.UNABLE_TO_ADVANCE, FundError.CASH_IS_LESS_THAN_ZERO.getCode()));
        assertEquals("Cannot advance while cash is less than zero.", ShadowToast.getTextOfLatestToast());
    }

    /** The width of the level-end goal bar's blue fill. */
    private static int barFill(Bitmap shot)
    {
        int n = 0;
        for (int x = 0; x < shot.getWidth(); x++)
        {
            int p = shot.getPixel(x, 244);
            if ((p & 0xFF) > 180 && ((p >> 16) & 0xFF) < 100)
            {
                n++;
            }
        }
        return n;
    }

    private Object root() throws Exception
    {
        Field f = com.elvato.game.stockmarket.view.ElementView.class.getDeclaredField("root");
        f.setAccessible(true);
        return f.get(view());
    }

    private Bitmap openSummary() throws Exception
    {
        Screen.drag(view(), 300, 20, 300, 350);
        return draw(1000);
    }

    private static byte[] read(File file) throws Exception
    {
        try (FileInputStream in = new FileInputStream(file))
        {
            return in.readAllBytes();
        }
    }

    private void start() throws Exception
    {
        controller = Robolectric.buildActivity(StockMarketGameActivity.class, new Intent()).setup();
        activity = controller.get();
        awaitStartPrompt();
    }

    /** Waits for the level screen's start prompt and taps it until the game frame shows. */
    private void awaitStartPrompt() throws Exception
    {
        long end = System.currentTimeMillis() + 20000;
        while (field(activity, "gameScene") != null)
        {
            assertTrue("the level never started", System.currentTimeMillis() < end);
            Screen.idle(100);
            if (activity.loaded && activity.gameOver)
            {
                Screen.tap(view(), 400, 430);
            }
        }
        draw(100);
    }

    /**
     * Waits until the game thread has answered the last command and the frame is live again, then
     * draws it once, which resumes the scheduler.
     */
    private void awaitReply() throws Exception
    {
        long end = System.currentTimeMillis() + 10000;
        do
        {
            Screen.idle(20);
            assertTrue("no reply", System.currentTimeMillis() < end);
        }
        while (frame() != null && (Boolean) field(frame(), "usingCachedImage"));
        Screen.shot(view());
    }

    /** Drags from the clock's top handle once around it, clockwise, and lets go at the top. */
    private void turnClock() throws Exception
    {
        Rect clock = frame().getMenu().getTabs().getBounds();
        int cx = clock.centerX(), cy = clock.centerY(), r = clock.width() * 2 / 5;
        Screen.turn(view(), cx, cy, r);
    }

    /** Whether the clock's red progress arc passes the given angle (clockwise from 12 o'clock). */
    private static boolean arcAt(Bitmap shot, Rect clock, int degrees)
    {
        double t = Math.toRadians(degrees);
        float r = clock.width() * 0.4765625f;
        int x = clock.centerX() + (int) (r * Math.sin(t)), y = clock.centerY() - (int) (r * Math.cos(t));
        for (int dx = -2; dx <= 2; dx++)
        {
            for (int dy = -2; dy <= 2; dy++)
            {
                if (red(shot.getPixel(x + dx, y + dy)))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether a bar button shows its enabled (blue) arrow. */
    private static boolean lit(Bitmap shot, Rect button)
    {
        int p = shot.getPixel(button.centerX(), button.centerY());
        return (p & 0xFF) > 180 && ((p >> 16) & 0xFF) < 100;
    }

    private static boolean red(int p)
    {
        return ((p >> 16) & 0xFF) > 140 && ((p >> 8) & 0xFF) < 60 && (p & 0xFF) < 60;
    }

    /** A pie slice's colour: one channel strong, another weak. */
    private static boolean saturated(int p)
    {
        int r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
        return Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) > 150;
    }

    private static boolean same(Bitmap a, Bitmap b, int left, int top, int right, int bottom)
    {
        for (int x = left; x < right; x++)
        {
            for (int y = top; y < bottom; y++)
            {
                if (a.getPixel(x, y) != b.getPixel(x, y))
                {
                    return false;
                }
            }
        }
        return true;
    }

    private View view()
    {
        return Screen.content(activity);
    }

    private Frame frame() throws Exception
    {
        return (Frame) field(activity, "frame");
    }

    /** Lets time pass, then draws the screen as the device's next frame would. */
    private Bitmap draw(int ms) throws Exception
    {
        Screen.idle(ms);
        return Screen.shot(view());
    }

    /** Destroys the activity and waits until its game thread has saved and quit. */
    private void quit() throws Exception
    {
        GameThread thread = (GameThread) field(activity, "gameThread");
        controller.pause().stop().destroy();
        if (thread != null)
        {
            thread.join(5000);
        }
    }
}
