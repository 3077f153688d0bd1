/*
 * Plays a short game at level 14, then round-trips it through StateManager.save and load and
 * compares the two games up to quarter 1. The moves are a balanced buy, a margin buy, a short buy,
 * an advance and a second balanced buy. The games are compared through payouts per security, whole
 * snapshots serialized to bytes, and the funds' amounts and costs. The command replies are not
 * checked, so the test only proves that whatever state the moves left survives the save.
 */
package com.elvato.game.stockmarket.state;

import static org.junit.Assert.*;

import com.elvato.game.stockmarket.command.AdvanceCommand;
import com.elvato.game.stockmarket.command.BuyCommand;
import com.elvato.game.stockmarket.headlines.LevelTable;
import com.elvato.game.stockmarket.headlines.MarketSnapshot;
import com.elvato.game.stockmarket.headlines.PlayerTitles;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.marketdata.MarketRecord;
import com.elvato.game.stockmarket.portfolio.PlayerPortfolio;
import com.elvato.game.stockmarket.portfolio.Strategy;
import com.elvato.game.stockmarket.portfolio.StrategyType;
import com.elvato.game.stockmarket.records2.BinaryRecord;
import com.elvato.game.stockmarket.turnstate.PlayerTurnState;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * StateManager.save and load on a game under way: the markets, their price series, the funds and
 * their receipts come back with the same values.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedModelTest
{
    /**
     * Writes a record into a buffer of exactly getSize() bytes, so two records compare byte for
     * byte with assertArrayEquals. If write put out more than getSize() bytes, ByteBuffer would
     * throw BufferOverflowException.
     */
    private static byte[] bytes(BinaryRecord record)
    {
        ByteBuffer buffer = ByteBuffer.allocate(record.getSize());
        record.write(buffer);
        return buffer.array();
    }

    @Test
    public void aLoadedGameHasTheSavedMarketsPricesFundsAndReceipts()
    {
        MarketSnapshot row = LevelTable.levelConfigs[14];
        StateManager game = new StateManager(new PlayerTurnState(14, (short) 0, PlayerTitles.quarterlyTransactions, 0), row.markets, row.holdings, 0L);
        // This code is reused for both balanced buys, so the fund holds one security bought across
        // two quarters.
        MarketCode hugeMart = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte) 0);
        game.execute(new BuyCommand(hugeMart, 10, StrategyType.BALANCED));
        game.execute(new BuyCommand(new MarketCode(MarketType.MARGIN_MARKET, (byte) 6), 20, StrategyType.MARGIN));
        // toShort turns the mid-cap code into the code its short sale trades under.
        game.execute(new BuyCommand(new MarketCode(MarketType.MID_CAP_STOCK_MARKET, (byte) 1).toShort(), 1, StrategyType.SHORT));
        // The advance puts the second buy in quarter 1, so the save must carry history across a
        // quarter boundary.
        game.execute(new AdvanceCommand());
        game.execute(new BuyCommand(hugeMart, 10, StrategyType.BALANCED));
        // After one advance the current quarter is 1, and every comparison below stops there.
        short quarter = 1;

        StateManager loaded = StateManager.load(game.save());

        // GDP and CPI walks up to this quarter (what comes after is drawn again)
        MarketRecord walks = game.getPortfolio().snapshot(quarter), loadedWalks = loaded.getPortfolio().snapshot(quarter);
        assertArrayEquals(walks.getHeader().getPrices(), loadedWalks.getHeader().getPrices());
        assertArrayEquals(walks.getBody().getValues(), loadedWalks.getBody().getValues());
        // every security's price so far, the bond quotes and the short list
        for (MarketType market : new MarketType[] { MarketType.BOND_MARKET, MarketType.LARGE_CAP_STOCK_MARKET, MarketType.COMMODITIES_MARKET, MarketType.MID_CAP_STOCK_MARKET })
            for (byte level = 0; level < game.getMarkets().findMarket(market).trancheCount(); level++)
                for (short q = 0; q <= quarter; q++) {
                    // Comparing the payout of one unit at each quarter q from 0 to 1 checks each
                    // tranche's price series without reading it directly.
                    MarketCode code = new MarketCode(market, level);
                    assertEquals(code.getPacked() + " at " + q, game.getMarkets().findMarket(market).payout(code, 1, q),
                            loaded.getMarkets().findMarket(market).payout(code, 1, q));
                }
        // These two markets are compared as whole serialized snapshots, since payout does not
        // reach their quotes or open positions.
        for (MarketType market : new MarketType[] { MarketType.BOND_MARKET, MarketType.SHORT_MARKET })
            assertArrayEquals(bytes(game.getMarkets().snapshot(quarter).findMarket(market)),
                    bytes(loaded.getMarkets().snapshot(quarter).findMarket(market)));

        // cash, funds, their receipts and value histories, as the account reports them
        PlayerPortfolio player = game.getAccount().getPortfolio(), loadedPlayer = loaded.getAccount().getPortfolio();
        assertEquals(player.getCash(), loadedPlayer.getCash());
        assertEquals(player.getTotalValue(), loadedPlayer.getTotalValue());
        // The account snapshot's bytes cover the receipts and value histories the per-fund checks
        // below do not read.
        assertArrayEquals(bytes(game.getAccount().takeSnapshot(quarter)), bytes(loaded.getAccount().takeSnapshot(quarter)));
        for (int i = 0; i < player.getFundCount(); i++) {
            // The loaded fund is found by type, not index, so the check does not depend on the
            // order of funds after load.
            Strategy fund = player.getFundAt(i), loadedFund = loadedPlayer.findFund(fund.getType());
            assertEquals(fund.getType().toString(), fund.getAmount(quarter), loadedFund.getAmount(quarter));
            // what the bonds pay next
            assertEquals(fund.getType().toString(), fund.getCost(game.getMarkets(), quarter), loadedFund.getCost(loaded.getMarkets(), quarter));
        }
    }
}
