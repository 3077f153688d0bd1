/*
 * Checks AnchorPoints.anchorOf against the live layout of a started tutorial. startTutorial runs
 * TutorialActivity until its intro raises showStart, taps to start, takes one shot of the content
 * and then reads the Frame by reflection for the tests. Each expected point is computed from the
 * same widget bounds the anchor should read, so the tests follow the layout rather than fixed
 * pixels. at flattens a point to "x,y" text so one assertEquals compares both coordinates. tap
 * replays the hitTest and touch-up pair, and the tests that open panels depend on those taps
 * running in order.
 */
package com.elvato.game.stockmarket.anchor;

import static com.elvato.game.stockmarket.Screen.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import com.elvato.cache.CacheScheduler;
import com.elvato.game.stockmarket.Screen;
import com.elvato.game.stockmarket.TutorialActivity;
import com.elvato.game.stockmarket.chart.Frame;
import com.elvato.game.stockmarket.chart.SummaryBar;
import com.elvato.game.stockmarket.trade.SliderScrollView;
import com.elvato.game.stockmarket.trade.TradeTabBar;
import com.elvato.game.stockmarket.tutorial.Point;

/**
 * Where the tutorial's hand goes: the anchors of the live frame of a started tutorial (level 0,
 * 800x480), the points with nothing to point at, and the geometry the steps rely on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w533dp-h320dp-land-hdpi")
public class AnchorPointsTest
{
    /**
     * The "x,y" text anchorOf gives when a position has nothing to point at; every no-point
     * assertion compares against this whole string.
     */
    private static final String NONE = "-32767,-32767";

    /**
     * Kept so tearDown can take the activity through pause, stop and destroy after each test.
     */
    private ActivityController<TutorialActivity> controller;
    /**
     * Read only after the start tap and one shot of the content view, so its widgets have been
     * drawn once when the tests measure them.
     */
    private Frame frame;

    @Before
    public void startTutorial() throws Exception
    {
        controller = Robolectric.buildActivity(TutorialActivity.class).setup();
        TutorialActivity tutorial = controller.get();
        // Polls the intro's showStart flag in 20 ms idle steps for at most ten seconds so the
        // start tap does not land before the scene is ready; if the deadline passes, the loop
        // simply ends and the tap is sent anyway.
        Object intro = field(tutorial, "tutorialScene");
        long end = System.currentTimeMillis() + 10000;
        while (!(Boolean) field(intro, "showStart") && System.currentTimeMillis() < end)
        {
            Screen.idle(20);
        }
        Screen.tap(Screen.content(tutorial), 400, 440);
        Screen.shot(Screen.content(tutorial));
        frame = (Frame) field(tutorial, "frame");
    }

    @After
    public void tearDown()
    {
        // Destroying the activity and stopping the CacheScheduler singleton keeps one test's state
        // from carrying into the next Robolectric run.
        controller.pause().stop().destroy();
        CacheScheduler.getInstance().stop();
    }

    @Test
    public void noPointWithoutFrameMatchingValueItemOrOpenPanel()
    {
        // With no frame there is nothing to measure, so even CENTER gives no point.
        assertEquals(NONE, at(UiPosition.CENTER, null, null));
        // The fund anchor takes an IntTriple row: a null value and a FloatPair of the wrong type
        // give no point, and so does row 2 in this frame.
        assertEquals(NONE, at(UiPosition.FUND_BOTTOM_CENTER, null, frame));
        assertEquals(NONE, at(UiPosition.FUND_BOTTOM_CENTER, new FloatPair(0.5f, 0.5f), frame));
        assertEquals(NONE, at(UiPosition.FUND_BOTTOM_CENTER, new IntTriple(2), frame));
        // FLOOR_PERCENT takes a FloatPair, so an IntTriple gives no point.
        assertEquals(NONE, at(UiPosition.FLOOR_PERCENT, new IntTriple(0), frame));
        // An IntValue is not the MarketValue the market button takes in the next test, so no point
        // comes back.
        assertEquals(NONE, at(UiPosition.MARKET_BUTTON_CENTER, new IntValue(1), frame));
        // The same IntValue(0) finds the purchase button once the market panel is open in the next
        // test; here no panel is open, so it and the slider and balance anchors below give no
        // point.
        assertEquals(NONE, at(UiPosition.PURCHASE_SECURITY_BUTTON_CENTER, new IntValue(0), frame));
        assertEquals(NONE, at(UiPosition.QUANTITY_SLIDER_CENTER, null, frame));
        assertEquals(NONE, at(UiPosition.QUANTITY_SLIDER_PERCENT, new FloatValue(0.5f), frame));
        assertEquals(NONE, at(UiPosition.BALANCE_MENU_BOTTOM_CENTER, null, frame));
        assertEquals(NONE, at(UiPosition.BALANCE_OPTION_BUTTON_CENTER, new IntPair(0, 0), frame));
    }

    @Test
    public void floorFractionsTitleBoxesFundsAndClockHours() throws Exception
    {
        // The floor pair is (x, y) as fractions of the floor panel.
        Rect floor = frame.getMenu().getBounds();
        // A (0, 0) pair lands exactly on the floor panel's top-left corner.
        assertEquals(floor.left + "," + floor.top, at(UiPosition.FLOOR_PERCENT, new FloatPair(0f, 0f), frame));
        // Worked case: (0.25, 0.75) gives left + width/4 and top + height*3/4 with integer
        // division; for a 400x200 panel at (0, 0) that is 100,150.
        assertEquals((floor.left + floor.width() / 4) + "," + (floor.top + floor.height() * 3 / 4),
                at(UiPosition.FLOOR_PERCENT, new FloatPair(0.25f, 0.75f), frame));

        // Each title bar anchor sits on the bar's bottom row under the box the caption names.
        SummaryBar bar = (SummaryBar) field(frame.getStockCard(), "card");
        // One less than Rect.bottom because bottom is exclusive, so this is the last pixel row
        // inside the card.
        int bottom = frame.getStockCard().getBounds().bottom - 1;
        assertEquals(bar.getCashBoxRect().centerX() + "," + bottom, at(UiPosition.TITLE_CASH_BOTTOM_CENTER, null, frame));
        assertEquals(bar.getProfitBoxRect().centerX() + "," + bottom, at(UiPosition.TITLE_PROFIT_BOTTOM_CENTER, null, frame));
        // Only a range is checked here: x must fall between the first divider's left and the
        // second divider's right, and y on the bottom row.
        Point count = AnchorPoints.anchorOf(UiPosition.TITLE_TRANSACTION_BUTTON_BOTTOM_CENTER, null, frame);
        // The transactions remaining: the count and volume fields, left of "Add More".
        assertTrue(count.getX() > bar.getDivider1Rect().left && count.getX() < bar.getDivider2Rect().right);
        assertEquals(bottom, count.getY());
        assertEquals(bar.getTransactionsBoxRect().centerX() + "," + bottom,
                at(UiPosition.TITLE_TRANSACTION_BOTTOM_CENTER, null, frame));

        // A fund's bottom centre lies on its own row.
        Rect fund = frame.getMenu().getList().getItem(1).getBounds();
        // Row 1 of the fund list; y is again the row's last pixel, one above its exclusive bottom.
        assertEquals(fund.centerX() + "," + (fund.bottom - 1), at(UiPosition.FUND_BOTTOM_CENTER, new IntTriple(1), frame));

        // The clock's hours go round its centre: 12 up, 3 right, 6 down, 9 left, and the half
        // hours on the same radius at 45 degrees.
        Point c = AnchorPoints.anchorOf(UiPosition.CLOCK_CENTER, null, frame);
        Point twelve = AnchorPoints.anchorOf(UiPosition.CLOCK_12, null, frame);
        Point three = AnchorPoints.anchorOf(UiPosition.CLOCK_3, null, frame);
        Point six = AnchorPoints.anchorOf(UiPosition.CLOCK_6, null, frame);
        Point nine = AnchorPoints.anchorOf(UiPosition.CLOCK_9, null, frame);
        // The radius is taken from the 3 o'clock point, which is checked only for its x offset;
        // 12, 6 and 9 are then allowed a pixel of rounding.
        int r = three.getX() - c.getX();
        assertTrue(r > 0);
        near(c.getX(), c.getY() - r, twelve);
        near(c.getX(), c.getY() + r, six);
        near(c.getX() - r, c.getY(), nine);
        // 0.70710678 is cos 45°, so each half hour sits h across and h up or down from the centre;
        // e.g. r = 40 gives h = round(28.28) = 28. These are compared exactly, so anchorOf must
        // round the same way.
        int h = Math.round(r * 0.70710678f);
        assertEquals((c.getX() + h) + "," + (c.getY() - h), at(UiPosition.CLOCK_1_30, null, frame));
        assertEquals((c.getX() + h) + "," + (c.getY() + h), at(UiPosition.CLOCK_4_30, null, frame));
        assertEquals((c.getX() - h) + "," + (c.getY() + h), at(UiPosition.CLOCK_7_30, null, frame));
        assertEquals((c.getX() - h) + "," + (c.getY() - h), at(UiPosition.CLOCK_10_30, null, frame));
    }

    @Test
    public void tapsOnMarketAndPurchaseAnchorsOpenTheirPanelsAndSliderFractionsStayOnTheTrack() throws Exception
    {
        // Tapping the large-cap market's button must put the TradeTabBar overlay on the menu.
        tap(AnchorPoints.anchorOf(UiPosition.MARKET_BUTTON_CENTER, new MarketValue(Market.LARGE_CAP_MARKET), frame));
        assertTrue(frame.getMenu().getOverlay() instanceof TradeTabBar);
        // Gives the opened panel 500 ms of looper time before its first purchase button is looked
        // up and tapped, which swaps the overlay for the quantity slider.
        Screen.idle(500);
        tap(AnchorPoints.anchorOf(UiPosition.PURCHASE_SECURITY_BUTTON_CENTER, new IntValue(0), frame));
        assertTrue(frame.getMenu().getOverlay() instanceof SliderScrollView);

        SliderScrollView slider = (SliderScrollView) frame.getMenu().getOverlay();
        int x = slider.getFirstButtonRect().centerX();
        // Fractions are clamped to the track: 1.5 and 1 both give the top bound, -1 the bottom,
        // all at the first button's centre x.
        assertEquals(x + "," + slider.getTopBound(), at(UiPosition.QUANTITY_SLIDER_PERCENT, new FloatValue(1.5f), frame));
        assertEquals(x + "," + slider.getTopBound(), at(UiPosition.QUANTITY_SLIDER_PERCENT, new FloatValue(1f), frame));
        assertEquals(x + "," + slider.getBottomBound(), at(UiPosition.QUANTITY_SLIDER_PERCENT, new FloatValue(-1f), frame));
        // The track runs upward from the bottom bound: 0.25 is a rounded quarter of the span above
        // it; e.g. bounds 100 and 300 give 300 - 50 = 250.
        int quarter = slider.getBottomBound() - Math.round(0.25f * (slider.getBottomBound() - slider.getTopBound()));
        assertEquals(x + "," + quarter, at(UiPosition.QUANTITY_SLIDER_PERCENT, new FloatValue(0.25f), frame));
    }

    /** Within a pixel, as the handle rects' centres round. */
    private static void near(int x, int y, Point p)
    {
        // A delta of 1 absorbs rounding of the handle centres.
        assertEquals(x, p.getX(), 1);
        assertEquals(y, p.getY(), 1);
    }

    /** A tap as the tutorial's tap step sends it to the frame. */
    private void tap(Point p)
    {
        // hitTest comes first, as in a real touch; whatever onTouchUp returns is handed to the
        // host's listener, which is what opens the panels in the test above.
        frame.hitTest(p.getX(), p.getY());
        frame.getHost().notifyListener(frame.onTouchUp(p.getX(), p.getY()));
    }

    private static String at(UiPosition position, Value value, Frame frame)
    {
        // One string for both coordinates lets a single assertEquals report both on failure.
        Point p = AnchorPoints.anchorOf(position, value, frame);
        return p.getX() + "," + p.getY();
    }
}
