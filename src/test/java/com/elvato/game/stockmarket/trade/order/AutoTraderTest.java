/*
 * Builds a game at the first level and buys bonds into a fund until its Position reports isOpen,
 * which the tests read as out of balance. It then builds an AutoTrader from that position, the
 * market snapshot and the buy's price. The first test taps every row of every OrderListPanel,
 * executes the command, checks that the fund is balanced, and undoes it so each suggestion starts
 * from the same fund. The second sets up a fund no single order can fix and expects a lone
 * BuyOrSellButton.
 */
package com.elvato.game.stockmarket.trade.order;

import static org.junit.Assert.*;

import android.graphics.Rect;

import com.elvato.game.stockmarket.command.BuyCommand;
import com.elvato.game.stockmarket.command.Command;
import com.elvato.game.stockmarket.command.SellCommand;
import com.elvato.game.stockmarket.command.UpdateCommand;
import com.elvato.game.stockmarket.headlines.LevelTable;
import com.elvato.game.stockmarket.headlines.PlayerTitles;
import com.elvato.game.stockmarket.holdings.Position;
import com.elvato.game.stockmarket.layout.Direction;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.marketdata.MarketSnapshot;
import com.elvato.game.stockmarket.messages3.BuySellUpdate;
import com.elvato.game.stockmarket.messages3.ServerMessage;
import com.elvato.game.stockmarket.messages3.UpdateMessage;
import com.elvato.game.stockmarket.portfolio.StrategyType;
import com.elvato.game.stockmarket.state.StateManager;
import com.elvato.game.stockmarket.turnstate.PlayerTurnState;
import com.elvato.game.stockmarket.view.DefaultElementView;
import com.elvato.game.stockmarket.view.ElementView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The order panel's suggestions for a fund out of balance, against the engine of level 1: every
 * suggested order, carried out, brings the fund back into balance within the cash at hand; when
 * no single order can, the panel says so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w533dp-h320dp-land-hdpi")
public class AutoTraderTest
{
    private static final MarketCode BILL = new MarketCode(MarketType.BOND_MARKET, (byte) 0);
    private static final MarketCode NOTE = new MarketCode(MarketType.BOND_MARKET, (byte) 1);
    private static final MarketCode BOND = new MarketCode(MarketType.BOND_MARKET, (byte) 2);

    private final ElementView host = new DefaultElementView(RuntimeEnvironment.getApplication(), null);
    private final Widget parent = new Widget(host, null)
    {
    };

    @Test
    public void everySuggestedOrderBalancesTheFundWithinTheCash()
    {
        StateManager game = level1();
        // The update at quarter 0 supplies the snapshot whose prices size the buys and which the
        // trader prices its orders from.
        MarketSnapshot market = ((UpdateMessage) game.execute(new UpdateCommand(0))).getMarkets();
        // Treasury bills for half the cash put the retirement fund (70% bonds) out of balance.
        BuySellUpdate bought = buy(game, BILL, 50000L / market.findMarket(MarketType.BOND_MARKET).valueAt(BILL,
                market.getPeriod()), StrategyType.RETIREMENT);
        // The setup only means something if the purchase really unbalanced the fund.
        assertTrue(bought.getSecurity().isOpen());

        AutoTrader trader = new AutoTrader(bought.getSecurity(), market, bought.getPrice(), host, parent);
        // The bounds are 2000 px tall so every row gets a rectangle. rowRect returns null past the
        // last row, which ends the inner loop.
        trader.setBounds(0, 0, 400, 2000);
        int orders = 0;
        for (int group = 0; group < trader.getSize(); group++)
        {
            Widget panel = trader.getAt(group, Direction.DOWN);
            // Each group of the trader must be an order list, unlike the single button of the next
            // test.
            assertTrue(panel instanceof OrderListPanel);
            for (int row = 0; ((OrderListPanel) panel).rowRect(row) != null; row++)
            {
                Command order = press((OrderListPanel) panel, row);
                ServerMessage reply = game.execute(order);
                // A suggested order that the engine refuses, for example for lack of cash, fails
                // here with the order and the reply in the message.
                assertTrue(order + " -> " + reply, reply instanceof BuySellUpdate);
                BuySellUpdate done = (BuySellUpdate) reply;
                // Each order has to close the gap by itself, not in combination with the other
                // rows.
                assertFalse("still out of balance after " + order, done.getSecurity().isOpen());
                if (order instanceof BuyCommand)
                {
                    // A buy must not report a negative price.
                    assertTrue(done.getPrice() >= 0);
                }
                // undo restores the out-of-balance fund the trader was built for, so every row is
                // tried against the same state.
                game.undo();
                orders++;
            }
        }
        // Fails if the trader offered no rows at all, which would make the loop above pass without
        // testing anything.
        assertTrue(orders > 0);
    }

    @Test
    public void aFundNoSingleOrderCanBalanceGetsTheCannotButton()
    {
        StateManager game = level1();
        MarketSnapshot market = ((UpdateMessage) game.execute(new UpdateCommand(0))).getMarkets();
        // Bonds of two kinds for nearly all the cash into the balanced fund (40% bonds): selling one
        // kind cannot bring the bonds down far enough, and no cash is left to buy stocks.
        long note = market.findMarket(MarketType.BOND_MARKET).valueAt(NOTE, market.getPeriod());
        long bond = market.findMarket(MarketType.BOND_MARKET).valueAt(BOND, market.getPeriod());
        // Integer division buys whole units costing at most 48000 each. A price of 9800 would give
        // 4 units and 39200 spent.
        buy(game, NOTE, 48000L / note, StrategyType.BALANCED);
        BuySellUpdate bought = buy(game, BOND, 48000L / bond, StrategyType.BALANCED);
        Position fund = bought.getSecurity();
        // After the second kind of bond the fund must be out of balance, or the test would prove
        // nothing.
        assertTrue(fund.isOpen());

        AutoTrader trader = new AutoTrader(fund, market, bought.getPrice(), host, parent);
        // Instead of order lists, the trader holds exactly one child, the button.
        assertEquals(1, trader.getSize());
        assertTrue(trader.getAt(0, Direction.DOWN) instanceof BuyOrSellButton);
    }

    private static StateManager level1()
    {
        // Index 0 is the first row of the level table, with the same turn arguments as the other
        // state tests.
        PlayerTurnState state = new PlayerTurnState(0, (short) 0, PlayerTitles.quarterlyTransactions, 0);
        return new StateManager(state, LevelTable.levelConfigs[0].markets, LevelTable.levelConfigs[0].holdings, 0L);
    }

    private static BuySellUpdate buy(StateManager game, MarketCode security, long quantity, StrategyType fund)
    {
        // The quantity is cast to int for BuyCommand, and a refused buy fails the test with the
        // reply in the message.
        ServerMessage reply = game.execute(new BuyCommand(security, (int) quantity, fund));
        assertTrue(String.valueOf(reply), reply instanceof BuySellUpdate);
        return (BuySellUpdate) reply;
    }

    /** A press and release on an order row, as the panel answers a tap. */
    private static Command press(OrderListPanel panel, int row)
    {
        Rect r = panel.rowRect(row);
        // The row must accept the press before the release can answer with a command.
        assertTrue(panel.hitTest(r.centerX(), r.centerY()));
        // onTouchUp returns a plain Object, which for an order row must be a buy or sell command.
        Object command = panel.onTouchUp(r.centerX(), r.centerY());
        assertTrue(String.valueOf(command), command instanceof BuyCommand || command instanceof SellCommand);
        return (Command) command;
    }
}
