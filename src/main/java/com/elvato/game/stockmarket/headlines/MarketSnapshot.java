package com.elvato.game.stockmarket.headlines;

import com.elvato.game.stockmarket.market.MarketType;

public class MarketSnapshot
{
  public int quarter;
  public byte phase;
  public long cash;
  public long assets;
  public long liabilities;
  public float priceIndex;
  public int volume;
  public MarketType[] markets;
  public FundHolding[] holdings;
  public float[] prices;

  /**
   * The arrays are stored as passed, not copied, so later changes by the caller show through.
   * marketVolume is kept in volume.
   */
  public MarketSnapshot(int quarter, byte phase, long cash, long assets,
                        long liabilities, float priceIndex,
                        int marketVolume, MarketType[] market,
                        FundHolding[] holdings, float[] prices)
  {
    this.quarter = quarter;
    this.phase = phase;
    this.cash = cash;
    this.assets = assets;
    this.liabilities = liabilities;
    this.priceIndex = priceIndex;
    this.volume = marketVolume;
    this.markets = market;
    this.holdings = holdings;
    this.prices = prices;
  }
}
