/*
 * Builds an aggressive fund by spending a given value across three markets in fixed shares of 60,
 * 25 and 15 percent, which sum to 100. One constructor restores a fund from existing holdings. The
 * other places buy offers market by market: mid-cap, then commodities, then large-cap. A single
 * running buying-power figure is threaded through all three, so unspent cash flows onward to the
 * next purchase. When the portfolio lacks a market, that market's share is skipped and never spent
 * elsewhere. isFunded runs once after every offer has been accepted.
 */
package com.elvato.game.stockmarket.portfolio;

import com.elvato.game.stockmarket.holdings.FundPosition;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.markets.CommoditiesMarket;
import com.elvato.game.stockmarket.markets.LargeCapMarket;
import com.elvato.game.stockmarket.markets.MidCapMarket;
import com.elvato.game.stockmarket.markets.Portfolio;

public class AggressiveStrategy extends AllocatedFund {

	/**
	 * Each market has a level -1 code, passed as its bucket's first argument, and codes for levels
	 * 0 to 3, which are the ones actually bought.
	 */
	private static final MarketCode midCapBase = new MarketCode(MarketType.MID_CAP_STOCK_MARKET, (byte)-1);
	private static final MarketCode midCapLevel0 = new MarketCode(MarketType.MID_CAP_STOCK_MARKET, (byte)0);
	private static final MarketCode midCapLevel1 = new MarketCode(MarketType.MID_CAP_STOCK_MARKET, (byte)1);
	private static final MarketCode midCapLevel2 = new MarketCode(MarketType.MID_CAP_STOCK_MARKET, (byte)2);
	private static final MarketCode midCapLevel3 = new MarketCode(MarketType.MID_CAP_STOCK_MARKET, (byte)3);
	private static final MarketCode[] midCapLevels = new MarketCode[] { midCapLevel0, midCapLevel1, midCapLevel2, midCapLevel3 };
	private static final MarketCode commodityBase = new MarketCode(MarketType.COMMODITIES_MARKET, (byte)-1);
	private static final MarketCode commodityLevel0 = new MarketCode(MarketType.COMMODITIES_MARKET, (byte)0);
	private static final MarketCode commodityLevel1 = new MarketCode(MarketType.COMMODITIES_MARKET, (byte)1);
	private static final MarketCode commodityLevel2 = new MarketCode(MarketType.COMMODITIES_MARKET, (byte)2);
	private static final MarketCode commodityLevel3 = new MarketCode(MarketType.COMMODITIES_MARKET, (byte)3);
	private static final MarketCode[] commodityLevels = new MarketCode[] { commodityLevel0, commodityLevel1, commodityLevel2, commodityLevel3 };
	private static final MarketCode largeCapBase = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte)-1);
	private static final MarketCode largeCapLevel0 = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte)0);
	private static final MarketCode largeCapLevel1 = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte)1);
	private static final MarketCode largeCapLevel2 = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte)2);
	private static final MarketCode largeCapLevel3 = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte)3);
	private static final MarketCode[] largeCapLevels = new MarketCode[] { largeCapLevel0, largeCapLevel1, largeCapLevel2, largeCapLevel3 };

	/**
	 * The last argument is the weight percent. The level array's length (4) is passed as the asset
	 * count that divides each tier's share.
	 */
	private static final Bucket midCapTier = new Bucket(midCapBase, midCapLevels, midCapLevels.length, (byte)60);
	private static final Bucket commodityTier = new Bucket(commodityBase, commodityLevels, commodityLevels.length, (byte)25);
	private static final Bucket largeCapTier = new Bucket(largeCapBase, largeCapLevels, largeCapLevels.length, (byte)15);
	private static final Bucket[] tiers = new Bucket[] { midCapTier, commodityTier, largeCapTier };

	public AggressiveStrategy(FundPosition holdings) {
		// Restores a fund from holdings and places no offers; the 3 is the tier count, matching
		// the length of the tiers array.
		super(StrategyType.AGGRESSIVE, tiers, 3, holdings);
	}

	// Splits each tier's share evenly over its levels; leftover cash carries to the next purchase
	public AggressiveStrategy(Portfolio portfolio, short turnNumber, long value, long careerCash) {
		super(StrategyType.AGGRESSIVE, tiers, 3);
		if(portfolio != null) {
			int count = 0;
			// Starts at the career cash, so that money is added to the first level bought, and
			// whatever remains rolls on.
			float buyingPower = careerCash;
			MidCapMarket midCapMarket = (MidCapMarket)portfolio.findMarket(MarketType.MID_CAP_STOCK_MARKET);
			if(midCapMarket != null) {
				// Per-level share: with a value of 10000, 10000 × 0.60 / 4 = 1500 for each mid-cap
				// level.
				float investment = value * (midCapTier.getWeightPercent() / 100.0F) / midCapTier.getAssetCount();
				// Levels are bought from 3 down to 0, so any remainder from a higher level is
				// spent on the next lower one, and only what level 0 leaves passes on to
				// commodities.
				for(int i = midCapLevels.length - 1; i >= 0; i--) {
					float availableCash = buyingPower + investment;
					// Only whole units are bought: with 1500 available and a price of 400, the
					// cast truncates 3.75 to 3, and 1500 − 3 × 400 = 300 carries to level 2, which
					// then has 1800.
					count = (int)(availableCash / midCapMarket.getPrice(midCapLevels[i], turnNumber));
					// An offer is created and accepted for every level, even when the count
					// truncates to 0.
					accepts(midCapMarket.createOffer(midCapLevels[i], count, turnNumber));
					buyingPower = availableCash - (count * midCapMarket.getPrice(midCapLevels[i], turnNumber));
				}
			}
			// Commodities and large-cap repeat the same pattern with weights of 25 and 15, reading
			// prices through priceOf instead of getPrice.
			CommoditiesMarket commodityMarket = (CommoditiesMarket)portfolio.findMarket(MarketType.COMMODITIES_MARKET);
			if(commodityMarket != null) {
				float investment = value * (commodityTier.getWeightPercent() / 100.0F) / commodityTier.getAssetCount();
				for(int i = commodityLevels.length - 1; i >= 0; i--) {
					float availableCash = buyingPower + investment;
					count = (int)(availableCash / commodityMarket.priceOf(commodityLevels[i], turnNumber));
					accepts(commodityMarket.createOffer(commodityLevels[i], count, turnNumber));
					buyingPower = availableCash - (count * commodityMarket.priceOf(commodityLevels[i], turnNumber));
				}
			}
			LargeCapMarket largeCapMarket = (LargeCapMarket)portfolio.findMarket(MarketType.LARGE_CAP_STOCK_MARKET);
			if(largeCapMarket != null) {
				float investment = value * (largeCapTier.getWeightPercent() / 100.0F) / largeCapTier.getAssetCount();
				for(int i = largeCapLevels.length - 1; i >= 0; i--) {
					float availableCash = buyingPower + investment;
					count = (int)(availableCash / largeCapMarket.priceOf(largeCapLevels[i], turnNumber));
					accepts(largeCapMarket.createOffer(largeCapLevels[i], count, turnNumber));
					buyingPower = availableCash - (count * largeCapMarket.priceOf(largeCapLevels[i], turnNumber));
				}
			}
			// Runs only after all three markets have placed their offers; its result is not used
			// here.
			isFunded(portfolio, turnNumber);
		}
	}
}
