/*
 * Builds an agriculture fund from four buckets weighted 30, 10, 40 and 20 percent: commodity level
 * 0, commodity level 2, large-cap levels 0 to 3, and bond levels 0 to 2. The buying constructor
 * works through commodities, then bonds, then large-cap, carrying a running remainder from each
 * purchase into the next. Bond units are costed by the market's payout for one unit. A missing
 * market is skipped, and isFunded runs once at the end.
 */
package com.elvato.game.stockmarket.portfolio;

import com.elvato.game.stockmarket.holdings.FundPosition;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.markets.BondMarket;
import com.elvato.game.stockmarket.markets.CommoditiesMarket;
import com.elvato.game.stockmarket.markets.LargeCapMarket;
import com.elvato.game.stockmarket.markets.Portfolio;

public class AgricultureStrategy extends AllocatedFund {

	/**
	 * Each of the two commodity buckets holds a single level and uses that level's own code as its
	 * base, unlike the large-cap and bond buckets, which are built on level -1.
	 */
	private static final MarketCode commodityLevel0 = new MarketCode(MarketType.COMMODITIES_MARKET, (byte)0);
	private static final MarketCode[] commodityLevel0s = new MarketCode[] { commodityLevel0 };
	private static final MarketCode commodityLevel2 = new MarketCode(MarketType.COMMODITIES_MARKET, (byte)2);
	private static final MarketCode[] commodityLevel2s = new MarketCode[] { commodityLevel2 };
	private static final MarketCode largeCapBase = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte)-1);
	private static final MarketCode largeCapLevel0 = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte)0);
	private static final MarketCode largeCapLevel1 = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte)1);
	private static final MarketCode largeCapLevel2 = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte)2);
	private static final MarketCode largeCapLevel3 = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte)3);
	private static final MarketCode[] largeCapLevels = new MarketCode[] { largeCapLevel0, largeCapLevel1, largeCapLevel2, largeCapLevel3 };
	private static final MarketCode bondBase = new MarketCode(MarketType.BOND_MARKET, (byte)-1);
	private static final MarketCode bondLevel0 = new MarketCode(MarketType.BOND_MARKET, (byte)0);
	private static final MarketCode bondLevel1 = new MarketCode(MarketType.BOND_MARKET, (byte)1);
	private static final MarketCode bondLevel2 = new MarketCode(MarketType.BOND_MARKET, (byte)2);
	private static final MarketCode[] bondLevels = new MarketCode[] { bondLevel0, bondLevel1, bondLevel2 };

	private static final Bucket commodityTier0 = new Bucket(commodityLevel0, commodityLevel0s, commodityLevel0s.length, (byte)30);
	private static final Bucket commodityTier2 = new Bucket(commodityLevel2, commodityLevel2s, commodityLevel2s.length, (byte)10);
	private static final Bucket largeCapTier = new Bucket(largeCapBase, largeCapLevels, largeCapLevels.length, (byte)40);
	private static final Bucket bondTier = new Bucket(bondBase, bondLevels, bondLevels.length, (byte)20);
	private static final Bucket[] tiers = new Bucket[] { commodityTier0, commodityTier2, largeCapTier, bondTier };

	public AgricultureStrategy(FundPosition holdings) {
		// Restores a fund from holdings; the 4 is the bucket count, matching the tiers array.
		super(StrategyType.AGRICULTURE, tiers, 4, holdings);
	}

	public AgricultureStrategy(Portfolio portfolio, short turnNumber, long value, long cash) {
		super(StrategyType.AGRICULTURE, tiers, 4);
		if(portfolio != null) {
			int count = 0;
			float buyingPower = cash;
			CommoditiesMarket commodityMarket = (CommoditiesMarket)portfolio.findMarket(MarketType.COMMODITIES_MARKET);
			if(commodityMarket != null) {
				// The commodity share is not divided by an asset count, because each commodity
				// bucket has only one level.
				float investment = value * (commodityTier0.getWeightPercent() / 100.0F);
				count = (int)(investment / commodityMarket.priceOf(commodityLevel0, turnNumber));
				accepts(commodityMarket.createOffer(commodityLevel0, count, turnNumber));
				// Level 0's remainder joins level 2's share: with a value of 10000 and a level-0
				// price of 700, 3000 buys 4 units, and the leftover 200 plus 1000 makes 1200 for
				// level 2.
				investment = (investment - (count * commodityMarket.priceOf(commodityLevel0, turnNumber))) + value * (commodityTier2.getWeightPercent() / 100.0F);
				count = (int)(investment / commodityMarket.priceOf(commodityLevel2, turnNumber));
				accepts(commodityMarket.createOffer(commodityLevel2, count, turnNumber));
				// Whatever level 2 leaves becomes the buying power for the bond purchases.
				buyingPower = investment - (commodityMarket.priceOf(commodityLevel2, turnNumber) * count);
			}
			BondMarket bondMarket = (BondMarket)portfolio.findMarket(MarketType.BOND_MARKET);
			if(bondMarket != null) {
				// Each of the three bond levels gets a third of the 20 percent share, about 666.67
				// out of 10000.
				float investment = value * (bondTier.getWeightPercent() / 100.0F) / bondTier.getAssetCount();
				for(int i = bondLevels.length - 1; i >= 0; i--) {
					float availableCash = buyingPower + investment;
					// The payout for a quantity of 1 serves as the per-unit cost when sizing the
					// order.
					count = (int)(availableCash / bondMarket.payout(bondLevels[i], 1, turnNumber));
					accepts(bondMarket.createOffer(bondLevels[i], count, turnNumber));
					buyingPower = availableCash - (bondMarket.payout(bondLevels[i], 1, turnNumber) * count);
				}
			}
			LargeCapMarket largeCapMarket = (LargeCapMarket)portfolio.findMarket(MarketType.LARGE_CAP_STOCK_MARKET);
			if(largeCapMarket != null) {
				// Large-cap is bought last, from level 3 down to 0, so whatever remains after
				// level 0 is left unspent.
				float investment = value * (largeCapTier.getWeightPercent() / 100.0F) / largeCapTier.getAssetCount();
				for(int i = largeCapLevels.length - 1; i >= 0; i--) {
					float availableCash = buyingPower + investment;
					count = (int)(availableCash / largeCapMarket.priceOf(largeCapLevels[i], turnNumber));
					accepts(largeCapMarket.createOffer(largeCapLevels[i], count, turnNumber));
					buyingPower = availableCash - (count * largeCapMarket.priceOf(largeCapLevels[i], turnNumber));
				}
			}
			// Called once after all offers, whichever markets were found; its result is not kept.
			isFunded(portfolio, turnNumber);
		}
	}
}
