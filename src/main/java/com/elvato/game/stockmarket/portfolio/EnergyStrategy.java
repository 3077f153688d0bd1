/*
 * Builds a fund from three fixed buckets: 45% of capital in the commodity with index 2, 15% in the
 * commodity with index 1, and 40% split evenly over four large-cap stocks. One constructor
 * restores a fund from a saved FundPosition. The other buys whole units at today's prices, passing
 * each offer to accepts, and calls isFunded after both markets are handled.
 */
package com.elvato.game.stockmarket.portfolio;

import com.elvato.game.stockmarket.holdings.FundPosition;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.markets.CommoditiesMarket;
import com.elvato.game.stockmarket.markets.LargeCapMarket;
import com.elvato.game.stockmarket.markets.Portfolio;

/**
 * 45% in one commodity, 15% in another commodity, 40% in large-cap stocks.
 */
public class EnergyStrategy extends AllocatedFund {
	/**
	 * The stock bucket passes an index -1 code as its first Bucket argument, but both commodity
	 * buckets pass their single security code there. commodityCash is the index 2 commodity, and
	 * commodityFirst, held in the array named commodityThird, is the index 1 commodity.
	 */
	private static final MarketCode commodityCash = new MarketCode(MarketType.COMMODITIES_MARKET, (byte) 2);
	private static final MarketCode[] commoditySecurities = { commodityCash };
	private static final MarketCode commodityFirst = new MarketCode(MarketType.COMMODITIES_MARKET, (byte) 1);
	private static final MarketCode[] commodityThird = { commodityFirst };
	private static final MarketCode stockCash = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte) -1);
	private static final MarketCode stockFirst = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte) 0);
	private static final MarketCode stockSecond = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte) 1);
	private static final MarketCode stockThird = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte) 2);
	private static final MarketCode stockFourth = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte) 3);
	private static final MarketCode[] stockSecurities = { stockFirst, stockSecond, stockThird, stockFourth };
	private static final Bucket commodityAllocation = new Bucket(commodityCash, commoditySecurities, 1, (byte) 45);
	private static final Bucket commodityAllocation2 = new Bucket(commodityFirst, commodityThird, 1, (byte) 15);
	private static final Bucket stockAllocation = new Bucket(stockCash, stockSecurities, 4, (byte) 40);
	private static final Bucket[] allocations = { commodityAllocation, commodityAllocation2, stockAllocation };
	/**
	 * Create from saved description.
	 * @param position position description.
	 */
	public EnergyStrategy(FundPosition position) {
		super(StrategyType.ENERGY, allocations, 3, position);
	}
	/**
	 * Create a new strategy.
	 * @param markets available markets.
	 * @param today current day.
	 * @param capitalAmount amount of money used to make up portfolio.
	 * @param amountToInvest amount of said money to put on cash.
	 */
	public EnergyStrategy(Portfolio markets, short today, long capitalAmount, long amountToInvest) {
		super(StrategyType.ENERGY, allocations, 3);
		if (markets != null) {
			float cash = amountToInvest;
			CommoditiesMarket m = (CommoditiesMarket) markets.findMarket(MarketType.COMMODITIES_MARKET);
			if (m != null) {
				// The first commodity takes the whole 45% slice with no division by asset count,
				// because its bucket holds one security.
				float amountToSpend = capitalAmount * (commodityAllocation.getWeightPercent() / 100f);
				int quantity = (int) (amountToSpend / m.priceOf(commodityCash, today));
				accepts(m.createOffer(commodityCash, quantity, today));
				// leftover from the first commodity rolls into the second one
				float funds = amountToSpend - (quantity * m.priceOf(commodityCash, today)) + capitalAmount * (commodityAllocation2.getWeightPercent() / 100f);
				// With capitalAmount 10000 and prices of 70 and 30, the first buy is 64 units for
				// 4480. The leftover 20 is added to the 1500 slice, so funds is 1520 and 50 units
				// are bought here.
				int secondCommodityQuantity = (int) (funds / m.priceOf(commodityFirst, today));
				accepts(m.createOffer(commodityFirst, secondCommodityQuantity, today));
				// cash is replaced rather than increased, so amountToInvest reaches the stock loop
				// only when no commodities market is found; in the example cash becomes 20.
				cash = funds - (m.priceOf(commodityFirst, today) * secondCommodityQuantity);
			}
			LargeCapMarket largeCapMarket = (LargeCapMarket) markets.findMarket(MarketType.LARGE_CAP_STOCK_MARKET);
			if (largeCapMarket != null) {
				// Each stock gets 40% of capital over 4, which is 1000 in the example. The loop
				// runs from index 3 down to 0, and the remainder after the last stock, index 0, is
				// not kept.
				float amountToSpend = (capitalAmount * (stockAllocation.getWeightPercent() / 100f)) / (float) stockAllocation.getAssetCount();
				for(int iSecurity=stockSecurities.length-1; iSecurity >= 0; --iSecurity) {
					float funds = cash + amountToSpend;
					int quantity = (int) (funds / largeCapMarket.priceOf(stockSecurities[iSecurity], today));
					accepts(largeCapMarket.createOffer(stockSecurities[iSecurity], quantity, today));
					cash = funds - (quantity * largeCapMarket.priceOf(stockSecurities[iSecurity], today));
				}
			}
			// Called once, after the commodity and stock offers have all been accepted; its result
			// is not used.
			isFunded(markets, today);
		}
	}
}
