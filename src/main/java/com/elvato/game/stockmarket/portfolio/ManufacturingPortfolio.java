/*
 * Sets up a manufacturing strategy weighted 20 and 30 on two single-code commodity buckets, 35 on
 * four large-cap levels and 15 on four mid-cap levels. The position constructor hands a saved
 * FundPosition to AllocatedFund. The other constructor buys in the order commodities, mid caps,
 * large caps. It converts each share of cash into whole units at the market slot's price and
 * passes every offer to accepts. A float budget carries unspent cash between purchases, and
 * isFunded runs once all offers are placed.
 */
package com.elvato.game.stockmarket.portfolio;

import com.elvato.game.stockmarket.markets.CommoditiesMarket;
import com.elvato.game.stockmarket.markets.LargeCapMarket;
import com.elvato.game.stockmarket.markets.MidCapMarket;
import com.elvato.game.stockmarket.markets.Portfolio;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.holdings.FundPosition;

/**
 * Shaped allocations of capital weighted toward commodities and stocks
 */
public class ManufacturingPortfolio extends AllocatedFund {
    
    /**
     * Commodities have only levels 1 and 2 here. Each code serves as both its bucket's first
     * argument and its only asset, giving each bucket a count of 1.
     */
    private static final MarketCode commoditiesLevel1 = new MarketCode(
            MarketType.COMMODITIES_MARKET, (byte) 1);
    private static final MarketCode commoditiesLevel2 = new MarketCode(
            MarketType.COMMODITIES_MARKET, (byte) 2);
    private static final Bucket commoditiesAllocation1 = new Bucket(commoditiesLevel1,
            new MarketCode[] { commoditiesLevel1 }, 1, (byte) 20);
    private static final Bucket commoditiesAllocation2 = new Bucket(commoditiesLevel2,
            new MarketCode[] { commoditiesLevel2 }, 1, (byte) 30);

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
            (byte) 35);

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
    private static final Bucket midCapAllocation = new Bucket(midCapReserve, midCaps, midCaps.length,
            (byte) 15);

    /**
     * The four weights 20, 30, 35 and 15 add up to 100; this order differs from the purchase order
     * in the constructor.
     */
    private static final Bucket[] allocations = { commoditiesAllocation1,
            commoditiesAllocation2, largeCapAllocation, midCapAllocation };
    
    /**
     * Restores from a saved position with no pricing or purchases.
     */
    public ManufacturingPortfolio(FundPosition position) {
        // The '4' below in this super(..) call matches the number of buckets in allocations
        super(StrategyType.MANUFACTURING, allocations, 4, position);
    }

    /**
     * Hand weight all of the available cash out over the buckets: 
     * 
     * <pre>
     * [COMMODITIES 20, 30]...C1 , C2
     * [MID 15]...............MC0 , MC1, MC2, MC3
     * [LARGE 35].............LC0 , LC1, LC2, LC3
     * 
     * </pre>
     * 
     * @param portfolio
     * @param marketSlot
     * @param cash capital spread over the buckets
     * @param remainder cash carried into the first purchase
     */   
    public ManufacturingPortfolio(Portfolio portfolio, short marketSlot,
            long cash, long remainder) {
        // Starts empty; only the accepts calls below add offers.
        super(StrategyType.MANUFACTURING, allocations, 4);

        // Without a portfolio no markets can be found, so the fund stays empty and isFunded is not
        // called.
        if (portfolio == null) {
            return;
        }

        // The remainder seeds the float budget and is drawn on only by the first commodity
        // purchase, or by the first mid-cap level when commodities are absent.
        float budget = remainder;

        CommoditiesMarket commodities = (CommoditiesMarket) portfolio
                .findMarket(MarketType.COMMODITIES_MARKET);
        if (commodities != null) {
            // One purchase per commodity; only the second one's leftover carries on
            float target = budget + cash
                    * (commoditiesAllocation1.getWeightPercent() / 100f);
            // With cash 10000, remainder 50 and a price of 300, target is 50 + 2000 = 2050;
            // quantity truncates to 6, leaving 250.
            int quantity = (int) (target / commodities.priceOf(commoditiesLevel1,
                    marketSlot));
            accepts(commodities.createOffer(commoditiesLevel1, quantity, marketSlot));
            
            budget = target - (quantity * commodities.priceOf(commoditiesLevel1,
                    marketSlot));

            // Built from cash alone, 10000 * 0.30 = 3000, with no division because the bucket
            // holds one code.
            target = cash
                    * (commoditiesAllocation2.getWeightPercent() / 100f);
            quantity = (int) (target / commodities.priceOf(commoditiesLevel2,
                    marketSlot));
            accepts(commodities.createOffer(commoditiesLevel2, quantity, marketSlot));
            
            // Replaces budget rather than adding to it: at price 700, 4 units cost 2800 and budget
            // becomes 200, whatever the first purchase left.
            budget = target - (commodities.priceOf(commoditiesLevel2, marketSlot) * quantity);
        }

        MidCapMarket market = (MidCapMarket) portfolio
                .findMarket(MarketType.MID_CAP_STOCK_MARKET);
        // If mid caps are absent, their 15 percent is never added, and the large-cap loop starts
        // from whatever budget holds.
        if (market != null) {
            // Each of the four mid-cap levels gets cash * 0.15 / 4, for example 375 for cash
            // 10000. The levels are walked from 3 down to 0 with the leftover rolled forward.
            float target = cash * (midCapAllocation.getWeightPercent() / 100f)
                    / midCapAllocation.getAssetCount();
            int quantity = 0;

            // Quantity = allocation amount / price each
            for (int index = this.midCaps.length - 1; index >= 0; index--) {
                budget += target;
                quantity = (int) (budget / market.getPrice(this.midCaps[index],
                        marketSlot));
                // An offer is made even when quantity is 0, as when the price exceeds budget; the
                // untouched budget then rolls to the next lower level.
                accepts(market.createOffer(midCaps[index], quantity, marketSlot));
                budget -= (quantity * market.getPrice(midCaps[index], marketSlot));
            }
        }

        LargeCapMarket largeMarket = (LargeCapMarket) portfolio
                .findMarket(MarketType.LARGE_CAP_STOCK_MARKET);
        if (largeMarket != null) {
            // Each large-cap level gets 10000 * 0.35 / 4 = 875 for cash 10000; priceOf is this
            // market's price call, where mid caps use getPrice.
            float target = cash * (largeCapAllocation.getWeightPercent() / 100f)
                    / largeCapAllocation.getAssetCount();
            int quantity = 0;

            // Quantity = allocation amount / price each
            for (int index = this.largeCaps.length - 1; index >= 0; index--) {
                budget += target;
                quantity = (int) (budget / largeMarket.priceOf(this.largeCaps[index],
                        marketSlot));
                accepts(largeMarket.createOffer(largeCaps[index], quantity, marketSlot));
                // After level 0, the remaining budget is not spent anywhere.
                budget -= (quantity * largeMarket.priceOf(largeCaps[index], marketSlot));
            }
        }

        // Make sure we were fully funded
        isFunded(portfolio, marketSlot);

    }

}
