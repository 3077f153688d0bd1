package com.elvato.game.stockmarket;

import static com.elvato.game.stockmarket.Screen.field;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.elvato.cache.CacheScheduler;
import com.elvato.game.stockmarket.chart.Frame;
import com.elvato.game.stockmarket.chart.MarketBoardView;
import com.elvato.game.stockmarket.chart.PortfolioView;
import com.elvato.game.stockmarket.chart.PositionListView;
import com.elvato.game.stockmarket.chart.PriceLabel;
import com.elvato.game.stockmarket.chart.SlidingAmountPanel;
import com.elvato.game.stockmarket.chart.StockCard;
import com.elvato.game.stockmarket.headlines.FundHolding;
import com.elvato.game.stockmarket.headlines.LevelTable;
import com.elvato.game.stockmarket.holdings.Position;
import com.elvato.game.stockmarket.layout.BitmapElement;
import com.elvato.game.stockmarket.layout.Direction;
import com.elvato.game.stockmarket.layout.EllipsizedLabel;
import com.elvato.game.stockmarket.layout.ScrollList;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.marketdata.CommodityQuote;
import com.elvato.game.stockmarket.pulse.LevelScreen;
import com.elvato.game.stockmarket.records.Trade;
import com.elvato.game.stockmarket.trade.EmptyPositionView;
import com.elvato.game.stockmarket.trade.SliderScrollView;
import com.elvato.game.stockmarket.trade.StockChartView;
import com.elvato.game.stockmarket.trade.StockQuoteView;
import com.elvato.game.stockmarket.trade.TogglePanel;
import com.elvato.game.stockmarket.trade.TradeTabBar;
import com.elvato.game.stockmarket.trade.order.BuyOrSellButton;
import com.elvato.game.stockmarket.trade.order.OrderListPanel;
import com.elvato.game.stockmarket.trade.order.OrderSelectionPanel;
import com.elvato.game.stockmarket.turnstate.OrderSide;
import com.elvato.game.stockmarket.view.DefaultElementView;
import com.elvato.game.stockmarket.view.ElementView;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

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
 * Plays levels from StockMarketGameActivity with its real GameThread, by touch on the content
 * view: loading and starting a level, the game frame, buying from the market board, selling and
 * moving a holding from a fund row, and rebalancing a fund from its order panel. Between touches
 * the view is drawn, as a device does after every invalidate (fund rows lay out their tickets
 * while drawing).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w533dp-h320dp-land-hdpi")
public class GameScreenTradeTest
{
    private static final String LEVEL_EXTRA = "com.arroyostudio.game.stockmarket.LEVEL";

    private ActivityController<StockMarketGameActivity> controller;
    private StockMarketGameActivity activity;
    private View view;

    @After
    public void tearDown()
    {
        if (controller != null)
        {
            controller.pause().stop().destroy();
        }
        CacheScheduler.getInstance().stop();
    }

    // ---- jobs ----

    @Test
    public void levelScreenLoadsThenATapOnTheStartPromptShowsTheFrame() throws Exception
    {
        open(0, 0);
        // Level 1: "Level", its number, the title and the goal sentence; no start prompt yet.
        List<String> text = texts();
        assertTrue(text.toString(), text.contains("Level") && text.contains("1"));
        assertTrue(text.toString(), text.contains("Intern") && text.contains("$80.00"));
        assertTrue(text.toString(), text.contains("January, 1986"));
        assertFalse(text.contains("Click Here to Start the Game"));
        int early = profitLinePixels();
        Screen.tap(view, 400, 430);
        assertTrue(root() instanceof LevelScreen);

        // The axes' profit line grows while the bitmaps load, then the prompt comes.
        long end = System.currentTimeMillis() + 5000;
        while (!texts().contains("Click Here to Start the Game") && System.currentTimeMillis() < end)
        {
            Screen.idle(50);
        }
        assertTrue(activity.loaded && activity.gameOver);
        assertTrue(texts().contains("Click Here to Start the Game"));
        assertTrue(profitLinePixels() > early + 100);

        Screen.tap(view, 400, 430);
        assertTrue(root() instanceof Frame);
    }

