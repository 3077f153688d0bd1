package com.elvato.game.stockmarket.trade.order;

import android.graphics.Rect;

import com.elvato.game.stockmarket.layout.Direction;
import com.elvato.game.stockmarket.layout.ScrollList;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.holdings.Position;
import com.elvato.game.stockmarket.holdings.FundPosition;
import com.elvato.game.stockmarket.holdings.Portfolio;
import com.elvato.game.stockmarket.marketdata.Market;
import com.elvato.game.stockmarket.marketdata.MarketSnapshot;
import com.elvato.game.stockmarket.portfolio.ExposureType;
import com.elvato.game.stockmarket.portfolio.AssetPosition;
import com.elvato.game.stockmarket.turnstate.OrderSide;
import com.elvato.game.stockmarket.view.ElementView;

/* Scrollable container of suggested buy and sell trades for a proportional holding. */
public class AutoTrader extends ScrollList {
	//Builds a panel of trades based on the market snapshot
	public AutoTrader (Position position, MarketSnapshot market, long cash, ElementView host, Widget parent) { /* position: The holding to be traded.
																					 market: The current market snapshot.
																					 cash: The cash available to the trader*/
		super (host, parent);
		setRecycleChildren (true);
		setItemSpacing (0);
		setBounce (false);
		// trades is null when the holding is not proportional or nothing qualifies; otherwise
		// either slot may still be null, so each side is checked.
		OrderEntry[][] trades = buildTradeOptions (position, market, cash);
		if (trades != null) {
			if (trades[0] != null)
				add (new OrderListPanel (OrderSide.BUY, position.getType (), trades[0], host, this), 1);
			if (trades[1] != null)
				add (new OrderListPanel (OrderSide.SELL, position.getType (), trades[1], host, this), 0);
		} else {
			/* Nothing to suggest: show the default panel */
			add (new BuyOrSellButton (null, host, this), 0);
		}
	}
	
	/**
	 * Handles creating OrderEntry[] for buy trades that can be paid for with the current on hand cash
	 * @param limits The PriceRange[] limits the allowed order quantities
	 * @param position The FundPosition that all trades correspond to
	 * @param market The current market snapshot
	 * @param cash The total cash available
	 * @return OrderEntry[] Possible trades
	 */
	private OrderEntry[] findBuyTrades (PriceRange[] limits, FundPosition position, MarketSnapshot market, long cash) {
		if (limits == null || position == null || market == null)
			return null;
		
		// Buffer of up to 25 candidate orders. Unused slots stay null and are dropped by the trim
		// below.
		OrderEntry[] options = new OrderEntry[25];
		int optionIndex = 0;
		for (int pi = 0; pi < position.getLotCount (); ++pi) {
			Portfolio lot = position.getLot (pi);
			if (limits[pi] == null || lot == null)
				continue;
			// The lot's total quantity serves as its value when compared against the limits.
			long lotValue = lot.getTotalQuantity (); //Total value of the lot before trades
			if (lotValue < limits[pi].getLow ()) {
				/* We need to buy to get the value of the lot up */
				long buyTarget = limits[pi].getLow () - lotValue; /* The most we will spend for this lot is enough to cover the difference between the needed value
																	of the lot and the current value of the lot.  This avoids overshooting the limit too much in trading. */
				for (int ai = 0; ai < lot.getLotCount (); ++ai) {
					AssetPosition asset = lot.getLot (ai);
					if (asset == null || asset.asset == null)
						continue;
					Market quoteList = market.findMarket (asset.asset.getMarket ());
					if (quoteList == null)
						continue;
					long value = quoteList.valueAt (asset.asset, market.getPeriod ());
					if (value == Long.MIN_VALUE)
						continue; //Unknown Asset
					// Whole units rounded up, so the buy covers the full shortfall. Example:
					// target 250 at price 100 gives 2 remainder 50, so 3 units costing 300.
					long lotSize = buyTarget / value; //The number of securities needed to cover the target
					if (buyTarget % value != 0)
						++lotSize; //Round up
					long tradeCost = lotSize * value;
					// Each candidate is checked against the full cash on its own. The options are
					// alternatives, not a combined plan.
					if (tradeCost > cash)
						continue; //We dont want to overspend
					// Rounding up can push the lot past its high bound, so only purchases that
					// land inside the range are offered.
					if (limits[pi].contains (lotValue + tradeCost)) {
						options[optionIndex++] = new OrderEntry (asset.asset, tradeCost, (int)lotSize);
					}
				}
			}
		}
		// Count the filled slots so the result has no null entries.
		int totalOrders = 0; // --- Trim array ---
		for (int i = 0; i < options.length; ++i) {
			if (options[i] != null)
				++totalOrders;
		}
		// Null rather than an empty array means "no trades"; buildTradeOptions relies on this.
		if (totalOrders == 0)
			return null;
		OrderEntry[] trimmedOptions = new OrderEntry[totalOrders];
		int insertPos = 0;
		for (int i = 0; i < options.length; ++i) {
			if (options[i] != null)
				trimmedOptions[insertPos++] = options[i];
		}
		return trimmedOptions;
	}
	
