/*
 * Runs buy, sell and transfer commands against a fresh level-15 game built before each test,
 * reading cash from the player portfolio and units from fund reports. Every command goes through
 * StateManager.execute, and the reply type separates success (BuySellUpdate, TransferUpdate,
 * AdvanceUpdate) from refusal (an ErrorMessage carrying an error and a detail code). Prices are
 * read at the game's current quarter, so a price taken before an AdvanceCommand is out of date
 * after it.
 */
package com.elvato.game.stockmarket.portfolio;

import static org.junit.Assert.*;

import com.elvato.game.stockmarket.command.AdvanceCommand;
import com.elvato.game.stockmarket.command.BuyCommand;
import com.elvato.game.stockmarket.command.SellCommand;
import com.elvato.game.stockmarket.command.TransferCommand;
import com.elvato.game.stockmarket.events.EventType;
import com.elvato.game.stockmarket.headlines.LevelTable;
import com.elvato.game.stockmarket.headlines.MarketSnapshot;
import com.elvato.game.stockmarket.headlines.PlayerTitles;
import com.elvato.game.stockmarket.holdings.FundPosition;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.markets.ShortMarketTrader;
import com.elvato.game.stockmarket.messages.MessageBatch;
import com.elvato.game.stockmarket.messages3.ActionError;
import com.elvato.game.stockmarket.messages3.AdvanceUpdate;
import com.elvato.game.stockmarket.messages3.BuySellUpdate;
import com.elvato.game.stockmarket.messages3.ErrorMessage;
import com.elvato.game.stockmarket.messages3.FundError;
import com.elvato.game.stockmarket.messages3.ServerMessage;
import com.elvato.game.stockmarket.messages3.TransferError;
import com.elvato.game.stockmarket.messages3.TransferUpdate;
import com.elvato.game.stockmarket.receipts.PurchaseReceipt;
import com.elvato.game.stockmarket.receipts.Receipt;
import com.elvato.game.stockmarket.state.StateManager;
import com.elvato.game.stockmarket.turnstate.PlayerTurnState;

import org.junit.Before;
import org.junit.Test;

/**
 * Buying, selling and moving holdings on level 15 (every market; balanced, commodities, margin and
 * short funds), through the commands the trade screens send, as the game thread runs them.
 */
