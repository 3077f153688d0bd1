/*
 * Builds a fund that splits capital between bond and large-cap stock holdings using two fixed
 * Bucket definitions shared by every instance. One constructor restores a fund from a saved
 * FundPosition. The other buys into each market at the current day's prices: it splits each
 * bucket's share of capital evenly over its securities, buys whole units and hands every resulting
 * offer to accepts. Money left over after each purchase carries into the next security, and from
 * the bond loop into the stock loop, and isFunded runs once all purchases are done.
 */
package com.elvato.game.stockmarket.portfolio;

import com.elvato.game.stockmarket.holdings.FundPosition;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.markets.BondMarket;
import com.elvato.game.stockmarket.markets.LargeCapMarket;
import com.elvato.game.stockmarket.markets.Portfolio;

/**
 * A 60/40 large-cap stock/bond allotment.
 */
public class BalancedStrategy extends AllocatedFund {
	private static final MarketCode bondCash = new MarketCode(MarketType.BOND_MARKET, (byte) -1);
	private static final MarketCode bondFirst = new MarketCode(MarketType.BOND_MARKET, (byte) 0);
	private static final MarketCode bondSecond = new MarketCode(MarketType.BOND_MARKET, (byte) 1);
	private static final MarketCode bondThird = new MarketCode(MarketType.BOND_MARKET, (byte) 2);
	private static final MarketCode[] bondSecurities = { bondFirst, bondSecond, bondThird };
	private static final MarketCode stockCash = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte) -1);
	private static final MarketCode stockFirst = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte) 0);
	private static final MarketCode stockSecond = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte) 1);
	private static final MarketCode stockThird = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte) 2);
	private static final MarketCode stockFourth = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte) 3);
	private static final MarketCode[] stockSecurities = { stockFirst, stockSecond, stockThird, stockFourth };
	/**
	 * bondAllocation holds the large-cap stock codes with weight 60, and stockAllocation holds the
	 * bond codes with weight 40. The constructor below uses stockAllocation for the bond market
	 * and bondAllocation for the stock market, so bonds get 40% and stocks 60% of capital.
	 */
	private static final Bucket bondAllocation = new Bucket(stockCash, stockSecurities, 4, (byte) 60);
	private static final Bucket stockAllocation = new Bucket(bondCash, bondSecurities, 3, (byte) 40);
	private static final Bucket[] allocations = { bondAllocation, stockAllocation };
	/**
	 * Create Balanced Strategy.
	 * @param position information about position to restore.
	 */
	public BalancedStrategy(FundPosition position) {
		super(StrategyType.BALANCED, allocations, 2, position);
	}
	/**
	 * Create new balanced strategy.
	 * @param markets markets available.
	 * @param today current day.
	 * @param capitalAmount amount of capital to invest in strategy.
	 * @param amountToInvest amount to put in cash.
	 */
	public BalancedStrategy(Portfolio markets, short today, long capitalAmount, long amountToInvest) {
		super(StrategyType.BALANCED, allocations, 2);
		if (markets != null) {
			float cash = amountToInvest;
			BondMarket m = (BondMarket) markets.findMarket(MarketType.BOND_MARKET);
			if (m != null) {
				// Each bond gets an equal slice: with capitalAmount 10000 this is 10000 * 0.40 /
				// 3, about 1333.33 per bond.
				float amountToSpend = (capitalAmount * (stockAllocation.getWeightPercent() / 100f)) / (float) stockAllocation.getAssetCount();
				// Walks the codes from last to first, and the remainder after truncating to whole
				// units is added to the next slice. At a payout of 100 the three slices buy 13, 13
				// and 14 units and leave 0.
				for(int iSecurity=bondSecurities.length-1; iSecurity >= 0; --iSecurity) {
					float funds = cash + amountToSpend;
					int quantity = (int) (funds / m.payout(bondSecurities[iSecurity], 1, today));
					accepts(m.createOffer(bondSecurities[iSecurity], quantity, today));
					cash = funds - (quantity * m.payout(bondSecurities[iSecurity], 1, today));
				}
			}
			// cash here still holds the bond remainder, or amountToInvest when no bond market was
			// found, and it is added to the first stock slice. Each stock slice is 10000 * 0.60 /
			// 4 = 1500 in the example, and the remainder after the last stock is not kept.
			LargeCapMarket m2 = (LargeCapMarket) markets.findMarket(MarketType.LARGE_CAP_STOCK_MARKET);
			if (m2 != null) {
				float amountToSpend = (capitalAmount * (bondAllocation.getWeightPercent() / 100f)) / (float) bondAllocation.getAssetCount();
				for(int iSecurity=stockSecurities.length-1; iSecurity >= 0; --iSecurity) {
					float funds = cash + amountToSpend;
					int quantity = (int) (funds / m2.priceOf(stockSecurities[iSecurity], today));
					accepts(m2.createOffer(stockSecurities[iSecurity], quantity, today));
					cash = funds - (quantity * m2.priceOf(stockSecurities[iSecurity], today));
				}
			}
			// Runs after both markets' offers are accepted, so it sees every purchase made here;
			// its result is not used.
			isFunded(markets, today);
		}
	}
}
