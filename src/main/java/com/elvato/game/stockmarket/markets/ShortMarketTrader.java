/*
 * Offers short positions on the tranches of up to three other markets found in a Portfolio:
 * large-cap, commodities and mid-cap. A fixed table of twelve MarketCodes, four per market, pairs
 * with a taken array; a slot is available only when its market is in the portfolio, its level is
 * below that market's tranche count and its taken entry is false. enable and disable flip taken,
 * while isAvailable gates buildTrade, buildPosition and payout. Prices come from the underlying
 * markets, the cash budget divided by a price sizes both listed positions and trades, and periods
 * is carried into receipts and snapshots.
 */
package com.elvato.game.stockmarket.markets;

import com.elvato.game.stockmarket.headlines.PlayerTitles;
import com.elvato.game.stockmarket.headlines.Toggles;
import com.elvato.game.stockmarket.account.Account;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.marketdata.ShortMarket;
import com.elvato.game.stockmarket.pricing.StockSeries;
import com.elvato.game.stockmarket.receipts.Receipt;
import com.elvato.game.stockmarket.receipts.ShortReceipt;

public class ShortMarketTrader extends Market {
	/**
	 * Portfolio the underlying markets are looked up in; when null, isAvailable rejects every slot
	 * and trancheCount is 0.
	 */
	Portfolio source;

	/**
	 * Budget divided by a unit price to get the quantity offered; taken from the account tier's
	 * limit, or from the replay timestamp.
	 */
	private long cash;
	/**
	 * Period count handed to every ShortReceipt and ShortMarket; 4 unless replay data overrides
	 * it.
	 */
	private short periods;

	// slot configuration
	private MarketType[] markets;
	private int marketCount;

	private MarketCode[] slots;
	private int slotCount;

	/**
	 * Parallel to slots: true makes the slot at the same index unavailable. Both constructors
	 * start with every entry false.
	 */
	private boolean[] taken;

	public ShortMarketTrader(StockSeries calendar, Portfolio marketData, Account account) {
		super(MarketType.SHORT_MARKET, calendar);

		// The account tier must index into shortSaleLimits.
		cash = PlayerTitles.shortSaleLimits[account.getTier()];
		periods = 4;
		
		initSlots();

		taken = new boolean[slotCount];

		for (int i = 0; i < slotCount; i++) {
			taken[i] = false;
		}

		source = marketData;
	}

	public ShortMarketTrader(ShortMarket replayData, StockSeries calendar, Portfolio marketData) {
		super(MarketType.SHORT_MARKET, calendar);

		cash = 10000;
		periods = 4;
		
		initSlots();

		taken = new boolean[slotCount];

		for (int i = 0; i < slotCount; i++) {
			taken[i] = false;
		}

		source = marketData;

		// Replay first marks every tranche of each present market taken, at offsets 0, 4 and 8
		// that match the layout in initSlots, then clears the taken entry indexed by the level of
		// each replayed position's short code.
		if (replayData != null) {
			cash = replayData.getTimestamp();
			periods = replayData.getSequence();

			Market m = source.findMarket(MarketType.LARGE_CAP_STOCK_MARKET);

			if (m != null) {
				for (int i = 0; i < m.trancheCount(); i++) {
					taken[i] = true;
				}
			}

			m = source.findMarket(MarketType.COMMODITIES_MARKET);

			if (m != null) {
				for (int i = 0; i < m.trancheCount(); i++) {
					taken[i + 4] = true;
				}
			}

			m = source.findMarket(MarketType.MID_CAP_STOCK_MARKET);

			if (m != null) {
				for (int i = 0; i < m.trancheCount(); i++) {
					taken[i + 8] = true;
				}
			}

			for (int i = 0; i < replayData.getSlot(); i++) {
				com.elvato.game.stockmarket.marketdata.Position pos = replayData.positionAt(i);

				if (pos != null) {
					MarketCode slot = pos.getInstrument().toShort();

					if (slot.getLevel() >= 0 && slot.getLevel() < taken.length) {
						taken[slot.getLevel()] = false;
					}
				}
			}
		}
	}