    @Test
    public void frameShowsTopBarBoardMarkersFundsClockAndTickers() throws Exception
    {
        // Level 15 has every market: bonds, large caps, commodities, mid caps and short sales.
        play(14, 0);
        Frame frame = frame();
        assertEquals(2500000L, cash());
        assertEquals("3", label("countText"));
        assertEquals("0", label("volumeText"));
        assertEquals(0L, ((PriceLabel) field(card(), "valueText")).getValueCents());

        // One row per fund of the level, in its order, each worth about what the level put in it.
        PositionListView list = frame.getMenu().getList();
        FundHolding[] funds = LevelTable.levelConfigs[14].holdings;
        assertEquals(funds.length, list.getSize());
        for (int i = 0; i < funds.length; i++)
        {
            assertEquals(funds[i].fund, list.getItem(i).getOwner());
            assertEquals(funds[i].amount, fundValue(i), funds[i].amount / 100);
        }

        // Every market of the level has its marker on the board, and the news marker.
        MarketBoardView board = frame.getMenu().getHeader();
        Rect[] markers = { board.getNewsRect(), board.getBondRect(), board.getLargeCapRect(),
                board.getCommodityRect(), board.getMidCapRect(), board.getShortRect() };
        boolean[] active = (boolean[]) field(board, "markerActive");
        for (int i = 0; i < 6; i++)
        {
            assertTrue("marker " + i, active[i]);
            assertTrue("marker " + i + " " + markers[i], !markers[i].isEmpty() && board.getBounds().contains(markers[i]));
        }

        // The clock shows its progress arc from 12 o'clock: the first of the level's 14 quarters.
        Bitmap shot = Screen.shot(view);
        Rect clock = frame.getMenu().getTabs().getBounds();
        double radius = clock.width() * 0.4765625, angle = Math.toRadians(360.0 / 14 / 2);
        assertEquals(0xFFA80000, shot.getPixel(clock.centerX() + (int) Math.round(radius * Math.sin(angle)),
                clock.centerY() - (int) Math.round(radius * Math.cos(angle))));
        // The notification badge closes the top bar on the right.
        Rect badge = frame.getHeaderBounds();
        assertTrue(badge.toString(), badge.top == 0 && badge.right == view.getWidth() && badge.width() > 0);
        // The undo, menu and redo bar sits under the fund list.
        assertFalse(frame.getMenu().getUndoBounds().isEmpty());
        assertTrue(frame.getMenu().getUndoBounds().top >= list.getBottom());

        // Both tickers scroll with the scheduler's ticks.
        Screen.idle(300);
        Bitmap later = Screen.shot(view);
        assertFalse(sameRegion(shot, later, frame.getTopPanel().getBounds()));
        assertFalse(sameRegion(shot, later, frame.getStatusLine().getBounds()));
    }

    @Test
    public void buysFromTheBoardByDraggingOntoAFundOnMarginAndShort() throws Exception
    {
        // Level 17: commodities, growth, margin and short funds, every market; 20 bought transactions.
        play(16, 20);
        MarketBoardView board = frame().getMenu().getHeader();

        // A bond, a large cap and a mid cap into the growth fund, a commodity into the commodities fund.
        buyByDrag(board.getBondRect(), 0, 1, 0.5f);
        assertEquals(20, general());
        buyByDrag(board.getLargeCapRect(), 1, 1, 0.3f);
        assertEquals(2, quarterly());
        buyByDrag(board.getMidCapRect(), 2, 1, 0.3f);
        buyByDrag(board.getCommodityRect(), 0, 0, 0.3f);
        assertEquals(0, quarterly());
        assertEquals(20, general());

        // A margin buy: the slider's button buys at once; half the cost comes from cash.
        long cash = cash();
        openMarket(board.getLargeCapRect());
        Rect purchase = bar().getTab(2).getShortButtonRect();
        tap(purchase.left - purchase.width() / 2, purchase.centerY());
        SliderScrollView slider = (SliderScrollView) overlay();
        Rect handle = slider.getIndicatorRect();
        tapAndAwait(handle.centerX(), handle.centerY());
        assertNull(overlay());
        long margin = fundValue(2);
        assertTrue(margin > 0);
        assertEquals(cash - margin, cash(), 100L);
        assertEquals(19, general());

        // Short sales: each one takes its security off the short market, until none is left.
        openMarket(board.getShortRect());
        int available = bar().getTabCount();
        assertEquals(12, available);
        for (int i = 0; i < available; i++)
        {
            if (i > 0)
            {
                openMarket(board.getShortRect());
                assertEquals(available - i, bar().getTabCount());
            }
            Rect sell = shortCard().getShortButtonRect();
            tapAndAwait(sell.centerX(), sell.centerY());
            assertNull(ShadowToast.getTextOfLatestToast());
        }
        assertEquals(19 - available, general());
        openMarket(board.getShortRect());
        assertEquals(1, bar().getTabCount());
        assertTrue(shortCard() instanceof EmptyPositionView);
        assertEquals("None Available", ((EllipsizedLabel) field(shortCard(), "label")).getText());
    }

