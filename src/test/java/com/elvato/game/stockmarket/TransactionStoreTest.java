/*
 * Tests the game screen's transaction store panel under Robolectric by tapping the screen and
 * reading private widget state through Screen.field. start builds StockMarketGameActivity, and
 * startGame taps past the start prompt until the game scene is gone, then keeps the frame and the
 * panel. texts renders a widget onto a Canvas that records its drawText calls, so assertions
 * compare the strings the widget would draw. Static test switches on BillingHelper and
 * InterstitialAd set up each case. tearDown resets those switches and stops the activity and the
 * shared CacheScheduler, so no state carries into the next test.
 */
package com.elvato.game.stockmarket;

import static com.elvato.game.stockmarket.Screen.field;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.elvato.cache.CacheScheduler;
import com.elvato.game.stockmarket.billing.BillingHelper;
import com.elvato.game.stockmarket.chart.Frame;
import com.elvato.game.stockmarket.layout.BitmapElement;
import com.elvato.game.stockmarket.layout.EllipsizedLabel;
import com.elvato.game.stockmarket.layout.ScrollList;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.widgets.PanelState;
import com.elvato.game.stockmarket.widgets.SponsorBanner;
import com.elvato.game.stockmarket.widgets.StackPanel;
import com.elvato.game.stockmarket.widgets.TransactionPanel;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The transactions store from the game screen: StockMarketGameActivity with its real GameThread,
 * BillingManager and AdManager against the store and ad stand-ins, driven by touches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w533dp-h320dp-land-hdpi")
public class TransactionStoreTest
{
    /** The transactions box of the top bar ("3 | 0 | Add More") and a spot on the empty chart. */
    private static final int COUNTER_X = 500, COUNTER_Y = 22, OUTSIDE_X = 100, OUTSIDE_Y = 300;

    /**
     * Set by startGame; every tap goes to view, the activity's content view.
     */
    private ActivityController<StockMarketGameActivity> controller;
    private StockMarketGameActivity activity;
    private View view;
    private Frame frame;
    private TransactionPanel panel;

    @After
    public void tearDown()
    {
        // Static switches outlive a test, so they are reset before the next one runs.
        BillingHelper.setPaidForTest(false);
        BillingHelper.setUnavailableForTest(false);
        InterstitialAd.setNoFillForTest(false);
        if (controller != null)
        {
            controller.pause().stop().destroy();
        }
        CacheScheduler.getInstance().stop();
    }

    @Test
    public void counterOpensThePanelConnectingThenListingProductsAndSponsor() throws Exception
    {
        // Only create runs at first, so the panel's first message can be checked before start and
        // resume.
        controller = Robolectric.buildActivity(StockMarketGameActivity.class).create();
        panel = (TransactionPanel) field(field(controller.get(), "frame"), "transactionPanel");
        assertEquals(Arrays.asList("Initializing connection..."), texts(messagePanel()));

        startGame();
        assertEquals(PanelState.UP, field(panel, "state"));
        Screen.tap(view, COUNTER_X, COUNTER_Y);
        // 600 ms lets the panel slide down and the product list replace the connecting message.
        Screen.idle(600);

        assertEquals(PanelState.DOWN, field(panel, "state"));
        assertSame(field(panel, "listView"), field(panel, "activeView"));
        List<String> rows = new ArrayList<>();
        // Each row's strings are appended in draw order: count, caption, then button.
        for (Widget row : rows())
        {
            rows.addAll(texts(row));
        }
        assertEquals(Arrays.asList("25 Transactions", "Starter pack", "Buy", "60 Transactions", "Value pack", "Buy",
                "200 Transactions", "Best value", "Buy"), rows);
        List<String> banner = texts(banner());
        assertTrue(banner.toString(), banner.contains("Earn transactions by visiting our sponsor\u2019s"));
        assertTrue(banner.toString(), banner.contains("View Ad"));
    }

