/*
 * Sets up a growth strategy that weights its capital 60, 30 and 10 over four mid-cap levels, four
 * large-cap levels and three bond levels, each group held as a Bucket passed to AllocatedFund. One
 * constructor restores the fund from a saved FundPosition. The other buys in. For each market
 * found in the Portfolio, it gives every level an equal share of that bucket's weight, adds it to
 * a running budget and buys the whole units that fit. Unspent cash carries on to the next level
 * and the next market. The bucket tables are static and shared by every instance, and isFunded is
 * called only after all offers have gone through accepts.
 */
package com.elvato.game.stockmarket.portfolio;

import com.elvato.game.stockmarket.markets.BondMarket;
import com.elvato.game.stockmarket.markets.LargeCapMarket;
import com.elvato.game.stockmarket.markets.MidCapMarket;
import com.elvato.game.stockmarket.markets.Portfolio;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.holdings.FundPosition;

/**
 * Shaped allocations of capital built to create growth over time
 */
public class GrowthPortfolio extends AllocatedFund {

    /**
     * Level -1 codes go to each Bucket as its separate first argument and are left out of the
     * level arrays, so the purchase loops below never buy them.
     */
    private static final MarketCode midCapReserve = new MarketCode(
            MarketType.MID_CAP_STOCK_MARKET, (byte) -1);
    private static final MarketCode midCapLevel0 = new MarketCode(
            MarketType.MID_CAP_STOCK_MARKET, (byte) 0);
    private static final MarketCode midCapLevel1 = new MarketCode(
            MarketType.MID_CAP_STOCK_MARKET, (byte) 1);
    private static final MarketCode midCapLevel2 = new MarketCode(
            MarketType.MID_CAP_STOCK_MARKET, (byte) 2);
    private static final MarketCode midCapLevel3 = new MarketCode(
            MarketType.MID_CAP_STOCK_MARKET, (byte) 3);
    private static final MarketCode[] midCaps = { midCapLevel0, 
            midCapLevel1, midCapLevel2, midCapLevel3 };
    /**
     * The three bucket weights 60, 30 and 10 add up to 100. Each bucket's share is later split
     * evenly over its level array, for example 60 over four mid-cap levels.
     */
    private static final Bucket midCapAllocation = new Bucket(midCapReserve, midCaps, midCaps.length,
            (byte) 60);

    private static final MarketCode largeCapReserve = new MarketCode(
            MarketType.LARGE_CAP_STOCK_MARKET, (byte) -1);
    private static final MarketCode largeCapLevel0 = new MarketCode(
            MarketType.LARGE_CAP_STOCK_MARKET, (byte) 0);
    private static final MarketCode largeCapLevel1 = new MarketCode(
            MarketType.LARGE_CAP_STOCK_MARKET, (byte) 1);
    private static final MarketCode largeCapLevel2 = new MarketCode(
            MarketType.LARGE_CAP_STOCK_MARKET, (byte) 2);
    private static final MarketCode largeCapLevel3 = new MarketCode(
            MarketType.LARGE_CAP_STOCK_MARKET, (byte) 3);
    private static final MarketCode[] largeCaps = { largeCapLevel0,
            largeCapLevel1, largeCapLevel2, largeCapLevel3 };
    private static final Bucket largeCapAllocation = new Bucket(
            largeCapReserve, largeCaps, largeCaps.length,
            (byte) 30);

    private static final MarketCode bondReserve = new MarketCode(
            MarketType.BOND_MARKET, (byte) -1);
    private final static MarketCode bondLevel0 = new MarketCode(
            MarketType.BOND_MARKET, (byte) 0);
    private final static MarketCode bondLevel1 = new MarketCode(
            MarketType.BOND_MARKET, (byte) 1);
    private final static MarketCode bondLevel2 = new MarketCode(
            MarketType.BOND_MARKET, (byte) 2);
    private final static MarketCode[] bonds = { bondLevel0, bondLevel1,
            bondLevel2 };
    private static final Bucket bondAllocation = new Bucket(
            bondReserve, bonds, bonds.length,
            (byte) 10);

    /**
     * This array is shared by every instance, and its order is not the purchase order, which the
     * constructor body fixes.
     */
    private static final Bucket[] allocations = { midCapAllocation,
            largeCapAllocation, bondAllocation };