    @Test
    public void sellsAHoldingFromAFundRowAndMovesOneToAnotherFund() throws Exception
    {
        play(0, 0);
        long cash = cash();
        long retirement = fundValue(0);
        long balanced = fundValue(1);

        // Open the balanced fund's row and its first large cap's ticket, then drop it on the board: a sale.
        Rect expand = list().getItem(1).getIconRect();
        tap(expand.centerX(), expand.centerY());
        Screen.idle(600);
        draw();
        SliderScrollView slider = openTicket(1, 0, 0);
        Rect icon = slider.getIndicatorRect();
        dragAndAwait(icon.centerX(), icon.centerY(), 700, 150);
        assertTrue(cash() > cash);
        assertEquals(balanced - fundValue(1), cash() - cash);
        assertEquals(retirement, fundValue(0));
        assertEquals(2, quarterly());

        // The same ticket dropped on the retirement fund's row moves the shares there.
        cash = cash();
        balanced = fundValue(1);
        slider = openTicket(1, 0, 0);
        icon = slider.getIndicatorRect();
        PortfolioView target = list().getItem(0);
        dragAndAwait(icon.centerX(), icon.centerY(), target.getLeft() + target.getContentWidth() / 2, target.getTop() + 20);
        assertEquals(cash, cash());
        assertTrue(fundValue(0) > retirement);
        assertEquals(balanced - fundValue(1), fundValue(0) - retirement);
    }

    @Test
    public void rebalancesAFundFromItsOrderPanelOrSaysItCannot() throws Exception
    {
        play(0, 0);
        // Treasury bills for half the cash put the retirement fund (70% bonds) out of balance.
        buyByDrag(frame().getMenu().getHeader().getBondRect(), 0, 0, 0.5f);
        assertTrue(fund(0).isOpen());

        // Its order panel suggests buys and sells; the first suggested sale balances it.
        OrderSelectionPanel orders = openOrders(0);
        ScrollList options = (ScrollList) field(orders, "quantityPanel");
        int sales = options.getSize() - 1;
        assertTrue(options.getAt(sales, Direction.DOWN) instanceof OrderListPanel);
        assertEquals(OrderSide.SELL, field(options.getAt(sales, Direction.DOWN), "side"));
        long cash = cash();
        Rect first = orders.childRectAt(sales, 0);
        tapAndAwait(first.right - 10, first.centerY());
        assertNull(overlay());
        assertFalse(fund(0).isOpen());
        assertTrue(cash() > cash);

        // Bonds of two kinds for all the cash into the balanced fund (40% bonds): selling one kind
        // cannot bring the bonds down far enough, and no cash is left to buy stocks.
        buyByDrag(frame().getMenu().getHeader().getBondRect(), 1, 1, 0.5f);
        buyByDrag(frame().getMenu().getHeader().getBondRect(), 2, 1, 1f);
        assertTrue(fund(1).isOpen());
        options = (ScrollList) field(openOrders(1), "quantityPanel");
        assertEquals(1, options.getSize());
        assertTrue(options.getAt(0, Direction.DOWN) instanceof BuyOrSellButton);
    }

