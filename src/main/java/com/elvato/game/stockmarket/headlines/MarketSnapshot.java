/*
 * Holds one market's state as plain public fields set by a single constructor: scalar money and
 * progress values plus arrays of markets, fund holdings and milestone factors.
 */
package com.elvato.game.stockmarket.headlines;

import com.elvato.game.stockmarket.market.MarketType;

public class MarketSnapshot
{
  public int number;
  public byte tier;
  public long cash;
  public long assets;
  public long goal;
  public float priceIndex;
  public int quarterCount;
  public MarketType[] markets;
  public FundHolding[] holdings;
  public float[] milestoneFactors;

  /**
   * The arrays are stored as passed, not copied, so later changes by the caller show through.
   */
  public MarketSnapshot(int number, byte tier, long cash, long assets,
                        long goal, float priceIndex,
                        int quarterCount, MarketType[] market,
                        FundHolding[] holdings, float[] milestoneFactors)
  {
    this.number = number;
    this.tier = tier;
    this.cash = cash;
    this.assets = assets;
    this.goal = goal;
    this.priceIndex = priceIndex;
    this.quarterCount = quarterCount;
    // The constructor parameter named market is stored in the field markets.
    this.markets = market;
    this.holdings = holdings;
    this.milestoneFactors = milestoneFactors;
  }
}
