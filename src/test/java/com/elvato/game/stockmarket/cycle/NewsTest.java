/*
 * Builds news two ways: through a StateManager at level 14, whose update and advance replies carry
 * each quarter's headlines, and through NewsGenerator and CycleTracker fed a hand-made GDP walk
 * one quarter at a time. Every line goes through assertReadFromBundle, and the second test also
 * matches the expected GDP wording and cycle phase at chosen quarters.
 */
package com.elvato.game.stockmarket.cycle;

import static org.junit.Assert.*;

import com.elvato.game.stockmarket.command.AdvanceCommand;
import com.elvato.game.stockmarket.command.UpdateCommand;
import com.elvato.game.stockmarket.headlines.Headlines;
import com.elvato.game.stockmarket.headlines.LevelTable;
import com.elvato.game.stockmarket.headlines.MarketSnapshot;
import com.elvato.game.stockmarket.headlines.PlayerTitles;
import com.elvato.game.stockmarket.lists.NameTable;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.marketdata.Market;
import com.elvato.game.stockmarket.marketdata.MarketRecord;
import com.elvato.game.stockmarket.marketdata.PriceSeries;
import com.elvato.game.stockmarket.marketdata.SeriesRecord;
import com.elvato.game.stockmarket.messages3.AdvanceUpdate;
import com.elvato.game.stockmarket.messages3.UpdateMessage;
import com.elvato.game.stockmarket.state.StateManager;
import com.elvato.game.stockmarket.turnstate.PlayerTurnState;

import java.util.Arrays;

import org.junit.Test;

/**
 * The quarter's news: NewsGenerator ranks a headline for GDP, CPI and every security, and
 * CycleTracker turns the GDP walk into booms, recessions and depressions, all worded from the
 * headline bundles.
 */
public class NewsTest
{
    /**
     * A line passes only if it is non-null and contains none of these fallback phrases; the line
     * itself becomes the failure message.
     */
    private static void assertReadFromBundle(String line)
    {
        assertNotNull(line);
        for (String missing : new String[] { "Could not find", "Null String", "Unknown security", "No headline" })
            assertFalse(line, line.contains(missing));
    }

    @Test
    public void everyQuarterHasAHeadlinePerIndicatorAndSecurity()
    {
        // Row 14 of LevelTable supplies the markets and holdings; the turn state is at the same
        // level with a full quarter of transactions.
        MarketSnapshot row = LevelTable.levelConfigs[14];
        StateManager game = new StateManager(new PlayerTurnState(14, (short) 0, PlayerTitles.quarterlyTransactions, 0), row.markets, row.holdings, 0L);
        // The first quarter's news comes from an UpdateCommand and each later one from the
        // AdvanceCommand at the end of the loop body, so three quarters are checked.
        NameTable news = ((UpdateMessage) game.execute(new UpdateCommand(0))).getSecurity();
        for (int q = 0; q < 3; q++) {
            // GDP, CPI, 3 bonds, 4 large caps, 4 commodities, 4 mid caps
            assertEquals(17, news.getCount());
            for (int i = 0; i < news.getCount(); i++)
                assertReadFromBundle(news.getName(i));
            news = ((AdvanceUpdate) game.execute(new AdvanceCommand())).getSecurity();
        }

        // every ranking the generator can give has its three wordings
        for (int p : new int[] { 4, 9, 10, 15, 16, 23, 24, 27, 28, 31, 32, 36 })
            for (int v = 0; v < 3; v++)
                assertReadFromBundle(Headlines.getGdpHeadline(p, v));
        // Ranking numbers this test expects for CPI; like the GDP ones above, each must have
        // wordings 0 to 2.
        for (int p : new int[] { 3, 7, 8, 13, 14, 25, 26 })
            for (int v = 0; v < 3; v++)
                assertReadFromBundle(Headlines.getCpiHeadline(p, v));
        // beside the price bands, commodities rank supply news and stocks earnings
        int[] bands = { 0, 1, 2, 5, 6, 11, 12, 17, 18, 29, 30, 33, 34 };
        // The shared price bands are checked for every market and level, and each market's own
        // ranks after them.
        for (MarketType market : new MarketType[] { MarketType.BOND_MARKET, MarketType.LARGE_CAP_STOCK_MARKET, MarketType.COMMODITIES_MARKET, MarketType.MID_CAP_STOCK_MARKET }) {
            // Bonds add no ranks of their own; commodities add 19 and 20, and both stock markets
            // add 21 and 22.
            int[] own = market == MarketType.BOND_MARKET ? new int[0] : market == MarketType.COMMODITIES_MARKET ? new int[] { 19, 20 } : new int[] { 21, 22 };
            // Bond levels run 0 to 2 and the others 0 to 3, matching the 3 bonds and 4 of each
            // other kind counted in the first loop.
            for (byte level = 0; level < (market == MarketType.BOND_MARKET ? 3 : 4); level++)
                for (int[] ranks : new int[][] { bands, own })
                    for (int p : ranks)
                        for (int v = 0; v < 3; v++)
                            assertReadFromBundle(Headlines.getSecurityHeadline(new MarketCode(market, level), p, v));
        }
    }

