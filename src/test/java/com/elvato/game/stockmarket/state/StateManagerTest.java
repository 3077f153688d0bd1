/*
 * Drives StateManager through execute, the way GameThread calls it, and checks three rules. An
 * advance is refused with a cash-below-zero error and the game stays in its quarter. A new level
 * reports its promotion and what it opens, and those notices survive a save. A short sale settles
 * within four quarters with a notice. Each test builds its own game through newGame, so no state
 * carries between them.
 */
package com.elvato.game.stockmarket.state;

import static org.junit.Assert.*;

import com.elvato.game.stockmarket.command.AdvanceCommand;
import com.elvato.game.stockmarket.command.BuyCommand;
import com.elvato.game.stockmarket.command.UpdateCommand;
import com.elvato.game.stockmarket.events.MarginCallEvent;
import com.elvato.game.stockmarket.headlines.LevelTable;
import com.elvato.game.stockmarket.headlines.PlayerTitles;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.markets.Position;
import com.elvato.game.stockmarket.messages.MessageBatch;
import com.elvato.game.stockmarket.messages3.ActionError;
import com.elvato.game.stockmarket.messages3.AdvanceUpdate;
import com.elvato.game.stockmarket.messages3.BuySellUpdate;
import com.elvato.game.stockmarket.messages3.ErrorMessage;
import com.elvato.game.stockmarket.messages3.FundError;
import com.elvato.game.stockmarket.messages3.ServerMessage;
import com.elvato.game.stockmarket.messages3.UpdateMessage;
import com.elvato.game.stockmarket.portfolio.PlayerPortfolio;
import com.elvato.game.stockmarket.portfolio.StrategyType;
import com.elvato.game.stockmarket.turnstate.PlayerTurnState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules the game thread's jobs rest on, through StateManager as GameThread calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class StateManagerTest
{
    /**
     * Tranche 0 of the large-cap market serves both as the short sale's security (via toShort) and
     * as the position named in a margin call.
     */
    private static final MarketCode STOCK = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte) 0);

    /** A new game at the level, as GameThread starts one. */
    private static StateManager newGame(int level)
    {
        // All tests start at quarter 0 with the same allowance and seed 0L, so games at one level
        // start alike.
        return new StateManager(new PlayerTurnState(level, (short) 0, PlayerTitles.quarterlyTransactions, 0),
                LevelTable.levelConfigs[level].markets, LevelTable.levelConfigs[level].holdings, 0L);
    }

    @Test
    public void advanceIsRefusedWhileCashIsBelowZero()
    {
        StateManager game = newGame(0);
        PlayerPortfolio portfolio = game.getAccount().getPortfolio();
        // Cash is in cents (12345 shows as $123.45 below), so withdrawing cash + 1 leaves exactly
        // -1, the smallest negative balance.
        portfolio.withdraw(portfolio.getCash() + 1);
        assertRefused(game.execute(new AdvanceCommand()));

        // Also when the holdings cannot cover the debt; the game stays in its quarter and answers.
        portfolio.withdraw(100000000L);
        // A further 100000000 cents, a million dollars, takes the debt past what the holdings
        // could cover, and the reply is still the same refusal.
        assertRefused(game.execute(new AdvanceCommand()));
        assertTrue(game.getState() instanceof PlayerTurnState);
        // The refused advance left the quarter at 0 and the state still a PlayerTurnState.
        assertEquals(0, ((PlayerTurnState) game.getState()).getQuarter());
        // The game still answers an update after two refusals, so a refusal does not stop it
        // serving requests.
        assertTrue(game.execute(new UpdateCommand(0)) instanceof UpdateMessage);
    }

    @Test
    public void levelStartsWithNoticesOfWhatItOpens()
    {
        // The third level moves the player up a tier and opens commodities.
        List<String> expected = Arrays.asList(
                "Congratulations! You have been promoted from " + PlayerTitles.getTitle(0) + " to " + PlayerTitles.getTitle(1) + ".",
                "You can now invest in the Commodities Fund.",
                "Now open for trading: Commodities.");
        StateManager game = newGame(2);
        // The list is compared in order: the promotion first, then the new fund, then the market.
        assertEquals(expected, texts(game.getStatistics().toMessageList()));

        // They are kept in the save until the quarter ends, with a margin call noticed meanwhile.
        game.getStatistics().add(new MarginCallEvent(new Position[] { new Position(STOCK, 12345L) }, 1));
        List<String> pending = texts(game.getStatistics().toMessageList());
        // The added margin call comes first, ahead of the level's notices, and its 12345 cents are
        // shown as $123.45.
        assertEquals("Margin call! $123.45 was taken from your cash.", pending.get(0));
        StateManager loaded = StateManager.load(game.save());
        // The loaded game must give back the same notices in the same order.
        assertEquals(pending, texts(loaded.getStatistics().toMessageList()));

        // The second level opens nothing new; the first has no level before it.
        assertEquals(0, newGame(1).getStatistics().toMessageList().getCount());
        // Level index 1 opens nothing and index 0 has no earlier level, so both batches are empty.
        assertEquals(0, newGame(0).getStatistics().toMessageList().getCount());
    }

    @Test
    public void shortSaleExpiresWithItsSettlementNotice()
    {
        // The first level with short sales.
        int level = 14;
        StateManager game = newGame(level);
        // The short buy must succeed, or no settlement could follow.
        assertTrue(game.execute(new BuyCommand(STOCK.toShort(), 1, StrategyType.SHORT)) instanceof BuySellUpdate);
        List<String> notices = new ArrayList<String>();
        // Only the last advance's notices are kept, so the expiry notice must arrive with the
        // fourth advance.
        for (int quarter = 0; quarter < 4; quarter++)
            notices = texts(((AdvanceUpdate) game.execute(new AdvanceCommand())).getOrigin());
        // The pattern allows a negative amount and requires exactly two decimal places.
        assertTrue(notices.toString(), notices.stream().anyMatch(t -> t.matches("A short sale expired and was settled for \\$-?\\d+\\.\\d\\d\\.")));
    }

    /**
     * A refusal must match on all three points: the reply type, the UNABLE_TO_ADVANCE action and
     * the cash-below-zero detail code.
     */
    private static void assertRefused(ServerMessage reply)
    {
        assertTrue(reply instanceof ErrorMessage);
        assertEquals(ActionError.UNABLE_TO_ADVANCE, ((ErrorMessage) reply).getError());
        assertEquals(FundError.CASH_IS_LESS_THAN_ZERO.getCode(), ((ErrorMessage) reply).getDetail());
    }

    /**
     * Keeps the message texts in batch order so lists compare order by order.
     */
    private static List<String> texts(MessageBatch batch)
    {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < batch.getCount(); i++)
            texts.add(batch.getMessage(i).getText());
        return texts;
    }
}
