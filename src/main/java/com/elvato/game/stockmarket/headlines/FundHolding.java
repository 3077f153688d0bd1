/*
 * Pairs a StrategyType fund with a long amount, both public and changeable after construction.
 */
package com.elvato.game.stockmarket.headlines;

import com.elvato.game.stockmarket.portfolio.StrategyType;

public class FundHolding
{
  public StrategyType fund;
  public long amount;

  public FundHolding(StrategyType fund, long amount)
  {
    this.fund = fund;
    this.amount = amount;
  }
}