    /**
     * Builds the fund from a saved position without pricing or buying anything.
     */
    public GrowthPortfolio(FundPosition position) {
        // The '3' in super(..) matches the number of buckets in
        // allocations[] above
        super(StrategyType.GROWTH, allocations, 3, position);
    }

    /**
     * Hand weight all of the available cash out to "grow" the portfolio: 
     * 
     * <pre>
     * [MID 60]................MC0 , MC1, MC2, MC3
     * [LARGE 30]..............LC0 , LC1, LC2, LC3
     * [BOND 10]...............BL0, BL1, BL2
     * 
     * </pre>
     * Bonds are bought first, then mid caps, then large caps; whatever a
     * purchase can't spend carries over to the next one.
     * 
     * @param portfolio
     * @param marketSlot
     * @param cash capital spread over the buckets
     * @param remainder cash carried into the first purchase
     */   
    public GrowthPortfolio(Portfolio portfolio, short marketSlot,
            long cash, long remainder) {
        // Starts with no offers; everything held comes from the accepts calls below.
        super(StrategyType.GROWTH, allocations, 3);

        // With no portfolio there are no markets to price against, so the fund stays empty and
        // isFunded is skipped.
        if (portfolio == null) {
            return;
        }

        // Running cash carried in float from purchase to purchase, starting with the remainder;
        // each later bucket adds to it rather than resetting it.
        float budget = remainder;

        BondMarket bonds = (BondMarket) portfolio
                .findMarket(MarketType.BOND_MARKET);
        if (bonds != null) {
            // Per-level share of the bond bucket: cash 9000 gives 9000 * 0.10 / 3 = 300 per level.
            float target = cash
                    * (bondAllocation.getWeightPercent() / 100f)
                    / bondAllocation.getAssetCount();
            int quantity = 0;

            // The local bonds is the BondMarket, while this.bonds is the static level array; the
            // loop walks it from level 2 down to 0.
            for (int index = this.bonds.length - 1; index >= 0; index--) {
                budget += target;
                // Whole units only, since the int cast truncates: with budget 300 and a one-unit
                // payout of 120, quantity is 2 and 60 is left. A quantity of 0 still produces an
                // offer.
                quantity = (int) (budget / bonds.payout(this.bonds[index], 1, marketSlot));
                accepts(bonds.createOffer(this.bonds[index], quantity, marketSlot));
                // Subtracts only what was spent, so the 60 rolls into the next level's 300, making
                // 360.
                budget -= (quantity * bonds.payout(this.bonds[index], 1, marketSlot));
            }
        }

        MidCapMarket market = (MidCapMarket) portfolio
                .findMarket(MarketType.MID_CAP_STOCK_MARKET);
        // A market missing from the portfolio skips its bucket entirely, and its share is never
        // added to budget.
        if (market != null) {
            // With cash 9000, each mid-cap level gets 9000 * 0.60 / 4 = 1350, plus whatever the
            // bonds left.
            float target = cash * (midCapAllocation.getWeightPercent() / 100f)
                    / midCapAllocation.getAssetCount();
            int quantity = 0;

            // Quantity = allocation amount / price each
            for (int index = this.midCaps.length - 1; index >= 0; index--) {
                budget += target;
                // Mid caps are priced with getPrice, bonds with payout for one unit and large caps
                // with priceOf; each market class has its own call.
                quantity = (int) (budget / market.getPrice(this.midCaps[index],
                        marketSlot));
                accepts(market.createOffer(midCaps[index], quantity, marketSlot));
                budget -= (quantity * market.getPrice(midCaps[index], marketSlot));
            }
        }

        LargeCapMarket largeMarket = (LargeCapMarket) portfolio
                .findMarket(MarketType.LARGE_CAP_STOCK_MARKET);
        // This is the last bucket, so whatever is left after level 0 is not spent and stays only
        // in the local budget.
        if (largeMarket != null) {
            float target = cash * (largeCapAllocation.getWeightPercent() / 100f)
                    / largeCapAllocation.getAssetCount();
            int quantity = 0;

            // Quantity = allocation amount / price each
            for (int index = this.largeCaps.length - 1; index >= 0; index--) {
                budget += target;
                quantity = (int) (budget / largeMarket.priceOf(this.largeCaps[index],
                        marketSlot));
                accepts(largeMarket.createOffer(largeCaps[index], quantity, marketSlot));
                budget -= (quantity * largeMarket.priceOf(largeCaps[index], marketSlot));
            }
        }

        // Make sure we were fully funded
        isFunded(portfolio, marketSlot);

    }


}