public class TradingTest
{
    private static final MarketCode HUGEMART = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte) 0);
    private static final MarketCode UNIVERSAL = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte) 1);
    private static final MarketCode TBILL = new MarketCode(MarketType.BOND_MARKET, (byte) 0);

    /**
     * startLevel15 rebuilds it before every test, so each test starts at quarter 0 with the
     * level's opening holdings.
     */
    private StateManager game;
    private PlayerPortfolio player;
    private Strategy balanced;

    @Before
    public void startLevel15()
    {
        MarketSnapshot row = LevelTable.levelConfigs[14];
        // Index 14 of the table is level 15.
        game = new StateManager(new PlayerTurnState(14, (short) 0, PlayerTitles.quarterlyTransactions, 0), row.markets, row.holdings, 0L);
        player = game.getAccount().getPortfolio();
        balanced = player.findFund(StrategyType.BALANCED);
    }

    private short quarter()
    {
        return ((PlayerTurnState) game.getState()).getQuarter();
    }

    private long price(MarketCode code)
    {
        // The payout of one unit at the current quarter, the price that trades are expected to
        // use.
        return game.getMarkets().findMarket(code.getMarket()).payout(code, 1, quarter());
    }

    /** Units of a security in a fund, as its report to the portfolio screen gives them. */
    private int held(Strategy fund, MarketCode code)
    {
        // Returns the count of the first lot whose packed code matches, or 0 when the fund holds
        // none.
        FundPosition report = ((AllocatedFund) fund).buildSnapshot(quarter());
        for (int i = 0; i < report.getLotCount(); i++)
            for (int j = 0; j < report.getLot(i).getLotCount(); j++)
                if (report.getLot(i).getLot(j).asset.getPacked() == code.getPacked())
                    return report.getLot(i).getLot(j).transactionCount;
        return 0;
    }

    private static boolean reports(ServerMessage reply, EventType type)
    {
        // A reply with no batch reports no events.
        MessageBatch batch = reply.getOrigin();
        for (int i = 0; batch != null && i < batch.getCount(); i++)
            if (batch.getMessage(i).getType() == type)
                return true;
        return false;
    }

    @Test
    public void buyAndSellMoveCashAndUnitsAndSellTheOldestReceiptsFirst()
    {
        // The fund's opening units, all dated quarter 0.
        int start = held(balanced, HUGEMART);
        long cash = player.getCash();
        long first = price(HUGEMART);
        assertTrue(game.execute(new BuyCommand(HUGEMART, 10, StrategyType.BALANCED)) instanceof BuySellUpdate);
        // A purchase costs units times the current price: at 1000 each, 10 units take 10000 cents.
        assertEquals(cash - 10 * first, player.getCash());
        assertEquals(start + 10, held(balanced, HUGEMART));

        assertTrue(game.execute(new AdvanceCommand()) instanceof AdvanceUpdate);
        long second = price(HUGEMART);
        cash = player.getCash();
        // This second purchase is dated quarter 1 at the price second.
        game.execute(new BuyCommand(HUGEMART, 10, StrategyType.BALANCED));
        // all of quarter 0 (the fund's own purchase and the 10 above) plus 5 of quarter 1
        assertTrue(game.execute(new SellCommand(HUGEMART, start + 15, StrategyType.BALANCED)) instanceof BuySellUpdate);
        // The whole sale is priced at the current quarter, whatever each receipt cost. With start
        // at 20, the 35 units sold bring in 35 * second, while the purchase cost 10 * second.
        assertEquals(cash - 10 * second + (start + 15) * second, player.getCash());
        // Five units of the quarter-1 receipt remain.
        assertEquals(5, held(balanced, HUGEMART));

        // Integer.MAX_VALUE asks for every remaining receipt; only the newest one is left, which
        // shows that the oldest receipts were sold first.
        Receipt[] left = balanced.createTradesFor(HUGEMART, Integer.MAX_VALUE);
        assertEquals(1, left.length);
        assertEquals(1, ((PurchaseReceipt) left[0]).getPeriod());
        assertEquals(second, ((PurchaseReceipt) left[0]).getUnitPrice());
        assertEquals(5, left[0].getQuantity());
    }

    @Test
    public void transferMovesUnitsToAFundThatHoldsThatSecurity()
    {
        Strategy commodities = player.findFund(StrategyType.COMMODITIES);
        int from = held(balanced, HUGEMART), to = held(commodities, HUGEMART);
        long cash = player.getCash();

        // A transfer moves units between funds without a trade, so cash stays the same.
        assertTrue(game.execute(new TransferCommand(HUGEMART, 7, StrategyType.BALANCED, StrategyType.COMMODITIES)) instanceof TransferUpdate);
        assertEquals(from - 7, held(balanced, HUGEMART));
        assertEquals(to + 7, held(commodities, HUGEMART));
        assertEquals(cash, player.getCash());

        // the commodities fund holds no bonds
        ServerMessage refused = game.execute(new TransferCommand(TBILL, 1, StrategyType.BALANCED, StrategyType.COMMODITIES));
        // The refusal carries its reason as the TransferError code in the detail.
        assertEquals(TransferError.DESTINATION_CANNOT_ACCEPT_SECURITY.getCode(), ((ErrorMessage) refused).getDetail());
    }

    @Test
    public void marginBuyPaysHalfAndBorrowsHalf()
    {
        MarginAccount margin = (MarginAccount) player.findFund(StrategyType.MARGIN);
        MarketCode energyOnMargin = new MarketCode(MarketType.MARGIN_MARKET, (byte) 6);
        // The quarter-0 price of the plain security that the margin code stands on.
        long price = price(energyOnMargin.fromMargin());
        long cash = player.getCash();
        // Credit is the fund's starting cash less what its receipts are worth now.
        long credit = margin.getStartingCash() - margin.totalReceiptValue();

        assertTrue(game.execute(new BuyCommand(energyOnMargin, 20, StrategyType.MARGIN)) instanceof BuySellUpdate);
        // Twenty units on margin take only half their cost from cash. At 500 each they cost 10000:
        // cash drops by 5000, and the other 5000 is borrowed, cutting credit by the same amount.
        assertEquals(cash - 10 * price, player.getCash());
        assertEquals(credit - 10 * price, margin.getStartingCash() - margin.totalReceiptValue());
        // selling pays the value less the loan, and the loan is given back
        game.execute(new SellCommand(energyOnMargin, 20, StrategyType.MARGIN));
        // In the same quarter, the sale's value less the loan equals the cash that was paid in, so
        // cash and credit both return exactly.
        assertEquals(cash, player.getCash());
        assertEquals(credit, margin.getStartingCash() - margin.totalReceiptValue());
    }

    @Test
    public void aShortSaleTakesTheSecurityOffTheShortListUntilCovered()
    {
        ShortMarketTrader shortList = (ShortMarketTrader) game.getMarkets().findMarket(MarketType.SHORT_MARKET);
        ShortPortfolio shorts = (ShortPortfolio) player.findFund(StrategyType.SHORT);
        long cash = player.getCash();
        // A quantity of 1 opens one short sale.
        assertTrue(game.execute(new BuyCommand(UNIVERSAL.toShort(), 1, StrategyType.SHORT)) instanceof BuySellUpdate);
        // nothing is paid until the short is covered or expires
        assertEquals(cash, player.getCash());
        assertEquals(1, shorts.countOpen());
        assertFalse(shortList.isAvailable(UNIVERSAL.toShort()));
        // A sale in the short fund covers the short.
        game.execute(new SellCommand(UNIVERSAL.toShort(), 1, StrategyType.SHORT));
        assertEquals(0, shorts.countOpen());
        assertTrue(shortList.isAvailable(UNIVERSAL.toShort()));
    }

    @Test
    public void aFundIsOutOfBalanceOnlyBeyondTenPointsOfItsTargetAndThenHoldsTheQuarter()
    {
        // the balanced fund's first bucket is its 60% of large caps, the second its 40% of bonds
        FundPosition report = (FundPosition) balanced.getProfile(quarter());
        // These totals are compared with price times units, so they are cent amounts rather than
        // unit counts.
        long stocks = report.getLot(0).getTotalQuantity(), bonds = report.getLot(1).getTotalQuantity();
        long price = price(HUGEMART);
        // The n units that lift stocks to 65% solve (stocks + n*price) / (stocks + bonds +
        // n*price) = 0.65, which gives n = (0.65*(stocks+bonds) - stocks) / (0.35*price). With
        // stocks at 6000, bonds at 4000 and a price of 100, that is 500 / 35, cut to 14; for 75%
        // it is 1500 / 25 = 60.
        int to65 = (int) ((0.65 * (stocks + bonds) - stocks) / (0.35 * price));
        int to75 = (int) ((0.75 * (stocks + bonds) - stocks) / (0.25 * price));

        ServerMessage reply = game.execute(new BuyCommand(HUGEMART, to65, StrategyType.BALANCED));
        // getBalance is in tenths of a percent. Truncating to65 leaves the share just under 65.0%,
        // hence the tolerance of 1.
        assertEquals(650, ((FundPosition) balanced.getProfile(quarter())).getLot(0).getBalance(), 1);
        assertTrue(((AllocatedFund) balanced).isBalanced());
        assertFalse(reports(reply, EventType.FUND_OUT_OF_BALANCE));

        // The units bought now reach a 75% share, past the ten points allowed above 60%.
        reply = game.execute(new BuyCommand(HUGEMART, to75 - to65, StrategyType.BALANCED));
        assertFalse(((AllocatedFund) balanced).isBalanced());
        assertTrue(balanced.getProfile(quarter()).isOpen());
        assertTrue(reports(reply, EventType.FUND_OUT_OF_BALANCE));
        // While a fund is out of balance, an advance is refused with UNABLE_TO_ADVANCE and the
        // fund detail code.
        ServerMessage refused = game.execute(new AdvanceCommand());
        assertEquals(ActionError.UNABLE_TO_ADVANCE, ((ErrorMessage) refused).getError());
        assertEquals(FundError.FUND_NOT_BALANCED.getCode(), ((ErrorMessage) refused).getDetail());

        // Selling the to75 units bought, at the same price, brings the stock total back to where
        // it started, and the fund back to 60%.
        game.execute(new SellCommand(HUGEMART, to75, StrategyType.BALANCED));
        assertTrue(((AllocatedFund) balanced).isBalanced());
        assertTrue(game.execute(new AdvanceCommand()) instanceof AdvanceUpdate);
    }
}
