/*
 * Sets up a fixed two-bucket retirement mix: 70 percent split evenly across three bond terms and
 * 30 percent across four large-cap stock terms. One constructor restores a saved FundPosition
 * through the parent. The other buys the opening positions from a price source and then calls
 * isFunded, which sets the ledger start and weights for that period. The Bucket objects are
 * static, so every instance shares them, along with the per-asset values that each valuation
 * writes into them.
 */
package com.elvato.game.stockmarket.portfolio;

import com.elvato.game.stockmarket.holdings.FundPosition;
import com.elvato.game.stockmarket.markets.BondMarket;
import com.elvato.game.stockmarket.markets.LargeCapMarket;
import com.elvato.game.stockmarket.markets.Portfolio;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;

public class RetirementFund extends AllocatedFund {
	/**
	 * The -1 codes are each bucket's whole-bucket code; only the codes in the term arrays get
	 * receipt lists.
	 */
	private static final MarketCode bondAggregate = new MarketCode(MarketType.BOND_MARKET, (byte) -1);
	private static final MarketCode bondShortTerm = new MarketCode(MarketType.BOND_MARKET, (byte) 0);
	private static final MarketCode bondMidTerm = new MarketCode(MarketType.BOND_MARKET, (byte) 1);
	private static final MarketCode bondLongTerm = new MarketCode(MarketType.BOND_MARKET, (byte) 2);
	private static final MarketCode[] bondTerms = new MarketCode[] {
		bondShortTerm,
		bondMidTerm,
		bondLongTerm
	};
	private static final MarketCode stockAggregate = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET,(byte) -1);
	private static final MarketCode stockTerm0 = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET,(byte) 0);
	private static final MarketCode stockTerm1 = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET,(byte) 1);
	private static final MarketCode stockTerm2 = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET,(byte) 2);
	private static final MarketCode stockTerm3 = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET,(byte) 3);
	private static final MarketCode[] stockTerms = new MarketCode[] {
		stockTerm0,
		stockTerm1,
		stockTerm2,
		stockTerm3
	};
	
	// for bucket 0: bond weighting is 70% divided across 3 assets
	// for bucket 1: stock weighting is 30% divided across 4 assets
	private static final Bucket bondBucket = new Bucket(bondAggregate,bondTerms,3,(byte) 70);
	private static final Bucket stockBucket = new Bucket(stockAggregate,stockTerms,4,(byte) 30);
	private static final Bucket[] buckets = new Bucket[] {
		bondBucket,
		stockBucket
	};

	// for starting with saved fund state
	public RetirementFund(FundPosition savedState) {
		// The bucket count of 2 matches the length of buckets.
		super(StrategyType.RETIREMENT,buckets,2,savedState);
	}
	
	// for starting with no fund state or history
	public RetirementFund(Portfolio prices, short period, long amount, long remainder) {
		super(StrategyType.RETIREMENT,buckets,2);
		
		if(prices != null) {
			// remainder seeds the leftover that carries from each asset to the next, and from the
			// bonds on into the stocks.
			float extra = remainder;
			// create a bid for the bond portion
			BondMarket bond = (BondMarket) prices.findMarket(MarketType.BOND_MARKET);
			if(bond != null) {
				// Per-asset target: with amount 10000, each bond term aims at 10000*0.70/3, about
				// 2333.33, and each stock term at 10000*0.30/4, which is 750.
				float bondTarget = amount*(bondBucket.getWeightPercent()/100.0F)/bondBucket.getAssetCount();
				for(int i = bondTerms.length-1; i >= 0; --i) {
					float extraTarget = extra+ bondTarget;
					// Only whole units are bought: if one unit cost 1000, 2333.33 buys 2 and the
					// 333.33 left over is added to the next term's target, with terms taken from
					// last to first.
					int extraShares = (int) (extraTarget/bond.payout(bondTerms[i],1,period));
					accepts(bond.createOffer(bondTerms[i],extraShares,period));
					extra = extraTarget - extraShares * bond.payout(bondTerms[i], 1, period);
				}
			}
		
			LargeCapMarket stock = (LargeCapMarket) prices.findMarket(MarketType.LARGE_CAP_STOCK_MARKET);
			if(stock != null) {
				// create a bid for the stock portion
				float stockTarget = amount*(stockBucket.getWeightPercent()/100.0F)/stockBucket.getAssetCount();
				for(int i = stockTerms.length-1; i >= 0; --i) {
					float extraTarget = extra+stockTarget;
					int extraShares = (int) (extraTarget/stock.priceOf(stockTerms[i], period));
					accepts(stock.createOffer(stockTerms[i],extraShares,period));
					extra = extraTarget - extraShares * stock.priceOf(stockTerms[i], period);
				}
			}
			// evaluate fund's performance of that period
			isFunded(prices,period);
		}
	}
}