	private com.elvato.game.stockmarket.marketdata.Position buildPosition(Market tradeable, int slotIndex, short periodIndex) {
		com.elvato.game.stockmarket.marketdata.Position position = null;

		// The period must lie from 0 to Toggles.quarterCount and the tranche index must exist in
		// the given market; a slot that is not available gives no position.
		if (tradeable != null && periodIndex >= 0 && periodIndex <= Toggles.quarterCount && slotIndex >= 0 && slotIndex < tradeable.trancheCount()) {
			int price = -1, peek = 0;

			MarketType tradeableType = tradeable.getMarketType();
			MarketCode slot = new MarketCode(tradeableType, (byte) slotIndex);

			if (!isAvailable(slot)) {
				return null;
			}

			// Bond and short markets produce no price here, so price stays -1 and no position is
			// built.
			switch (tradeableType) {
			case BOND_MARKET:
				break;
			case COMMODITIES_MARKET:
				price = ((CommoditiesMarket) tradeable).priceOf(slot, periodIndex);
				break;
			case LARGE_CAP_STOCK_MARKET:
				price = ((LargeCapMarket) tradeable).priceOf(slot, periodIndex);
				break;
			case MID_CAP_STOCK_MARKET:
				price = ((MidCapMarket) tradeable).getPrice(slot, periodIndex);
				break;
			case SHORT_MARKET:
				break;
			default:
				break;
			}

			if (price > 0) {
				// The quantity offered is the whole number of units the budget covers, e.g. cash
				// 10000 at price 2125 gives 4.
				peek = (int) (cash / price);
				position = new com.elvato.game.stockmarket.marketdata.Position(slot, price, peek);
			}
		}

		return position;
	}