	/**
	 * Handles creating OrderEntry[] for sell trades
	 * @param limits The PriceRange[] limits the allowed order quantities
	 * @param position The FundPosition that all trades correspond to
	 * @param market The current market snapshot
	 * @return OrderEntry[] Possible trades
	 */
	private OrderEntry[] findSellTrades (PriceRange[] limits, FundPosition position, MarketSnapshot market) {
		if (limits == null || position == null || market == null)
			return null;
		OrderEntry[] options = new OrderEntry[25];
		int optionIndex = 0;
		for (int pi = 0; pi < position.getLotCount (); ++pi) {
			Portfolio lot = position.getLot (pi);
			if (limits[pi] == null || lot == null)
				continue;
			long lotValue = lot.getTotalQuantity (); //Total value of the lot before trades
			if (lotValue > limits[pi].getHigh ()) {
				/* We need to sell to get the value of the lot down */
				long sellTarget = lotValue - limits[pi].getHigh (); /* The total money we sell for this lot is equal to the difference between the current value
																	of the lot and the max high limit.  This avoids overshooting the limit too much in trading,
																	leaving room to improve the portfolio.*/
				for (int ai = 0; ai < lot.getLotCount (); ++ai) {
					AssetPosition asset = lot.getLot (ai);
					if (asset == null || asset.asset == null)
						continue;
					Market quoteList = market.findMarket (asset.asset.getMarket ());
					if (quoteList == null)
						continue;
					long value = quoteList.valueAt (asset.asset, market.getPeriod ());
					if (value == Long.MIN_VALUE)
						continue; //Unknown Asset
					// Same rounding as the buy side. Example: excess 250 at price 100 gives 3
					// units for 300.
					long lotSize = sellTarget / value; //The number of securities needed to cover the target
					if (sellTarget % value != 0)
						++lotSize; //Round up
					// Never offer to sell more units than the position's transactionCount.
					if (lotSize > asset.transactionCount)
						continue; //We dont want to over-sell
					long tradeCost = lotSize * value;
					// The lot's value after the sale must fall inside its range, or the option is
					// dropped.
					if (limits[pi].contains (lotValue - tradeCost)) {
						options[optionIndex++] = new OrderEntry (asset.asset, tradeCost, (int)lotSize);
					}
				}
			}
		}
		int totalOrders = 0; // --- Trim array ---
		for (int i = 0; i < options.length; ++i) {
			if (options[i] != null)
				++totalOrders;
		}
		if (totalOrders == 0)
			return null;
		OrderEntry[] trimmedOptions = new OrderEntry[totalOrders];
		int insertPos = 0;
		for (int i = 0; i < options.length; ++i) {
			if (options[i] != null)
				trimmedOptions[insertPos++] = options[i];
		}
		return trimmedOptions;
	}

