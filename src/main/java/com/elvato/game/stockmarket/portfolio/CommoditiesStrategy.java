/*
 * Builds a fund that puts 70% of capital into four commodities and 30% into four large-cap stocks,
 * using two Bucket definitions shared by every instance. One constructor restores a fund from a
 * saved FundPosition. The other spends each bucket's share evenly across its securities at today's
 * price, buying whole units and passing each offer to accepts. The unspent remainder from each
 * purchase, starting from amountToInvest, rolls into the next one and from the commodity loop into
 * the stock loop, and isFunded is called after both markets are processed.
 */
package com.elvato.game.stockmarket.portfolio;

import com.elvato.game.stockmarket.holdings.FundPosition;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.markets.CommoditiesMarket;
import com.elvato.game.stockmarket.markets.LargeCapMarket;
import com.elvato.game.stockmarket.markets.Portfolio;

/**
 * A 70/30 split between commodities and stocks.
 */
public class CommoditiesStrategy extends AllocatedFund {
	private static final MarketCode commodityCash = new MarketCode(MarketType.COMMODITIES_MARKET, (byte) -1);
	private static final MarketCode commodityFirst = new MarketCode(MarketType.COMMODITIES_MARKET, (byte) 0);
	private static final MarketCode commoditySecond = new MarketCode(MarketType.COMMODITIES_MARKET, (byte) 1);
	private static final MarketCode commodityThird = new MarketCode(MarketType.COMMODITIES_MARKET, (byte) 2);
	private static final MarketCode commodityFourth = new MarketCode(MarketType.COMMODITIES_MARKET, (byte) 3);
	private static final MarketCode[] commoditySecurities = { commodityFirst, commoditySecond, commodityThird, commodityFourth };
	private static final MarketCode stockCash = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte) -1);
	private static final MarketCode stockFirst = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte) 0);
	private static final MarketCode stockSecond = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte) 1);
	private static final MarketCode stockThird = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte) 2);
	private static final MarketCode stockFourth = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte) 3);
	private static final MarketCode[] stockSecurities = { stockFirst, stockSecond, stockThird, stockFourth };
	/**
	 * Each Bucket pairs an index -1 code for its market with that market's security codes, the
	 * count of those codes and a percentage weight; the weights 70 and 30 add up to 100.
	 */
	private static final Bucket commodityAllocation = new Bucket(commodityCash, commoditySecurities, 4, (byte) 70);
	private static final Bucket stockAllocation = new Bucket(stockCash, stockSecurities, 4, (byte) 30);
	private static final Bucket[] allocations = { commodityAllocation, stockAllocation };
	/**
	 * Create from history
	 * @param position description from history.
	 */
	public CommoditiesStrategy(FundPosition position) {
		super(StrategyType.COMMODITIES, allocations, 2, position);
	}
	/**
	 * Create commodity portfolio.
	 * @param markets available markets.
	 * @param today current day.
	 * @param capitalAmount amount of money to invest in this portfolio.
	 * @param amountToInvest amount of said money to put on cash.
	 */
	public CommoditiesStrategy(Portfolio markets, short today, long capitalAmount, long amountToInvest) {
		super(StrategyType.COMMODITIES, allocations, 2);
		// With a null markets the fund is left with no holdings and isFunded is not called.
		if (markets != null) {
			float cash = amountToInvest;
			CommoditiesMarket m = (CommoditiesMarket) markets.findMarket(MarketType.COMMODITIES_MARKET);
			if (m != null) {
				// With capitalAmount 8000, each commodity gets 8000 * 0.70 / 4 = 1400. At a price
				// of 300 the first purchase, at index 3, buys 4 units for 1200 and carries 200
				// into the next slice, making 1600.
				float amountToSpend = (capitalAmount * (commodityAllocation.getWeightPercent() / 100f)) / (float) commodityAllocation.getAssetCount();
				for(int iSecurity=commoditySecurities.length-1; iSecurity >= 0; --iSecurity) {
					float funds = cash + amountToSpend;
					int quantity = (int) (funds / m.priceOf(commoditySecurities[iSecurity], today));
					accepts(m.createOffer(commoditySecurities[iSecurity], quantity, today));
					cash = funds - (quantity * m.priceOf(commoditySecurities[iSecurity], today));
				}
			}
			// If the commodities market was absent, cash is still amountToInvest here. Each stock
			// slice is 30% of capital over 4, which is 600 in the example above, and the remainder
			// after index 0 is not kept.
			LargeCapMarket largeCapMarket = (LargeCapMarket) markets.findMarket(MarketType.LARGE_CAP_STOCK_MARKET);
			if (largeCapMarket != null) {
				float amountToSpend = (capitalAmount * (stockAllocation.getWeightPercent() / 100f)) / (float) stockAllocation.getAssetCount();
				for(int iSecurity=stockSecurities.length-1; iSecurity >= 0; --iSecurity) {
					float funds = cash + amountToSpend;
					int quantity = (int) (funds / largeCapMarket.priceOf(stockSecurities[iSecurity], today));
					accepts(largeCapMarket.createOffer(stockSecurities[iSecurity], quantity, today));
					cash = funds - (quantity * largeCapMarket.priceOf(stockSecurities[iSecurity], today));
				}
			}
			isFunded(markets, today);
		}
	}
}
