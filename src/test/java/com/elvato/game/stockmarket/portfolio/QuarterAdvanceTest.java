/*
 * Runs whole quarters through StateManager.execute with AdvanceCommand and checks cash, holdings
 * and the event messages each reply carries. Each test builds a fresh game from a LevelTable row
 * at quarter 0, so no state passes between tests. Helpers read the quarter from the turn state,
 * price one unit at any quarter, count a fund's units from its snapshot report and pull one event
 * out of a reply's batch. Some tests call fund methods directly to look at a single quarter
 * without advancing the game.
 */
package com.elvato.game.stockmarket.portfolio;

import static org.junit.Assert.*;

import com.elvato.game.stockmarket.command.AdvanceCommand;
import com.elvato.game.stockmarket.command.BuyCommand;
import com.elvato.game.stockmarket.events.EventType;
import com.elvato.game.stockmarket.headlines.LevelTable;
import com.elvato.game.stockmarket.headlines.MarketSnapshot;
import com.elvato.game.stockmarket.headlines.PlayerTitles;
import com.elvato.game.stockmarket.holdings.FundPosition;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.market.Slot;
import com.elvato.game.stockmarket.marketdata.BondMarket;
import com.elvato.game.stockmarket.markets.ShortMarketTrader;
import com.elvato.game.stockmarket.messages.EventMessage;
import com.elvato.game.stockmarket.messages.MarginCallMessage;
import com.elvato.game.stockmarket.messages.MessageBatch;
import com.elvato.game.stockmarket.messages.ReceivedBondInterestMessage;
import com.elvato.game.stockmarket.messages.ShortSalesExpiredMessage;
import com.elvato.game.stockmarket.messages3.AdvanceUpdate;
import com.elvato.game.stockmarket.messages3.ServerMessage;
import com.elvato.game.stockmarket.receipts.MarginReceipt;
import com.elvato.game.stockmarket.receipts.Receipt;
import com.elvato.game.stockmarket.state.StateManager;
import com.elvato.game.stockmarket.turnstate.PlayerTurnState;

import org.junit.Test;

/**
 * The end of a quarter as AdvanceCommand runs it: prices move, bonds pay coupons and mature,
 * shorts expire and margin calls are found.
 */
