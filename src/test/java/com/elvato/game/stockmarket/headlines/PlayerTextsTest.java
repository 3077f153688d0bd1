/*
 * Checks that every name the player reads comes back present, free of placeholder wording and
 * unique within its kind, and that event notices fill in their amounts, counts and names. Two
 * helpers do the checking: named guards one name against a set shared across a loop, and notice
 * renders an event's message and rejects text that still holds an unresolved key or format marker.
 * The quarter test pins how a quarter number maps to a month and a year.
 */
package com.elvato.game.stockmarket.headlines;

import static org.junit.Assert.*;

import com.elvato.game.stockmarket.events.AnnualInvestmentsEvent;
import com.elvato.game.stockmarket.events.BondInterestEvent;
import com.elvato.game.stockmarket.events.BondsMaturedEvent;
import com.elvato.game.stockmarket.events.Event;
import com.elvato.game.stockmarket.events.FundOutOfBalanceEvent;
import com.elvato.game.stockmarket.events.MarginCallEvent;
import com.elvato.game.stockmarket.events.RankChangeEvent;
import com.elvato.game.stockmarket.events.ShortSaleExpiredEvent;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.market.Slot;
import com.elvato.game.stockmarket.markets.Position;
import com.elvato.game.stockmarket.portfolio.StrategyType;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * The names and notices the player reads: securities, markets, funds and titles, and the notices
 * a quarter's events turn into, all from the assets.properties bundles and PlayerTitles.
 */
public class PlayerTextsTest
{
    /**
     * Fails on null, on empty text, and on text carrying Missing, Unknown or Null. Set.add returns
     * false for an element already present, so it also fails on any name already collected in the
     * same set.
     */
    private static String named(String text, Set<String> seen)
    {
        assertNotNull(text);
        assertFalse(text, text.isEmpty() || text.contains("Missing") || text.contains("Unknown") || text.contains("Null"));
        assertTrue("named twice: " + text, seen.add(text));
        return text;
    }

    /**
     * A notice that still holds "Unknown Key" or a "%" has a lookup or a format placeholder left
     * unfilled.
     */
    private static String notice(Event event)
    {
        String text = event.toMessage().getText();
        assertFalse(text, text.contains("Unknown Key") || text.contains("%"));
        return text;
    }

    @Test
    public void quartersStartInJanuaryAprilJulyAndOctober()
    {
        // Quarter 0 is January 1985, so quarter 2 is two quarters on, in July. Quarter 7 is one
        // year plus three quarters on, October 1986.
        assertEquals("July, 1985", QuarterFormatter.formatQuarter((short) 2));
        assertEquals("October, 1986", QuarterFormatter.formatQuarter((short) 7));
    }

    @Test
    public void everySecurityMarketFundAndTitleHasItsOwnName()
    {
        // One set spans every security name, so a stock's short and margin names must differ from
        // each other and from the names of every other market.
        Set<String> seen = new HashSet<String>();
        for (MarketType market : new MarketType[] { MarketType.BOND_MARKET, MarketType.LARGE_CAP_STOCK_MARKET, MarketType.COMMODITIES_MARKET, MarketType.MID_CAP_STOCK_MARKET })
            for (byte level = 0; level < (market == MarketType.BOND_MARKET ? 3 : 4); level++) {
                MarketCode security = new MarketCode(market, level);
                named(SecurityNames.securityName(security), seen);
                if (market != MarketType.BOND_MARKET) {
                    named(SecurityNames.securityName(security.toShort()), seen);
                    named(SecurityNames.securityName(security.toMargin()), seen);
                }
            }

        // Markets, funds and titles each get their own set, so a fund name may repeat a market
        // name without failing.
        Set<String> markets = new HashSet<String>();
        for (MarketType market : new MarketType[] { MarketType.BOND_MARKET, MarketType.LARGE_CAP_STOCK_MARKET, MarketType.COMMODITIES_MARKET, MarketType.MID_CAP_STOCK_MARKET, MarketType.SHORT_MARKET, MarketType.MARGIN_MARKET })
            named(MarketNames.getMarketName(market), markets);
        Set<String> funds = new HashSet<String>();
        for (StrategyType fund : StrategyType.values())
            if (fund != StrategyType.UNKNOWN)
                named(FundNames.getFundName(fund), funds);
        Set<String> titles = new HashSet<String>();
        for (int tier = 0; tier < 7; tier++)
            named(PlayerTitles.getTitle(tier), titles);
    }

    @Test
    public void noticesSpellOutTheirAmountsCountsAndNames()
    {
        // Amounts are whole cents: 12345 prints as $123.45 and 250000 as $2500.00.
        assertTrue(notice(new BondInterestEvent(12345)).contains("$123.45"));
        assertTrue(notice(new AnnualInvestmentsEvent(250000)).contains("$2500.00"));

        MarketCode bill = new MarketCode(MarketType.BOND_MARKET, (byte) 0), note = new MarketCode(MarketType.BOND_MARKET, (byte) 1);
        // The units add up to 3 + 4 = 7, and the values to 6240 + 20000 = 26240 cents, printed as
        // $262.40.
        String matured = notice(new BondsMaturedEvent(new Slot[] { new Slot(bill, 3, 6240), new Slot(note, 4, 20000) }, 2));
        assertTrue(matured, matured.contains("7") && matured.contains("$262.40"));
        MarketCode kesselShort = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte) 2).toShort();
        assertTrue(notice(new ShortSaleExpiredEvent(new Slot[] { new Slot(kesselShort, 40, 1805) }, 1)).contains("$18.05"));
        MarketCode energyOnMargin = new MarketCode(MarketType.MARGIN_MARKET, (byte) 6);
        // The two amounts sum to 1500 + 250 = 1750 cents, printed as $17.50, and the notice counts
        // two positions.
        String calls = notice(new MarginCallEvent(new Position[] { new Position(energyOnMargin, 1500), new Position(energyOnMargin.fromMargin(), 250) }, 2));
        assertTrue(calls, calls.contains("2") && calls.contains("$17.50"));

        // The notice must quote each fund by the same display name FundNames gives, not by its
        // enum constant.
        String unbalanced = notice(new FundOutOfBalanceEvent(new StrategyType[] { StrategyType.BALANCED, StrategyType.ENERGY }, 2));
        assertTrue(unbalanced, unbalanced.contains(FundNames.getFundName(StrategyType.BALANCED)) && unbalanced.contains(FundNames.getFundName(StrategyType.ENERGY)));
        // A move from tier 1 to tier 2 must quote both titles, so each tier index maps straight
        // onto PlayerTitles.getTitle.
        String promoted = notice(new RankChangeEvent((byte) 1, (byte) 2));
        assertTrue(promoted, promoted.contains(PlayerTitles.getTitle(1)) && promoted.contains(PlayerTitles.getTitle(2)));
    }
}
