/*
 * Checks, for every row of LevelTable.levelConfigs, that a StateManager built from that row opens
 * exactly the row's markets, gives the player the row's cash and one fund per holding in row
 * order, and sets margin credit by the row's tier. It also checks that the allocated funds spend
 * about what they were allotted. Each level gets a fresh game at quarter 0 with seed 0L, and every
 * assertion message starts with the level's number.
 */
package com.elvato.game.stockmarket.state;

import static org.junit.Assert.*;

import com.elvato.game.stockmarket.headlines.LevelTable;
import com.elvato.game.stockmarket.headlines.MarketSnapshot;
import com.elvato.game.stockmarket.headlines.PlayerTitles;
import com.elvato.game.stockmarket.headlines.Toggles;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.portfolio.AllocatedFund;
import com.elvato.game.stockmarket.portfolio.MarginAccount;
import com.elvato.game.stockmarket.portfolio.PlayerPortfolio;
import com.elvato.game.stockmarket.portfolio.Strategy;
import com.elvato.game.stockmarket.turnstate.PlayerTurnState;

import java.util.Arrays;

import org.junit.Test;

/**
 * A new level as the game thread starts it: StateManager builds the markets and the player's funds
 * from the level's LevelTable row.
 */
public class LevelSetupTest
{
    @Test
    public void everyLevelOpensTheMarketsAndBuysTheFundsOfItsRow()
    {
        // Levels are indexed from 0, but the messages use row.number, so a failure names the level
        // as the table does.
        for (int level = 0; level < LevelTable.levelConfigs.length; level++) {
            MarketSnapshot row = LevelTable.levelConfigs[level];
            StateManager game = new StateManager(new PlayerTurnState(level, (short) 0, PlayerTitles.quarterlyTransactions, 0), row.markets, row.holdings, 0L);
            String at = "level " + row.number;

            // Toggles.quarterCount is read as a static field, so it is checked right after
            // construction, before the next level's game can set it again.
            assertEquals(at, row.quarterCount, Toggles.quarterCount);
            // Both directions are checked for every MarketType: a market in the row must be found,
            // and one not in the row must come back null.
            for (MarketType type : MarketType.values())
                assertEquals(at + " " + type, Arrays.asList(row.markets).contains(type), game.getMarkets().findMarket(type) != null);

            PlayerPortfolio player = game.getAccount().getPortfolio();
            assertEquals(at, row.cash, player.getCash());
            assertEquals(at, row.holdings.length, player.getFundCount());
            // Only AllocatedFund holdings count here: allotted sums the row's amounts, and bought
            // sums what each fund holds at quarter 0.
            long allotted = 0, bought = 0;
            for (int i = 0; i < row.holdings.length; i++) {
                // Funds are read by index, so the portfolio must keep them in the order of
                // row.holdings.
                Strategy fund = player.getFundAt(i);
                assertEquals(at, row.holdings[i].fund, fund.getType());
                if (fund instanceof AllocatedFund) {
                    allotted += row.holdings[i].amount;
                    bought += fund.getAmount((short) 0);
                    // A fund that starts out of balance would fail here even if its amount were
                    // right.
                    assertTrue(at + " " + fund.getType() + " starts in balance", ((AllocatedFund) fund).isBalanced());
                } else if (fund instanceof MarginAccount)
                    assertEquals(at, PlayerTitles.marginCredit[row.tier], ((MarginAccount) fund).getStartingCash());
            }
            // whole units only: what one fund cannot spend goes to the next, so less than one unit
            // of the last purchase (never above a 100.00 bond) is left over in all; the funds
            // count in float, so a few cents over may come from rounding
            assertTrue(at + ": " + bought + " bought of " + allotted, bought < allotted + 10 && bought > allotted - 10000);
            // the funds share out the row's assets
            assertEquals(at, row.assets, allotted);
        }
    }
}