	/*
	 * Computes the allowed value range of each lot, relative to its current value.
	 */
	private PriceRange[] computePriceRanges (FundPosition fundPosition) {
		PriceRange[] sellTrades = new PriceRange[fundPosition.getLotCount ()];
		float[] lowPercentages = new float[fundPosition.getLotCount ()];
		float[] highPercentages = new float[fundPosition.getLotCount ()];
		long[] lotValues = new long[fundPosition.getLotCount ()];
		/**
		* Fill low and high percentages
		*/
		for (int i = 0; i < fundPosition.getLotCount (); ++i) {
			Portfolio current = fundPosition.getLot (i);
			// One missing lot voids every range. Both finders then return null because limits is
			// null.
			if (current == null)
				return null; //Missing lot
			// getKind is read as the lot's target share of the whole, in percent.
			byte targetPrice = current.getKind ();
			lotValues[i] = current.getTotalQuantity ();
			// The allowed share is about 10 points either side of the target. Example: target 30
			// gives 0.201 to 0.399.
			lowPercentages[i] = ((float)(targetPrice - 10) + 0.1f) / 100.0f;
			highPercentages[i] = ((float)(targetPrice + 10) - 0.1f) / 100.0f;
			// These are the total portfolio values at which this lot's share stays in bounds.
			// Example: lot value 1000 at target 30 gives low 1000/0.399+1 = 2507 and high
			// 1000/0.201-1 = 4974.
			long high = (long)(lotValues[i] / lowPercentages[i]) - 1L;
			long low = (long)(lotValues[i] / highPercentages[i]) + 1L;
			sellTrades[i] = new PriceRange (low, high);
		}
		/**
		* Compute values for each lot for trading activities
		*/
		PriceRange[] originalSellTrades = new PriceRange[sellTrades.length];
		long[] originalLotValues = new long[originalSellTrades.length];
		int lotCount = fundPosition.getLotCount ();
		// For entry i, the ranges and values of every lot except i are combined, starting at i+1.
		// With a single lot, i itself is used.
		for (int i = 0; i < lotCount; ++i) { //Intersect the ranges of the other lots
			int primaryLot = (i+1) % originalSellTrades.length;
			originalSellTrades[i] = sellTrades[primaryLot];
			originalLotValues[i] = lotValues[primaryLot];
			for (int a = 1; a < originalSellTrades.length-1; ++a) {
				int compareLot = (primaryLot + a) % originalSellTrades.length;
				originalSellTrades[i] = PriceRange.intersect (originalSellTrades[i], sellTrades[compareLot]);
				originalLotValues[i] += lotValues[compareLot];
			}
			// Disjoint ranges leave a null entry, and the finders skip null limits.
			if (originalSellTrades[i] == null)
				continue;
			//Ensure that the range stays within certain limits
			long totalValue = originalLotValues[i];
			// These are the shares the other lots hold when lot i sits at its low or its high
			// bound. Example: target 30 gives lowP 0.799 and highP 0.601.
			float lowP = 1.0f - lowPercentages[i];
			float highP = 1.0f - highPercentages[i];
			// Total values consistent with the other lots' combined value. Example: others worth
			// 2000 give low 2000/0.799+1 = 2504 and high 2000/0.601-1 = 3326.
			long high = (long)(totalValue / highP) - 1L;
			long low = (long)(totalValue / lowP) + 1L;
			PriceRange upper = new PriceRange (low, high);
			originalSellTrades[i] = PriceRange.intersect (originalSellTrades[i], upper);
			if (originalSellTrades[i] != null){
				// Subtracting the other lots' value turns a range of portfolio totals into a range
				// for lot i's own value. The finders compare lot value against that range.
				originalSellTrades[i].shiftBy (originalLotValues[i]);
			}
		}
		return originalSellTrades;
	}
	
	/**
	 * Handles creating and filling OrderEntry[][] for trade options, if any
	 * @param position The holding that we are doing trades for
	 * @param market The current MarketSnapshot to compare price against
	 * @param cash The total amount of cash available
	 * @return OrderEntry[][] buy/sell trades.
	 */
	private OrderEntry[][] buildTradeOptions (Position position, MarketSnapshot market, long cash) {
		if (position == null || market == null)
			return null;
		// Only PROPORTIONAL holdings get suggestions.
		if (position.getExchange () != ExposureType.PROPORTIONAL)
			return null;
		// Every PROPORTIONAL holding is assumed to be a FundPosition; any other type throws
		// ClassCastException here.
		FundPosition fundPosition = (FundPosition)position;
		// One set of ranges drives both buys and sells. A null result here makes both finders
		// return null.
		PriceRange[] buyTrades = computePriceRanges (fundPosition);
		OrderEntry[][] trades = new OrderEntry[2][];
		OrderEntry[] options = findBuyTrades (buyTrades, fundPosition, market, cash);
		if (options != null)
			trades[0] = options;
		options = findSellTrades (buyTrades, fundPosition, market);
		if (options != null)
			trades[1] = options;
		// Null instead of an empty pair tells the constructor to show the default button.
		if (trades[0] == null && trades[1] == null)
			return null; // Nothing to Trade
		return trades;
	}

	public Rect getOrderBounds (int group, int order) {
		// A group index outside the list gives null rather than throwing.
		if (group < 0 || group >= getSize ()) {
			return null;
		}
		Widget target = getAt (group, Direction.DOWN);
		// Any other child, such as the default button, has no order rows.
		if (target instanceof OrderListPanel)
			return ((OrderListPanel)target).rowRect (order);
		return null;
	}
}