public class QuarterAdvanceTest
{
    private static final MarketCode TBILL = new MarketCode(MarketType.BOND_MARKET, (byte) 0);
    private static final MarketCode TNOTE = new MarketCode(MarketType.BOND_MARKET, (byte) 1);
    private static final MarketCode TBOND = new MarketCode(MarketType.BOND_MARKET, (byte) 2);
    private static final MarketCode KESSEL = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte) 2);
    /**
     * Priced through fromMargin, which gives the plain security code that the margin code stands
     * on.
     */
    private static final MarketCode ENERGY_ON_MARGIN = new MarketCode(MarketType.MARGIN_MARKET, (byte) 6);

    /**
     * The row's markets and holdings seed the game, and the turn state starts at quarter 0 with
     * the full quarterly transaction allowance.
     */
    private static StateManager start(int level)
    {
        MarketSnapshot row = LevelTable.levelConfigs[level];
        return new StateManager(new PlayerTurnState(level, (short) 0, PlayerTitles.quarterlyTransactions, 0), row.markets, row.holdings, 0L);
    }

    private static short quarter(StateManager game)
    {
        return ((PlayerTurnState) game.getState()).getQuarter();
    }

    private static long price(StateManager game, MarketCode code, int quarter)
    {
        // The payout of a single unit serves as the unit price; the quarter may lie ahead of the
        // game's current quarter.
        return game.getMarkets().findMarket(code.getMarket()).payout(code, 1, (short) quarter);
    }

    private static int held(Strategy fund, MarketCode code, StateManager game)
    {
        // Searches every bucket's lots and returns the transaction count of the first lot whose
        // packed code matches, or 0 when the fund holds none.
        FundPosition report = ((AllocatedFund) fund).buildSnapshot(quarter(game));
        for (int i = 0; i < report.getLotCount(); i++)
            for (int j = 0; j < report.getLot(i).getLotCount(); j++)
                if (report.getLot(i).getLot(j).asset.getPacked() == code.getPacked())
                    return report.getLot(i).getLot(j).transactionCount;
        return 0;
    }

    private static EventMessage find(ServerMessage reply, EventType type)
    {
        MessageBatch batch = reply.getOrigin();
        // A reply with no batch, or no event of the type, yields null, so a missing event surfaces
        // at the caller's cast and use.
        for (int i = 0; batch != null && i < batch.getCount(); i++)
            if (batch.getMessage(i).getType() == type)
                return batch.getMessage(i);
        return null;
    }

    @Test
    public void aQuarterMovesPricesPaysCouponsAndMaturesTheBills()
    {
        StateManager game = start(14);
        PlayerPortfolio player = game.getAccount().getPortfolio();
        Strategy balanced = player.findFund(StrategyType.BALANCED);
        // Counted at quarter 0, before any advance, as the baseline for the maturity checks at the
        // end.
        int bills = held(balanced, TBILL, game), notes = held(balanced, TNOTE, game), bonds = held(balanced, TBOND, game);
        assertTrue(bills > 0 && notes > 0 && bonds > 0);
        // a note pays its yearly yield on 50.00 and a bond on 100.00, a quarter at a time
        BondMarket quotes = (BondMarket) game.getMarkets().snapshot((short) 0).findMarket(MarketType.BOND_MARKET);
        // Worked out once from the quarter-0 yields and then expected in each of the four
        // quarters, so the yields are taken as fixed over the year.
        double coupons = notes * quotes.getQuote(1).changeAt((short) 0) / 1000.0 * 5000 / 400
                + bonds * quotes.getQuote(2).changeAt((short) 0) / 1000.0 * 10000 / 400;

        ServerMessage reply = null;
        for (int q = 0; q < 4; q++) {
            long cash = player.getCash();
            reply = game.execute(new AdvanceCommand());
            assertTrue(reply instanceof AdvanceUpdate);
            long interest = ((ReceivedBondInterestMessage) find(reply, EventType.RECEIVED_BOND_INTEREST)).getAmount();
            // The delta of notes + bonds allows up to one cent of rounding per unit held.
            assertEquals(coupons, interest, notes + bonds);
            // at quarter 4 the bills bought at quarter 0 mature and pay 20.80 each, beside the
            // yearly deposit
            long paid = q < 3 ? interest : interest + bills * 2080L + PlayerTitles.annualDeposits[game.getAccount().getTier()];
            // Cash read before each advance must grow by exactly the amount paid, so the test
            // expects no other cash movement during an advance at this level.
            assertEquals(cash + paid, player.getCash());
        }
        // After the loop, reply holds the fourth advance, the one that reaches quarter 4.
        assertNotNull(find(reply, EventType.BONDS_MATURED));
        assertEquals(0, held(balanced, TBILL, game));
        // Notes and bonds outlast four quarters, so their counts are unchanged.
        assertEquals(notes, held(balanced, TNOTE, game));
        assertEquals(bonds, held(balanced, TBOND, game));

        // Counts the stock and commodity prices that differ between consecutive quarters 0 to 4; a
        // single change anywhere is enough to pass.
        int moved = 0;
        for (MarketType market : new MarketType[] { MarketType.LARGE_CAP_STOCK_MARKET, MarketType.COMMODITIES_MARKET, MarketType.MID_CAP_STOCK_MARKET })
            for (byte level = 0; level < 4; level++)
                for (int q = 0; q < 4; q++)
                    if (price(game, new MarketCode(market, level), q) != price(game, new MarketCode(market, level), q + 1))
                        moved++;
        assertTrue(moved > 0);
    }

    @Test
    public void billsAndNotesMatureAfterFourAndSixteenQuarters()
    {
        // level 28 lasts 20 quarters; a bond needs 28, so it is still held at the end
        StateManager game = start(27);
        Strategy growth = game.getAccount().getPortfolio().findFund(StrategyType.GROWTH);
        int bills = held(growth, TBILL, game), notes = held(growth, TNOTE, game), bonds = held(growth, TBOND, game);

        // createTrades is asked about a given quarter without advancing the game. It returns one
        // receipt per holding that matures in that quarter and none in the quarters before.
        assertEquals(0, growth.createTrades(game.getMarkets(), (short) 3).length);
        Receipt[] matured = growth.createTrades(game.getMarkets(), (short) 4);
        assertEquals(1, matured.length);
        assertEquals(TBILL.getPacked(), matured[0].getInstrument().getPacked());
        assertEquals(bills, matured[0].getQuantity());
        // Matured bills are valued at 2080 cents each, and notes at 5000.
        assertEquals(bills * 2080L, matured[0].valueAt(game.getMarkets(), (short) 4));

        assertEquals(0, growth.createTrades(game.getMarkets(), (short) 15).length);
        matured = growth.createTrades(game.getMarkets(), (short) 16);
        assertEquals(1, matured.length);
        assertEquals(TNOTE.getPacked(), matured[0].getInstrument().getPacked());
        assertEquals(notes * 5000L, matured[0].valueAt(game.getMarkets(), (short) 16));

        // Quarter 20 ends the level, and no bond has matured by then.
        assertEquals(0, growth.createTrades(game.getMarkets(), (short) 20).length);
        assertEquals(bonds, held(growth, TBOND, game));
    }

    @Test
    public void aShortExpiresAfterFourQuartersAndAFallBelowTheLoanIsAMarginCall()
    {
        StateManager game = start(14);
        PlayerPortfolio player = game.getAccount().getPortfolio();
        MarginAccount margin = (MarginAccount) player.findFund(StrategyType.MARGIN);
        ShortPortfolio shorts = (ShortPortfolio) player.findFund(StrategyType.SHORT);
        ShortMarketTrader shortList = (ShortMarketTrader) game.getMarkets().findMarket(MarketType.SHORT_MARKET);

        // The quarter-0 price at which the short is opened.
        long opened = price(game, KESSEL, 0);
        // Integer division rounds down: a limit of 100000 at a price of 3000 gives 33 units.
        long units = PlayerTitles.shortSaleLimits[game.getAccount().getTier()] / opened;
        // A quantity of 1 opens one short sale, sized to the unit count worked out above.
        game.execute(new BuyCommand(KESSEL.toShort(), 1, StrategyType.SHORT));
        // a margin holding whose loan is three times what it is worth
        long energy = price(game, ENERGY_ON_MARGIN.fromMargin(), 0);
        // Put straight into the margin fund: 10 units at the quarter-0 price with a loan worth 30
        // units, so the holding is worth a third of its loan.
        margin.accepts(new MarginReceipt((short) 0, (int) energy, ENERGY_ON_MARGIN, 10, 30 * energy));

        long cash = player.getCash();
        ServerMessage reply = game.execute(new AdvanceCommand());
        // The call is the loan less the value at quarter 1. At a price of 1000 in both quarters
        // that is 30000 - 10000 = 20000.
        long call = 30 * energy - 10 * price(game, ENERGY_ON_MARGIN.fromMargin(), 1);
        MarginCallMessage calls = (MarginCallMessage) find(reply, EventType.MARGIN_CALL);
        assertEquals(1, calls.getCount());
        assertEquals(ENERGY_ON_MARGIN.fromMargin().getPacked(), calls.getPosition(0).getMarket().getPacked());
        assertEquals(call, calls.getPosition(0).getAmount());
        long interest = ((ReceivedBondInterestMessage) find(reply, EventType.RECEIVED_BOND_INTEREST)).getAmount();
        // A single advance both takes the call from cash and adds that quarter's coupons.
        assertEquals(cash - call + interest, player.getCash());
        // the loan is written down to what the holding is worth
        assertEquals(30 * energy - call, margin.totalReceiptValue());

        // Two more advances reach quarter 3 with the short still open; the fourth advance in all
        // reaches quarter 4, where it expires.
        for (int q = 1; q < 3; q++)
            assertTrue(game.execute(new AdvanceCommand()) instanceof AdvanceUpdate);
        assertEquals(1, shorts.countOpen());
        reply = game.execute(new AdvanceCommand());
        Slot expired = ((ShortSalesExpiredMessage) find(reply, EventType.SHORT_SALE_EXPIRED)).getShortSale(0);
        assertEquals(KESSEL.toShort().getPacked(), expired.code.getPacked());
        assertEquals(units, expired.count);
        // The value is units times the fall from the opening price to the quarter-4 price, so a
        // price rise gives a negative value.
        assertEquals(units * (opened - price(game, KESSEL, 4)), expired.value);
        assertEquals(0, shorts.countOpen());
        // Expiry puts the security back on the short list.
        assertTrue(shortList.isAvailable(KESSEL.toShort()));
    }

    @Test
    public void aMarginCallComesOnlyWhenTheValueFallsBelowTheLoan()
    {
        StateManager game = start(14);
        // The worth of 10 plain units at quarter 0.
        long value = 10 * price(game, ENERGY_ON_MARGIN.fromMargin(), 0);

        // The unit price passed is value / 10, so the receipt's value at quarter 0 equals its loan
        // exactly.
        MarginReceipt covered = new MarginReceipt((short) 0, (int) (value / 10), ENERGY_ON_MARGIN, 10, value);
        assertEquals(value, covered.valueAt(game.getMarkets(), (short) 0));
        assertEquals(0, covered.getLastDeduction());
        assertEquals(value, covered.getCost());

        // With the loan 50 cents above the value, the deduction read after valueAt is 50 and the
        // cost is cut back to the value, which matches the write-down in the test above.
        MarginReceipt underwater = new MarginReceipt((short) 0, (int) (value / 10), ENERGY_ON_MARGIN, 10, value + 50);
        assertEquals(value, underwater.valueAt(game.getMarkets(), (short) 0));
        assertEquals(50, underwater.getLastDeduction());
        assertEquals(value, underwater.getCost());
    }
}