    @Test
    public void turnsInTheGdpWalkMakeTheCycleHeadline()
    {
        // GDP change per quarter, in thousandths of a percent
        short[] gdp = { 3000, 3000, -400, -600, 2500, 7000, 6500, 6800, 7200, -1000, -9000 };
        // quarter -> the GDP ranking expected: recession (two falls), back to normal (a band
        // headline), boom (6% a quarter over a year), normal, depression (a fall of 8.5% or more)
        int[][] expected = { { 3, 32 }, { 4, 4 }, { 8, 31 }, { 9, 16 }, { 10, 36 } };
        // Each expected pair is {quarter, GDP ranking}: quarter 3 follows the second fall (-400
        // then -600), and quarter 10 the -9000 fall.
        CyclePhase[] phases = { CyclePhase.RECESSION, CyclePhase.NORMAL, CyclePhase.BOOM, CyclePhase.NORMAL, CyclePhase.DEPRESSION };
        short[] cpi = new short[gdp.length];
        // CPI stays at 500 throughout, so only the GDP walk can change the phase.
        Arrays.fill(cpi, (short) 500);

        NewsGenerator generator = new NewsGenerator();
        CycleTracker tracker = new CycleTracker();
        int next = 0;
        for (short q = 0; q < gdp.length; q++) {
            // copyOf gives the first q + 1 values, so each quarter sees only the walk so far, as
            // if the quarters arrived one by one.
            short[] walk = Arrays.copyOf(gdp, q + 1);
            MarketRecord record = new MarketRecord(new PriceSeries(walk, new short[] { gdp[q], gdp[q] }), new SeriesRecord(cpi, new short[] { 500, 500 }));
            generator.generate(record, new com.elvato.game.stockmarket.marketdata.MarketSnapshot(q, new Market[0], 0));
            tracker.update(record.getHeader());
            NameTable news = generator.getNews();
            // With no securities passed in, the generator gives exactly two lines, and the
            // expected GDP wording may be in either.
            assertEquals(2, news.getCount());
            assertReadFromBundle(news.getName(0));
            assertReadFromBundle(news.getName(1));
            if (next < expected.length && expected[next][0] == q) {
                assertEquals("quarter " + q, phases[next], tracker.getPhase());
                String line = news.getName(0) + news.getName(1);
                boolean found = false;
                // Any of the three wordings of the expected ranking counts as a match.
                for (int v = 0; v < 3; v++)
                    found |= line.contains(Headlines.getGdpHeadline(expected[next][1], v));
                assertTrue("quarter " + q + ": " + line, found);
                next++;
            }
        }
        // Fails if any expected quarter was never reached.
        assertEquals(expected.length, next);
    }
}