    @Test
    public void buyingUnpaidAddsNothingAndPaidAddsTheProductsTransactions() throws Exception
    {
        start();
        Screen.tap(view, COUNTER_X, COUNTER_Y);
        Screen.idle(600);
        assertEquals("0", boughtTransactions());

        // Index 1 is the 60-transaction row, following the listing order checked in the first
        // test.
        Widget sixty = rows().get(1);
        tapBuy(sixty);
        // The tap switches to the message panel at once; while unpaid, it returns to the list
        // within half a second and the count stays 0.
        assertSame(messagePanel(), field(panel, "activeView"));
        assertEquals(Arrays.asList("Purchase Initiated..."), texts(messagePanel()));
        Screen.idle(500);
        assertSame(field(panel, "listView"), field(panel, "activeView"));
        assertEquals("0", boughtTransactions());

        // With purchases paid, the same tap grants 60 and ends back on the list.
        BillingHelper.setPaidForTest(true);
        tapBuy(sixty);
        waitForBought("60");
        assertSame(field(panel, "listView"), field(panel, "activeView"));
    }

    @Test
    public void purchaseLeftUnconsumedAtStartIsConsumedAndGranted() throws Exception
    {
        // Queued before start, so it is granted on connecting, without the panel ever being
        // opened.
        BillingHelper.addUnconsumedPurchaseForTest("transaction_200");
        start();
        waitForBought("200");
    }

    @Test
    public void storeErrorShowsItsMessageWithRetryWhichConnectsAgain() throws Exception
    {
        BillingHelper.setUnavailableForTest(true);
        start();
        Screen.tap(view, COUNTER_X, COUNTER_Y);
        Screen.idle(600);
        assertSame(messagePanel(), field(panel, "activeView"));
        assertEquals(Arrays.asList("Couldn't connect to store app.", "Retry"), texts(messagePanel()));

        BillingHelper.setUnavailableForTest(false);
        // Retry's bounds are read from the message panel, so the tap hits the button wherever it
        // was drawn.
        Rect retry = (Rect) field(messagePanel(), "buttonBounds");
        Screen.tap(view, retry.centerX(), retry.centerY());
        Screen.idle(300);
        assertSame(field(panel, "listView"), field(panel, "activeView"));
        // Three rows show that the retry connected and every product was listed.
        assertEquals(3, rows().size());
    }

    @Test
    public void sponsorAdLoadsThenAClickGrantsTwoTransactionsOnReturnOnce() throws Exception
    {
        // With no fill, the first load fails, so the banner offers Load Ad.
        InterstitialAd.setNoFillForTest(true);
        start();
        Screen.tap(view, COUNTER_X, COUNTER_Y);
        Screen.idle(600);
        SponsorBanner banner = banner();
        assertTrue(texts(banner).contains("Load Ad"));

        InterstitialAd.setNoFillForTest(false);
        // The middle of the content width, a fifth of its height above the bottom; for left 0,
        // width 400, bottom 300 and height 100, that is (200, 280).
        int x = banner.getLeft() + banner.getContentWidth() / 2, y = banner.getBottom() - banner.getContentHeight() / 5;
        Screen.tap(view, x, y);
        assertTrue(texts(banner).contains("Loading..."));
        Screen.idle(200);
        assertTrue(texts(banner).contains("View Ad"));
        // Nothing is shown yet, so a click reports false; only the second tap shows the ad.
        assertFalse("nothing clicks an ad that was not shown", InterstitialAd.clickShownAdForTest());

        Screen.tap(view, x, y);
        assertTrue(InterstitialAd.clickShownAdForTest());
        // The click leaves this marker in the files directory; the next return grants 2 and
        // removes it, and a later return grants nothing more.
        File marker = new File(activity.getFilesDir(), "bandb.acm");
        assertTrue(marker.exists());

        // Leaving and coming back runs restart, start and resume, which is where the grant is
        // expected.
        controller.pause().stop().restart().start().resume();
        waitForBought("2");
        assertFalse(marker.exists());
        controller.pause().stop().restart().start().resume();
        Screen.idle(500);
        assertEquals("2", boughtTransactions());
    }

    @Test
    public void outOfTransactionsArrowOpensThePanelAndATouchOutsideClosesIt() throws Exception
    {
        start();
        // Shows the out-of-transactions overlay directly, without spending transactions; its arrow
        // is the menu overlay tapped next.
        frame.showTransactionDialog();
        Widget arrow = frame.getMenu().getOverlay();
        Screen.tap(view, arrow.getLeft() + arrow.getContentWidth() / 2, arrow.getTop() + arrow.getContentHeight() / 2);
        Screen.idle(600);
        assertNull(frame.getMenu().getOverlay());
        assertEquals(PanelState.DOWN, field(panel, "state"));

        Screen.tap(view, OUTSIDE_X, OUTSIDE_Y);
        Screen.idle(600);
        assertEquals(PanelState.UP, field(panel, "state"));
    }

