/*
 * Runs a real GameThread as the game activity does and talks to it only through Messages. post
 * queues a command or control code on the thread, and the thread answers through replyHandler on
 * the main looper, which copies each reply into the replies queue. reply idles the main looper
 * until a message arrives and checks its what code: 1 for the start snapshot and 2 for every later
 * answer. Each reply must be read before the next send. Save files are planted and read back as
 * raw Trade and Quote records, and release posts code 4 and joins the thread after each test.
 */
package com.elvato.game.stockmarket.engine;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elvato.cache.CacheScheduler;
import com.elvato.game.stockmarket.Screen;
import com.elvato.game.stockmarket.billing.BillingManager;
import com.elvato.game.stockmarket.chart.Frame;
import com.elvato.game.stockmarket.command.AdvanceCommand;
import com.elvato.game.stockmarket.command.BuyCommand;
import com.elvato.game.stockmarket.command.Command;
import com.elvato.game.stockmarket.command.RedoCommand;
import com.elvato.game.stockmarket.command.SellCommand;
import com.elvato.game.stockmarket.command.TransferCommand;
import com.elvato.game.stockmarket.command.UndoCommand;
import com.elvato.game.stockmarket.command.UpdateCommand;
import com.elvato.game.stockmarket.headlines.LevelTable;
import com.elvato.game.stockmarket.headlines.PlayerTitles;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.messages.MessageBatch;
import com.elvato.game.stockmarket.messages3.ActionError;
import com.elvato.game.stockmarket.messages3.AdvanceUpdate;
import com.elvato.game.stockmarket.messages3.BuySellUpdate;
import com.elvato.game.stockmarket.messages3.EndOfGame;
import com.elvato.game.stockmarket.messages3.ErrorMessage;
import com.elvato.game.stockmarket.messages3.FundError;
import com.elvato.game.stockmarket.messages3.ServerMessage;
import com.elvato.game.stockmarket.messages3.TransactionError;
import com.elvato.game.stockmarket.messages3.TransactionUpdate;
import com.elvato.game.stockmarket.messages3.TransferUpdate;
import com.elvato.game.stockmarket.messages3.UpdateMessage;
import com.elvato.game.stockmarket.portfolio.StrategyType;
import com.elvato.game.stockmarket.records.Quote;
import com.elvato.game.stockmarket.records.Trade;
import com.elvato.game.stockmarket.view.DefaultElementView;
import com.elvato.game.stockmarket.widgets.AdManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The game thread as StockMarketGameActivity drives it: a reply Handler on the main looper, the
 * game's Frame as listener, save_game.sav in the app's files, and the activity's message codes
 * (1 command, 2 save, 3 added transactions, 4 release).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w533dp-h320dp-land-hdpi")
