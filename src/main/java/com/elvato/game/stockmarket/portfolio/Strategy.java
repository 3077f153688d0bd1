package com.elvato.game.stockmarket.portfolio;

import com.elvato.game.stockmarket.collections.PriceHistory;
import com.elvato.game.stockmarket.holdings.MarginPosition;
import com.elvato.game.stockmarket.holdings.FundPosition;
import com.elvato.game.stockmarket.holdings.Position;
import com.elvato.game.stockmarket.holdings.ShortPosition;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.markets.Portfolio;
import com.elvato.game.stockmarket.receipts.Receipt;

/**
 * An Investment Strategy.
 */
public abstract class Strategy {
	private StrategyType type;
	private PriceHistory ledger;
	/**
	 * Create Strategy
	 * @param type type of strategy.
	 */
	public Strategy(StrategyType type) {
		this.type = type;
		// Type is never null after construction, which lets getExposureType call through it
		// without a check.
		if (this.type == null) {
			this.type = StrategyType.UNKNOWN;
		}
		// Each strategy gets its own ledger at construction.
		this.ledger = new PriceHistory(0L);
	}
	/**
	 * Create strategy from record of a prior strategy.
	 * @param strategy previous portfolio strategy.
	 * @return Strategy instance.
	 */
	public static Strategy create(Position strategy) {
		// Returns null for a null record and for any type with no branch below, UNKNOWN included.
		Strategy portfolio = null;
		if (strategy != null) {
			// The type picks the subclass and the cast must match it. SHORT needs a ShortPosition,
			// MARGIN a MarginPosition and the rest a FundPosition, or a ClassCastException is
			// thrown.
			StrategyType type = strategy.getType();
			if (type == StrategyType.RETIREMENT) {
				portfolio = new RetirementFund((FundPosition) strategy);
			} else if (type == StrategyType.BALANCED) {
				portfolio = new BalancedStrategy((FundPosition) strategy);
			} else if (type == StrategyType.COMMODITIES) {
				portfolio = new CommoditiesStrategy((FundPosition) strategy);
			} else if (type == StrategyType.ENERGY) {
				portfolio = new EnergyStrategy((FundPosition) strategy);
			} else if (type == StrategyType.AGRICULTURE) {
				portfolio = new AgricultureStrategy((FundPosition) strategy);
			} else if (type == StrategyType.AGGRESSIVE) {
				portfolio = new AggressiveStrategy((FundPosition) strategy);
			} else if (type == StrategyType.GROWTH) {
				portfolio = new GrowthPortfolio((FundPosition) strategy);
			} else if (type == StrategyType.SHORT) {
				portfolio = new ShortPortfolio((ShortPosition) strategy);
			} else if (type == StrategyType.MARGIN) {
				portfolio = new MarginAccount((MarginPosition) strategy);
			} else if (type == StrategyType.MANUFACTURING) {
				portfolio = new ManufacturingPortfolio((FundPosition) strategy);
			}
		}
		return portfolio;
	}
	/**
	 * Get amount held.
	 * @param today current day.
	 * @return amount held.
	 */
	public abstract long getAmount(short today);
	/**
	 * Get strategy type.
	 * @return the type
	 */
	public StrategyType getType() {
		return type;
	}
	/**
	 * Whether strategy accepts a Receipt (securities transfer).
	 * @param receipt the receipt to inspect.
	 * @return true if strategy accepts.
	 */
	public abstract boolean accepts(Receipt receipt);
	/**
	 * Returns whether strategy contains security.
	 * @param code code of security.
	 * @return true if contains.
	 */
	public abstract boolean containsSecurity(MarketCode code);
	/**
	 * Get receipts (purchases/sales).
	 * @param markets available markets.
	 * @param today current day of simulation.
	 * @return array of receipts.
	 */
	public abstract Receipt[] createTrades(Portfolio markets, short today);
	/**
	 * Create trades for code.
	 * @param code code of security.
	 * @param today current day of simulation.
	 * @return array of receipts.
	 */
	public abstract Receipt[] createTradesFor(MarketCode code, int today);
	/**
	 * Create trades for code and amount.
	 * @param code code of security.
	 * @param today the current day.
	 * @param amount amount to inspect.
	 * @return array of receipts.
	 */
	public abstract Receipt[] createTradesForAmount(MarketCode code, int today, long amount);
	/**
	 * Exposure type.
	 * @return exposure type.
	 */
	public ExposureType getExposureType() {
		// SHORT and MARGIN map to their own exposures and UNKNOWN to UNKNOWN. Every other type is
		// PROPORTIONAL.
		return type.getExposureType();
	}
	/**
	 * Serialized form of Portfolio.
	 * @param today the current day.
	 * @return an instance of Position.
	 */
	public abstract Position getProfile(short today);
	/**
	 * Returns whether is fully funded.
	 * @param markets available markets.
	 * @param today current day.
	 * @return true if fully funded.
	 */
	public abstract boolean isFunded(Portfolio markets, short today);
	/**
	 * Trade prices.
	 * @return ledger.
	 */
	public PriceHistory getLedger() {
		// Returns the ledger itself, not a copy, so changes by callers show in this strategy.
		return this.ledger;
	}
	/**
	 * Whether requires rebalancing.
	 * @param markets available markets.
	 * @param today current day.
	 * @return true if requires rebalancing.
	 */
	public abstract boolean needsRebalance(Portfolio markets, short today);
	/**
	 * Get cost.
	 * @param markets available markets.
	 * @param today current day.
	 * @return cost amount.
	 */
	public abstract long getCost(Portfolio markets, short today);
}