    /** Starts the game screen and taps "Click Here to Start the Game" until the game frame shows. */
    private void start() throws Exception
    {
        controller = Robolectric.buildActivity(StockMarketGameActivity.class).create();
        startGame();
    }

    private void startGame() throws Exception
    {
        // Finishes the lifecycle after create, as the first test needs to check the panel between
        // the two.
        controller.start().postCreate(null).resume().visible();
        activity = controller.get();
        view = Screen.content(activity);
        // Up to 100 taps 100 ms apart, about ten seconds; gameScene becomes null once the game
        // frame replaces the start scene.
        for (int i = 0; i < 100 && field(activity, "gameScene") != null; i++)
        {
            Screen.tap(view, 400, 430);
            Screen.idle(100);
        }
        assertNull("the game frame shows", field(activity, "gameScene"));
        frame = (Frame) field(activity, "frame");
        panel = (TransactionPanel) field(frame, "transactionPanel");
    }

    private BitmapElement messagePanel() throws Exception
    {
        return (BitmapElement) field(panel, "messagePanel");
    }

    private List<Widget> rows() throws Exception
    {
        // The products sit in the first StackPanel of the list, and its children are the rows in
        // order.
        for (Widget item : (ScrollList) field(panel, "listView"))
        {
            if (item instanceof StackPanel)
            {
                return Arrays.asList((Widget[]) field(item, "children"));
            }
        }
        // Empty when no StackPanel is listed, for example before the store connects.
        return new ArrayList<>();
    }

    private SponsorBanner banner() throws Exception
    {
        for (Widget item : (ScrollList) field(panel, "listView"))
        {
            if (item instanceof SponsorBanner)
            {
                return (SponsorBanner) item;
            }
        }
        throw new AssertionError("no sponsor banner in the list");
    }

    /** Taps a row's Buy button, which sits at the row's right end. */
    private void tapBuy(Widget row)
    {
        // x is one content-height left of the right edge, assuming a square button at the row's
        // end; y is the row's vertical middle.
        Screen.tap(view, row.getRight() - row.getContentHeight(), row.getTop() + row.getContentHeight() / 2);
    }

    /** The right-hand number of the top bar's transactions box: the transactions bought or earned. */
    private String boughtTransactions() throws Exception
    {
        // The label text is read by reflection, so it is exactly the string the box shows.
        return ((EllipsizedLabel) field(frame.getStockCard(), "volumeText")).getText();
    }

    private void waitForBought(String expected) throws Exception
    {
        // Polls up to 30 times at 100 ms, about three seconds, then asserts so that a failure
        // reports the last value.
        for (int i = 0; i < 30 && !expected.equals(boughtTransactions()); i++)
        {
            Screen.idle(100);
        }
        assertEquals(expected, boughtTransactions());
    }

    /** The texts a widget draws, in order; a bitmap element's bitmap must show its current content. */
    private static List<String> texts(Widget widget) throws Exception
    {
        final List<String> texts = new ArrayList<>();
        // Only drawText is overridden, so other draw calls still reach the backing bitmap while
        // the non-empty strings are collected.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Screen.WIDTH, Screen.HEIGHT, Bitmap.Config.ARGB_8888))
        {
            @Override
            public void drawText(String text, float x, float y, Paint paint)
            {
                if (!text.isEmpty())
                {
                    texts.add(text);
                }
            }
        };
        if (widget instanceof BitmapElement)
        {
            // The element's cached bitmap is compared pixel for pixel with a fresh redraw, so a
            // stale cache fails the test before its texts are read.
            Bitmap shown = (Bitmap) field(widget, "bitmap");
            if (shown != null)
            {
                Bitmap current = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888);
                ((BitmapElement) widget).drawContent(new Canvas(current));
                assertTrue("shown as drawn now", current.sameAs(shown));
            }
            ((BitmapElement) widget).drawContent(canvas);
        }
        else
        {
            widget.draw(canvas);
        }
        return texts;
    }
}