	private void initSlots() {
		// Slot i belongs to markets[i / 4] at level i % 4; the replay offsets and the taken array
		// rely on this layout.
		marketCount = 3;

		markets = new MarketType[marketCount];
		markets[0] = MarketType.LARGE_CAP_STOCK_MARKET;
		markets[1] = MarketType.COMMODITIES_MARKET;
		markets[2] = MarketType.MID_CAP_STOCK_MARKET;

		slotCount = 12;

		slots = new MarketCode[slotCount];

		slots[0] = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte) 0);
		slots[1] = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte) 1);
		slots[2] = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte) 2);
		slots[3] = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte) 3);

		slots[4] = new MarketCode(MarketType.COMMODITIES_MARKET, (byte) 0);
		slots[5] = new MarketCode(MarketType.COMMODITIES_MARKET, (byte) 1);
		slots[6] = new MarketCode(MarketType.COMMODITIES_MARKET, (byte) 2);
		slots[7] = new MarketCode(MarketType.COMMODITIES_MARKET, (byte) 3);

		slots[8] = new MarketCode(MarketType.MID_CAP_STOCK_MARKET, (byte) 0);
		slots[9] = new MarketCode(MarketType.MID_CAP_STOCK_MARKET, (byte) 1);
		slots[10] = new MarketCode(MarketType.MID_CAP_STOCK_MARKET, (byte) 2);
		slots[11] = new MarketCode(MarketType.MID_CAP_STOCK_MARKET, (byte) 3);
	}

	@Override
	public int trancheCount() {
		// Sums the tranche counts of whichever of the three markets the portfolio holds, so a
		// missing market lowers the total.
		int count = 0;

		if (source != null) {
			Market m;
			for (int i = 0; i < marketCount; i++) {
				m = source.findMarket(markets[i]);
				if (m != null) {
					count += m.trancheCount();
				}
			}
		}

		return count;
	}

	@Override
	public long payout(MarketCode slot, int quantity, short periodIndex) {
		// An available slot pays 0; an unavailable one returns the Long.MIN_VALUE sentinel.
		long cash = Long.MIN_VALUE;

		if (!isAvailable(slot)) {
			return cash;
		}

		cash = 0;

		return cash;
	}

	@Override
	public ShortMarket snapshot(short periodIndex) {
		return buildMarket(periodIndex);
	}

	public boolean enable(MarketCode slot) {
		boolean enabled = false;

		if (slot == null) {
			return enabled;
		}
		
		// Codes may arrive in short form, so they are normalised with fromShort before being
		// matched against the slot table by packed value.
		MarketCode normal = slot.fromShort();

		if (!isAvailable(normal)) {
			return enabled;
		}

		// Marking the slot taken makes isAvailable reject it afterwards; true is returned only
		// when an available matching slot was found.
		for (int i = 0; i < slotCount; i++) {
			if (slots[i].getPacked() == normal.getPacked()) {
				taken[i] = true;
				enabled = true;
				break;
			}
		}

		return enabled;
	}

	public ShortReceipt buildTrade(MarketCode slot, int quantity, short periodIndex) {
		ShortReceipt trade = null;

		if (isAvailable(slot)) {
			MarketCode normal = slot.fromShort();
			Market offer = source.findMarket(normal.getMarket());
			if (offer != null) {
				// The unit price is the underlying market's payout for one unit; the sentinel and
				// zero are excluded so the division below is defined. With cash 10000 and price
				// 1350 the trade covers 7 units.
				long price = offer.payout(normal, 1, periodIndex);
				if (price != Long.MIN_VALUE && price != 0 && slot != null && periodIndex >= 0) {
					long quantityPurchased = cash / price;
					trade = new ShortReceipt(periodIndex, (int) price, this.periods, slot, (int) quantityPurchased);
				}
			}
		}

		return trade;
	}

	public ShortMarket buildMarket(short periodIndex) {
		// Sized for every tranche, but unavailable slots give null positions; index advances only
		// past a non-null entry, so the next position overwrites a null and the first index
		// entries form the packed list passed to ShortMarket.
		com.elvato.game.stockmarket.marketdata.Position[] holdings = new com.elvato.game.stockmarket.marketdata.Position[trancheCount()];

		int index = 0;
		Market tradeable;
		for (int i = 0; i < marketCount; i++) {
			tradeable = source.findMarket(markets[i]);

			if (tradeable != null) {
				for (int j = 0; j < tradeable.trancheCount(); j++) {
					holdings[index] = buildPosition(tradeable, j, periodIndex);

					if (holdings[index] != null) {
						index++;
					}
				}
			}
		}

		return new ShortMarket(index, holdings, cash, periods);
	}

	public boolean disable(MarketCode slot) {
		boolean disabled = false;
		
		if (slot == null) {
			return disabled;
		}

		MarketCode normal = slot.fromShort();
		
		// Only a taken slot is cleared; a match that is already free, or no match at all, returns
		// false.
		for (int i = 0; i < slotCount; i++) {
			if (normal.getPacked() == slots[i].getPacked()) {
				if (taken[i]) {
					taken[i] = false;
					disabled = true;
				}
				break;
			}
		}
		
		return disabled;
	}

	public boolean isAvailable(MarketCode slot) {
		boolean available = false;

		if (slot == null || source == null) {
			return available;
		}

		MarketCode normal = slot.fromShort();

		boolean supportedMarket = false;
		// Only the three configured market types can be shorted; any other market is rejected
		// before the portfolio lookup.
		for (MarketType supported : markets) {
			if (supported == normal.getMarket()) {
				supportedMarket = true;
				break;
			}
		}
		if (!supportedMarket) {
			return available;
		}

		Market offer = source.findMarket(normal.getMarket());

		if (offer == null) {
			return available;
		}

		// is the level valid?
		if (normal.getLevel() >= offer.trancheCount() || slot.getLevel() < 0) {
			return available;
		}

		// A level in range still needs a matching entry in the slot table whose taken flag is
		// false.
		for (int i = 0; i < slotCount; i++) {
			if (slots[i].getPacked() == normal.getPacked()) {
				if (!taken[i]) {
					available = true;
				}
				break;
			}
		}

		return available;
	}

	@Override
	public Receipt offer(MarketCode slot, int quantity, short periodIndex) {
		return buildTrade(slot, quantity, periodIndex);
	}
}