public class GameThreadTest
{
    /**
     * The same name goes to the thread and to openFileOutput and getFilesDir, so tests can plant
     * or read the save file.
     */
    private static final String FILE = "save_game.sav";
    /**
     * Large cap 0 is the stock bought, sold and transferred across the tests.
     */
    private static final MarketCode STOCK = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte) 0);
    /**
     * Bond 2 is used wherever a test needs a bond.
     */
    private static final MarketCode BOND = new MarketCode(MarketType.BOND_MARKET, (byte) 2);

    /**
     * Filled by replyHandler on the main looper and drained in order by reply, one message per
     * poll.
     */
    private final LinkedBlockingQueue<Message> replies = new LinkedBlockingQueue<Message>();
    private Activity host;
    private Handler replyHandler;
    private GameThread thread;

    @Before
    public void setUp()
    {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        replyHandler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Message.obtain(msg) copies the message, because the looper recycles the original
                // once handleMessage returns.
                replies.add(Message.obtain(msg));
            }
        };
    }

    @After
    public void tearDown() throws InterruptedException
    {
        // release does nothing when a test has already released the thread, since it clears the
        // field.
        release();
        CacheScheduler.getInstance().stop();
    }

    @Test
    public void commandsAreAnsweredWithTheirUpdates() throws Exception
    {
        // No save file: a new game at the first level, its snapshot sent with what=1.
        UpdateMessage first = (UpdateMessage) start(0, true);
        // start has already waited for the what=1 reply, the new game's snapshot.
        assertEquals(PlayerTitles.quarterlyTransactions, first.getTurn());
        // The account's open value is compared with the cash throughout; at the start it must
        // equal the level's starting cash.
        long cash = first.getAccount().getPayload().getOpen();
        assertEquals(LevelTable.levelConfigs[0].cash, cash);

        BuySellUpdate buy = (BuySellUpdate) send(new BuyCommand(STOCK, 1, StrategyType.BALANCED));
        // A buy of a stock not yet bought this quarter takes one transaction; undo gives it back
        // and restores the cash, and redo repeats both.
        assertEquals(PlayerTitles.quarterlyTransactions - 1, buy.getTurn());
        assertTrue(buy.getPrice() < cash);

        BuySellUpdate undo = (BuySellUpdate) send(new UndoCommand());
        assertEquals(PlayerTitles.quarterlyTransactions, undo.getTurn());
        assertEquals(cash, undo.getPrice());

        BuySellUpdate redo = (BuySellUpdate) send(new RedoCommand());
        assertEquals(PlayerTitles.quarterlyTransactions - 1, redo.getTurn());
        assertEquals(buy.getPrice(), redo.getPrice());

        // The quarter's events come back as the notices the screen lists.
        AdvanceUpdate advance = (AdvanceUpdate) send(new AdvanceCommand());
        assertEquals(PlayerTitles.quarterlyTransactions, advance.getTurn());
        // Only the first notice is matched, as a dollar amount with two decimals.
        assertTrue(texts(advance.getOrigin()).get(0).matches("You received \\$\\d+\\.\\d\\d in bond interest\\."));

        // An advance cannot be undone and leaves nothing to redo.
        assertError(ActionError.UNABLE_TO_UNDO, send(new UndoCommand()));
        assertError(ActionError.UNABLE_TO_REDO, send(new RedoCommand()));

        BuySellUpdate sell = (BuySellUpdate) send(new SellCommand(STOCK, 1, StrategyType.BALANCED));
        assertTrue(sell.getPrice() > redo.getPrice());
        assertTrue(send(new TransferCommand(STOCK, 1, StrategyType.BALANCED, StrategyType.RETIREMENT)) instanceof TransferUpdate);
        UpdateMessage update = (UpdateMessage) send(new UpdateCommand(0));
        // The update's open value still equals the cash after the sell, so the transfer between
        // funds moved shares without changing cash.
        assertEquals(sell.getPrice(), update.getAccount().getPayload().getOpen());
    }

    @Test
    public void errorRepliesCarryTheCodeTheCommandChecks() throws Exception
    {
        start(0, true);
        // A fresh game has nothing to undo.
        assertError(ActionError.UNABLE_TO_UNDO, send(new UndoCommand()));
        // A million shares cost more than the starting cash, so the buy is refused with the
        // NOT_ENOUGH_MONEY detail.
        assertError(ActionError.UNABLE_TO_BUY, TransactionError.NOT_ENOUGH_MONEY.getCode(),
                send(new BuyCommand(STOCK, 1000000, StrategyType.BALANCED)));

        // Three stocks use the quarter's free transactions; a fourth is refused, while bonds and
        // more of a stock already bought this quarter need none.
        BuySellUpdate probe = null;
        // Large caps 0, 1 and 2 into the retirement fund use the quarter's free transactions,
        // leaving the turn at 0.
        for (byte i = 0; i < 3; i++)
            probe = (BuySellUpdate) send(new BuyCommand(new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, i), 1, StrategyType.RETIREMENT));
        assertEquals(0, probe.getTurn());
        assertError(ActionError.UNABLE_TO_BUY, TransactionError.INSUFFICIENT_TRANSACTIONS.getCode(),
                send(new BuyCommand(new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte) 3), 1, StrategyType.RETIREMENT)));
        // Accepted at turn 0; its cash is the baseline for pricing one share below.
        BuySellUpdate bond = (BuySellUpdate) send(new BuyCommand(BOND, 1, StrategyType.BALANCED));

        // Spending most of the cash on one stock of the balanced fund puts it out of balance, and
        // the quarter cannot end until it is rebalanced.
        BuySellUpdate one = (BuySellUpdate) send(new BuyCommand(STOCK, 1, StrategyType.BALANCED));
        // The bond reply's cash minus the cash after one more share is one share's price; e.g.
        // 5000 - 4000 = 1000, so 0.8 * 4000 / 1000 buys 3 more.
        long price = bond.getPrice() - one.getPrice();
        BuySellUpdate many = (BuySellUpdate) send(new BuyCommand(STOCK, (int) (one.getPrice() * 0.8 / price), StrategyType.BALANCED));
        // Read as the balanced fund now being out of balance, which the advance then refuses with
        // FUND_NOT_BALANCED.
        assertTrue(many.getSecurity().isOpen());
        assertError(ActionError.UNABLE_TO_ADVANCE, FundError.FUND_NOT_BALANCED.getCode(), send(new AdvanceCommand()));
    }

    @Test
    public void levelPlayedToItsLastQuarterEndsAndIsRecorded() throws Exception
    {
        // A file as the thread leaves it after the first level was passed: the header points at
        // level 1, with 7 bought transactions and the first level's record, whose surplus is
        // carried into the next level.
        Trade header = new Trade(4, 0, 1, 10000000L, 7, false, (short) 1);
        // Header first, then one passed level's record, written back to back; the assertions below
        // read back its 7 bought transactions and the record's flags of 5.
        Quote passed = new Quote(0, (byte) 0, 10000000L, (byte) 5, (short) 4, 12.5f);
        ByteBuffer buffer = ByteBuffer.allocate(header.getSize() + passed.getSize());
        header.write(buffer);
        passed.write(buffer);
        // Mode 0 is Context.MODE_PRIVATE, which replaces any file of that name.
        try (FileOutputStream out = host.openFileOutput(FILE, 0))
        {
            out.write(buffer.array());
        }

        UpdateMessage first = (UpdateMessage) start(1, true);
        // The snapshot's timestamp carries the 7 bought transactions from the header.
        assertEquals(7, first.getTimestamp());

        int quarters = LevelTable.levelConfigs[1].quarterCount;
        List<String> notices = new ArrayList<String>();
        ServerMessage reply = null;
        // One advance per quarter of level 1; the reply to the last is the EndOfGame, so its
        // notices are not collected.
        for (int quarter = 1; quarter <= quarters; quarter++)
        {
            reply = send(new AdvanceCommand());
            // Matured bonds leave the funds short of bonds: buy bonds until each is balanced.
            if (reply instanceof ErrorMessage)
            {
                assertError(ActionError.UNABLE_TO_ADVANCE, FundError.FUND_NOT_BALANCED.getCode(), reply);
                for (StrategyType fund : new StrategyType[] { StrategyType.RETIREMENT, StrategyType.BALANCED })
                {
                    // Buys two bonds at a time into each fund until the reply no longer reads as
                    // open, then retries the advance once.
                    while (((BuySellUpdate) send(new BuyCommand(BOND, 2, fund))).getSecurity().isOpen())
                        ;
                }
                reply = send(new AdvanceCommand());
            }
            if (quarter < quarters)
                notices.addAll(texts(((AdvanceUpdate) reply).getOrigin()));
        }
        assertTrue(notices.contains("Your yearly investment of $100.00 has been added to your cash."));
        assertTrue(notices.toString(), notices.stream().anyMatch(t -> t.matches("\\d+ bonds matured and paid out \\$\\d+\\.\\d\\d\\.")));
        assertTrue(notices.toString(), notices.stream().anyMatch(t -> t.startsWith("Out of balance: ")));

        EndOfGame end = (EndOfGame) reply;
        assertEquals(1, end.getPlayerId());
        assertTrue(end.getTotalWorth() > 10000000L);
        // After the end of the game the thread refuses further commands as INVALID_COMMAND.
        assertError(ActionError.INVALID_COMMAND, send(new BuyCommand(BOND, 1, StrategyType.BALANCED)));

        // The activity asks for a save, then releases the thread.
        post(2, FILE, 0);
        // Code 2 asks for a save to FILE; release then waits for the thread, so the file is
        // complete before it is read.
        release();

        ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(new File(host.getFilesDir(), FILE).toPath()));
        // An absolute read at byte 8 leaves the position at 0, so Trade.read still starts at the
        // beginning.
        assertEquals(2, file.getInt(8));
        Trade saved = Trade.read(file);
        assertFalse(saved.isTaxable());
        assertEquals(7, saved.getQuantity());
        assertEquals(2, saved.getMarket());
        // Two records follow the header: id 0 from the planted file and id 1 for the level just
        // played, with nothing after them.
        assertEquals(0, Quote.read(file).getQuoteId());
        Quote record = Quote.read(file);
        assertEquals(1, record.getQuoteId());
        // The surplus over the goal, which the next level carries in.
        assertEquals(end.getTotalWorth() - LevelTable.levelConfigs[1].goal, record.getTimestamp());
        assertEquals(5, record.getFlags());
        assertFalse(file.hasRemaining());
    }

    @Test
    public void savedGameIsResumedAtItsLevel() throws Exception
    {
        start(0, true);
        // The thread saves these commands itself; the snapshot taken before release is what the
        // resumed game must match.
        send(new AdvanceCommand());
        send(new BuyCommand(STOCK, 3, StrategyType.BALANCED));
        UpdateMessage before = (UpdateMessage) send(new UpdateCommand(0));
        // No save is asked for: every command saves.
        release();

        ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(new File(host.getFilesDir(), FILE).toPath()));
        // Absolute read again; the position stays at 0 for Trade.read.
        assertEquals(0, file.getInt(8));
        assertTrue(Trade.read(file).isTaxable());

        UpdateMessage after = (UpdateMessage) start(0, true);
        // The resumed game still has the buy's transaction spent.
        assertEquals(PlayerTitles.quarterlyTransactions - 1, after.getTurn());
        assertEquals(before.getTimestamp(), after.getTimestamp());
        assertEquals(before.getAccount().getPayload().getOpen(), after.getAccount().getPayload().getOpen());
        assertEquals(before.getAccount().getPayload().getCurrentValue(), after.getAccount().getPayload().getCurrentValue());
        assertArrayEquals(before.getAccount().getPayload().getSellPrices(), after.getAccount().getPayload().getSellPrices());
        // The bought stock is still in the quarter's log, so buying more of it is free.
        assertEquals(PlayerTitles.quarterlyTransactions - 1, ((BuySellUpdate) send(new BuyCommand(STOCK, 1, StrategyType.BALANCED))).getTurn());
        release();

        // The menu's restart does not load the saved game: the level starts over.
        UpdateMessage restarted = (UpdateMessage) start(0, false);
        assertEquals(LevelTable.levelConfigs[0].cash, restarted.getAccount().getPayload().getOpen());
        assertEquals(PlayerTitles.quarterlyTransactions, restarted.getTurn());
    }

    @Test
    public void afterTheLastLevelTheFirstStartsAgain() throws Exception
    {
        // Once every level is passed the header holds the level after the last, which the menu
        // asks for; the level screen then shows the first level, and the thread starts it with
        // the bought transactions kept.
        int past = LevelTable.levelConfigs.length;
        // The header names the level index one past the end of levelConfigs; its 5 bought
        // transactions must come back as the snapshot's timestamp.
        Trade header = new Trade(4, 0, past, 0L, 5, false, (short) 0);
        ByteBuffer buffer = ByteBuffer.allocate(header.getSize());
        header.write(buffer);
        try (FileOutputStream out = host.openFileOutput(FILE, 0))
        {
            out.write(buffer.array());
        }

        UpdateMessage first = (UpdateMessage) start(past, true);
        assertEquals(LevelTable.levelConfigs[0].cash, first.getAccount().getPayload().getOpen());
        assertEquals(5, first.getTimestamp());
    }

    @Test
    public void boughtTransactionsAreAddedAndSaved() throws Exception
    {
        // An ad reward of 2 transactions, posted as the activity's onStart posts it, right after
        // the thread was started (a purchase posts 25, 60 or 200 the same way).
        launch(0, true);
        // launch rather than start, so code 3 is queued before the start snapshot is read; the
        // replies then arrive as 1 and then 2.
        post(3, null, 2);
        assertTrue(reply(1) instanceof UpdateMessage);
        TransactionUpdate added = (TransactionUpdate) reply(2);
        assertEquals(PlayerTitles.quarterlyTransactions, added.getTurn());
        // The timestamp carries the bought count, 2 after the reward, while the quarter's free
        // turn count is untouched.
        assertEquals(2, added.getTimestamp());

        // Adding transactions is saved at once: the header on disk already holds 2.
        ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(new File(host.getFilesDir(), FILE).toPath()));
        Trade header = Trade.read(file);
        assertEquals(2, header.getQuantity());
        assertTrue(header.isTaxable());

        // Once the free transactions are used, a bought one is taken.
        BuySellUpdate bought = null;
        // Four new large caps: three use the free transactions and the fourth takes a bought one,
        // leaving 1.
        for (byte i = 0; i < 4; i++)
            bought = (BuySellUpdate) send(new BuyCommand(new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, i), 1, StrategyType.RETIREMENT));
        assertEquals(0, bought.getTurn());
        assertEquals(1, bought.getTimestamp());

        // Release ends the thread.
        GameThread released = thread;
        // The thread object was kept aside because release clears the field, so the test can check
        // that join saw it end.
        release();
        assertFalse(released.isAlive());
    }

    private ServerMessage start(int level, boolean loadSaved) throws InterruptedException
    {
        launch(level, loadSaved);
        return reply(1);
    }

    private void launch(int level, boolean loadSaved)
    {
        // Built as StockMarketGameActivity.onCreate builds them.
        DefaultElementView view = new DefaultElementView(host, message -> { });
        // The view's listener drops its messages; only the thread's replies through replyHandler
        // are read.
        Frame frame = new Frame(new BillingManager(host), new AdManager(host), view, null);
        // level and loadSaved go straight to the thread; with loadSaved false the saved game is
        // not loaded.
        thread = new GameThread(replyHandler, frame, FILE, level, loadSaved);
        thread.start();
    }

    private void post(int what, Object obj, int arg1)
    {
        // A fresh Message carrying the activity's code in what, the command or file name in obj
        // and a count in arg1.
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        msg.arg1 = arg1;
        thread.postMessage(msg);
    }

    private ServerMessage send(Command command) throws InterruptedException
    {
        // Every command goes as what=1, and every answer, error or not, comes back as what=2.
        post(1, command, 0);
        return reply(2);
    }

    /** Runs the main looper until the next reply arrives and checks its code. */
    private ServerMessage reply(int what) throws InterruptedException
    {
        // Up to ten seconds of 5 ms idle steps; the main looper must run for replyHandler to
        // receive the thread's message at all.
        long end = System.currentTimeMillis() + 10000;
        while (replies.isEmpty() && System.currentTimeMillis() < end)
            Screen.idle(5);
        Message msg = replies.poll();
        // A timeout leaves the queue empty and fails here with a clear message instead of a null
        // cast.
        assertNotNull("no reply from the game thread", msg);
        assertEquals(what, msg.what);
        return (ServerMessage) msg.obj;
    }

    private void release() throws InterruptedException
    {
        // Null once released, so the @After call after a test that already released does nothing.
        if (thread != null)
        {
            post(4, null, 0);
            // join waits at most 5 s, and the field is cleared even if the thread is still running
            // by then.
            thread.join(5000);
            thread = null;
        }
    }

    private static void assertError(ActionError error, ServerMessage reply)
    {
        assertTrue("not an error: " + reply, reply instanceof ErrorMessage);
        assertEquals(error, ((ErrorMessage) reply).getError());
    }

    private static void assertError(ActionError error, byte detail, ServerMessage reply)
    {
        assertError(error, reply);
        // The byte detail names why the action was refused, e.g. NOT_ENOUGH_MONEY under
        // UNABLE_TO_BUY.
        assertEquals(detail, ((ErrorMessage) reply).getDetail());
    }

    private static List<String> texts(MessageBatch batch)
    {
        List<String> texts = new ArrayList<String>();
        // Flattens the batch's notices to their texts so they can be matched by regex, equality or
        // prefix.
        for (int i = 0; i < batch.getCount(); i++)
            texts.add(batch.getMessage(i).getText());
        return texts;
    }
}