    @Test
    public void aCommodityCardShowsASmallFallWithAMinusSign() throws Exception
    {
        ElementView host = new DefaultElementView(RuntimeEnvironment.getApplication(), null);
        CommodityQuote quote = new CommodityQuote(new MarketCode(MarketType.COMMODITIES_MARKET, (byte) 0),
                new int[] { 2000, 1990 }, new short[] { 0, -5 }, new byte[] { 0, -1 }, new byte[] { 0, 0 });
        StockQuoteView card = new StockQuoteView(quote, (short) 1, 0L, 0L, host, new Widget(host, null) { }, 128, 9);
        card.setBounds(0, 0, card.getWidth(), card.getHeight());
        final List<String> texts = new ArrayList<>();
        card.drawContent(new Canvas(Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888))
        {
            @Override
            public void drawText(String text, float x, float y, Paint paint)
            {
                texts.add(text);
            }
        });
        assertTrue(texts.toString(), texts.contains("-0.5%"));
    }

    @Test
    public void theTransactionCountLineKeepsItsSignedCountWhenResized() throws Exception
    {
        ElementView host = new DefaultElementView(RuntimeEnvironment.getApplication(), null);
        SlidingAmountPanel line = new SlidingAmountPanel(host, new Widget(host, null) { });
        line.setLive(false);
        line.setAmount(-1);
        line.setBounds(0, 0, 200, 40);
        assertEquals("-1", field(field(line, "label"), "text"));
    }

    @Test
    @Config(qualifiers = "w400dp-h240dp-land-hdpi")
    public void aBackdropDecodedAtTheScreensWidthStillDraws() throws Exception
    {
        // At 600 px wide the half-size decode of the exchange floor is already the screen's width.
        open(0, 0);
        tapStartPrompt(300, 328);
        draw();
    }

    // ---- playing by touch ----

    /** Opens a market's bar from its board marker. */
    private void openMarket(Rect marker) throws Exception
    {
        tap(marker.centerX(), marker.centerY());
        assertTrue(String.valueOf(overlay()), overlay() instanceof TradeTabBar);
    }

    /**
     * Buys the card's security: its Purchase button, the quantity slider set to a fraction of its
     * range, then the asset icon dragged onto the fund row. Checks that the cash paid went into
     * the fund.
     */
    private void buyByDrag(Rect marker, int card, int fund, float fraction) throws Exception
    {
        openMarket(marker);
        Rect purchase = bar().getTab(card + 1).getShortButtonRect();
        tap(purchase.centerX(), purchase.centerY());
        SliderScrollView slider = (SliderScrollView) overlay();
        if (fraction > 0)
        {
            Rect button = slider.getFirstButtonRect();
            int y = slider.getBottomBound() - (int) (fraction * (slider.getBottomBound() - slider.getTopBound()));
            Screen.drag(view, button.centerX(), button.centerY(), button.centerX(), y);
            draw();
        }
        long cash = cash();
        long before = fundValue(fund);
        Rect icon = slider.getIndicatorRect();
        PortfolioView row = list().getItem(fund);
        dragAndAwait(icon.centerX(), icon.centerY(), row.getLeft() + row.getContentWidth() / 2, row.getTop() + 20);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(cash() < cash);
        assertEquals(cash - cash(), fundValue(fund) - before);
    }

    private SliderScrollView openTicket(int fund, int group, int holding) throws Exception
    {
        Rect sell = list().getItem(fund).getCellRect(group, holding);
        tap(sell.centerX(), sell.centerY());
        assertTrue(String.valueOf(overlay()), overlay() instanceof SliderScrollView);
        return (SliderScrollView) overlay();
    }

    private OrderSelectionPanel openOrders(int fund) throws Exception
    {
        PortfolioView row = list().getItem(fund);
        // The out-of-balance icon in the row's top-right corner.
        tap(row.getRight() - 8, row.getTop() + 8);
        assertTrue(String.valueOf(overlay()), overlay() instanceof OrderSelectionPanel);
        return (OrderSelectionPanel) overlay();
    }

    private void tap(int x, int y) throws Exception
    {
        Screen.tap(view, x, y);
        Screen.idle(60);
        draw();
    }

    private void tapAndAwait(int x, int y) throws Exception
    {
        Screen.tap(view, x, y);
        awaitReply();
    }

    private void dragAndAwait(int x1, int y1, int x2, int y2) throws Exception
    {
        Screen.drag(view, x1, y1, x2, y2);
        awaitReply();
    }

    /** Waits for the game thread's answer: the frame stops showing its paused image. */
    private void awaitReply() throws Exception
    {
        long end = System.currentTimeMillis() + 5000;
        Screen.idle(20);
        while ((Boolean) field(frame(), "usingCachedImage") && System.currentTimeMillis() < end)
        {
            Screen.idle(20);
        }
        assertFalse("no reply", (Boolean) field(frame(), "usingCachedImage"));
        draw();
    }

    // ---- starting a level ----

    /** Starts the activity on a level, as a player with a save file and bought transactions. */
    private void open(int level, int transactions) throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        Trade header = new Trade(4, 0, level, 0L, transactions, false, (short) 0);
        ByteBuffer buffer = ByteBuffer.allocate(header.getSize());
        header.write(buffer);
        try (FileOutputStream out = context.openFileOutput("save_game.sav", Context.MODE_PRIVATE))
        {
            out.write(buffer.array());
        }
        ShadowToast.reset();
        Intent intent = new Intent(context, StockMarketGameActivity.class).putExtra(LEVEL_EXTRA, level);
        controller = Robolectric.buildActivity(StockMarketGameActivity.class, intent).setup();
        activity = controller.get();
        view = Screen.content(activity);
    }

    /** Opens the level and taps its start prompt once it shows. */
    private void play(int level, int transactions) throws Exception
    {
        open(level, transactions);
        tapStartPrompt(400, 430);
        // Fund rows slide in one after another.
        Screen.idle(1200);
        draw();
        assertEquals(LevelTable.levelConfigs[level].cash, cash());
    }

    /** Taps where the start prompt shows, once it does, until the game frame is the root. */
    private void tapStartPrompt(int x, int y) throws Exception
    {
        long end = System.currentTimeMillis() + 6000;
        while (!(root() instanceof Frame) && System.currentTimeMillis() < end)
        {
            Screen.idle(100);
            draw();
            Screen.tap(view, x, y);
        }
        assertTrue(root() instanceof Frame);
    }

    // ---- reading the screen ----

    private void draw()
    {
        Screen.shot(view);
    }

    private Object root() throws Exception
    {
        return field(view, "root");
    }

    private Frame frame() throws Exception
    {
        return (Frame) field(activity, "frame");
    }

    private PositionListView list() throws Exception
    {
        return frame().getMenu().getList();
    }

    private TogglePanel overlay() throws Exception
    {
        return frame().getMenu().getOverlay();
    }

    private TradeTabBar bar() throws Exception
    {
        return (TradeTabBar) overlay();
    }

    /** The first card of the short bar, which has no market tab above its cards. */
    private StockChartView shortCard() throws Exception
    {
        return (StockChartView) ((ScrollList) field(bar(), "mStrip")).getAt(0, Direction.DOWN);
    }

    private StockCard card() throws Exception
    {
        return frame().getStockCard();
    }

    /** The cash shown in the top bar, in cents. */
    private long cash() throws Exception
    {
        return ((PriceLabel) field(card(), "titleText")).getValueCents();
    }

    private String label(String name) throws Exception
    {
        return ((EllipsizedLabel) field(card(), name)).getText();
    }

    private int quarterly() throws Exception
    {
        return Integer.parseInt(label("countText"));
    }

    private int general() throws Exception
    {
        return Integer.parseInt(label("volumeText"));
    }

    private Position fund(int row) throws Exception
    {
        return (Position) field(list().getItem(row), "portfolio");
    }

    /** The value a fund row shows, in cents. */
    private long fundValue(int row) throws Exception
    {
        return fund(row).getProfit();
    }

    /**
     * The text on the loading screen: what the level overlay paints into its bitmap, and what the
     * screen draws straight onto the canvas.
     */
    private List<String> texts() throws Exception
    {
        draw();
        final List<String> texts = new ArrayList<>();
        Bitmap bitmap = Bitmap.createBitmap(Screen.WIDTH, Screen.HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap)
        {
            @Override
            public void drawText(String text, float x, float y, Paint paint)
            {
                texts.add(text.trim());
                super.drawText(text, x, y, paint);
            }
        };
        ((BitmapElement) field(root(), "backgroundOverlay")).drawContent(canvas);
        view.draw(canvas);
        return texts;
    }

    /** Dark red pixels of the loading screen's profit line. */
    private int profitLinePixels()
    {
        Bitmap shot = Screen.shot(view);
        int count = 0;
        for (int y = 200; y < 380; y++)
        {
            for (int x = 130; x < 670; x++)
            {
                int c = shot.getPixel(x, y);
                if (((c >> 16) & 0xFF) > 90 && ((c >> 8) & 0xFF) < 40 && (c & 0xFF) < 40)
                {
                    count++;
                }
            }
        }
        return count;
    }

    private static boolean sameRegion(Bitmap a, Bitmap b, Rect r)
    {
        for (int y = r.top; y < r.bottom; y++)
        {
            for (int x = r.left; x < r.right; x++)
            {
                if (a.getPixel(x, y) != b.getPixel(x, y))
                {
                    return false;
                }
            }
        }
        return true;
    }
}
