/*
 * Prices four mid-cap stocks, each driven by its own StructuredPriceGenerator on the shared
 * calendar, and turns those prices into payouts, purchase receipts and per-period snapshots. A
 * slot's MarketCode level, 0 to 3, indexes straight into the stocks array. The replay constructor
 * builds the four generators with recorded volumes, flags and levels when matching replay data is
 * given, and falls back to generated series otherwise. payout, createOffer and snapshot all read
 * the price for a period through findIndex on the slot's generator.
 */
package com.elvato.game.stockmarket.markets;

import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.marketdata.EquityMarket;
import com.elvato.game.stockmarket.pricing.Factors;
import com.elvato.game.stockmarket.pricing.StockSeries;
import com.elvato.game.stockmarket.pricing.StructuredPriceGenerator;
import com.elvato.game.stockmarket.receipts.PurchaseReceipt;
import com.elvato.game.stockmarket.receipts.Receipt;

public class MidCapMarket extends FixedSlotMarket {
	/**
	 * Starting prices for the four stocks in slot order; only the calendar-only constructor reads
	 * them.
	 */
	public static final int[] basePrices = new int[] { 1350, 2125, 3200, 4375 };

	/**
	 * One generator per slot; the length 4 must agree with the tranche count passed to the
	 * superclass.
	 */
	StructuredPriceGenerator[] stocks = new StructuredPriceGenerator[4];

	public MidCapMarket(StockSeries calendar) {
		super(MarketType.MID_CAP_STOCK_MARKET, 4, calendar);

		stocks[0] = new StructuredPriceGenerator(10.f, 16.666666f, calendar, basePrices[0], new Factors(0.1f, 0.125f, 1 / 6.f));
		stocks[1] = new StructuredPriceGenerator(10.f, 16.666666f, calendar, basePrices[1], new Factors(1 / 9.f, 1 / 9.f, 1 / 6.f));
		stocks[2] = new StructuredPriceGenerator(10.f, 16.666666f, calendar, basePrices[2], new Factors(0.125f, 0.1f, 1 / 7.f));
		stocks[3] = new StructuredPriceGenerator(10.f, 16.666666f, calendar, basePrices[3], new Factors(1 / 7.f, 1 / 12.f, 0.125f));
	}

	public MidCapMarket(EquityMarket replayData, StockSeries calendar) {
		super(MarketType.MID_CAP_STOCK_MARKET, 4, calendar);

		// Replay values are used only when the data belongs to this market type; an instrument
		// missing from it falls back to a generated series with the same parameters, so each of
		// the four slots is filled on every path.
		if (replayData != null && replayData.getMarketType() == MarketType.MID_CAP_STOCK_MARKET) {
			com.elvato.game.stockmarket.marketdata.StockSeries sla = replayData.instrumentAt(0);
			if (sla != null) {
				stocks[0] = new StructuredPriceGenerator(20.f, 16.666666f, calendar, 1000, new Factors(1 / 36f, 1 / 8.f, 1 / 6.f), sla.getVolumes(), sla.getFlags(),
						sla.getLevels());
			} else {
				stocks[0] = new StructuredPriceGenerator(20.f, 16.666666f, calendar, 1000, new Factors(1 / 36f, 1 / 8.f, 1 / 6.f));
			}
			sla = replayData.instrumentAt(1);
			if (sla != null) {
				stocks[1] = new StructuredPriceGenerator(20.f, 16.666666f, calendar, 1800, new Factors(1 / 34f, 1 / 8.f, 1 / 5.f), sla.getVolumes(), sla.getFlags(),
						sla.getLevels());
			} else {
				stocks[1] = new StructuredPriceGenerator(20.f, 16.666666f, calendar, 1800, new Factors(1 / 34f, 1 / 8.f, 1 / 5.f));
			}
			sla = replayData.instrumentAt(2);
			if (sla != null) {
				stocks[2] = new StructuredPriceGenerator(20.f, 16.666666f, calendar, 2750, new Factors(1 / 30f, 1 / 8.f, 1 / 5.f), sla.getVolumes(), sla.getFlags(),
						sla.getLevels());
			} else {
				stocks[2] = new StructuredPriceGenerator(20.f, 16.666666f, calendar, 2750, new Factors(1 / 30f, 1 / 8.f, 1 / 5.f));
			}
			sla = replayData.instrumentAt(3);
			if (sla != null) {
				stocks[3] = new StructuredPriceGenerator(20.f, 16.666666f, calendar, 3800, new Factors(1 / 28f, 1 / 8.f, 1 / 5.f), sla.getVolumes(), sla.getFlags(),
						sla.getLevels());
			} else {
				stocks[3] = new StructuredPriceGenerator(20.f, 16.666666f, calendar, 3800, new Factors(1 / 28f, 1 / 8.f, 1 / 5.f));
			}
		} else {
			// Without usable replay data the generators take the same parameters as the replay
			// branch, just without recorded history.
			stocks[0] = new StructuredPriceGenerator(20.f, 16.666666f, calendar, 1000, new Factors(1 / 36f, 1 / 8.f, 1 / 6.f));
			stocks[1] = new StructuredPriceGenerator(20.f, 16.666666f, calendar, 1800, new Factors(1 / 34f, 1 / 8.f, 1 / 5.f));
			stocks[2] = new StructuredPriceGenerator(20.f, 16.666666f, calendar, 2750, new Factors(1 / 30f, 1 / 8.f, 1 / 5.f));
			stocks[3] = new StructuredPriceGenerator(20.f, 16.666666f, calendar, 3800, new Factors(1 / 28f, 1 / 8.f, 1 / 5.f));
		}
	}

	/**
	 * A slot is valid only for this market type and levels 0 to 3, the bounds of the stocks array.
	 */
	private boolean isValidSlot(MarketCode slot) {
		return (slot != null && slot.getMarket() == MarketType.MID_CAP_STOCK_MARKET && (slot.getLevel() >= 0 && slot.getLevel() <= 3));
	}

	public int getPrice(MarketCode slot, short periodIndex) {
		// An invalid slot gets Byte.MIN_VALUE (-128) instead of indexing outside the array;
		// otherwise the generator's value for the period is returned.
		return (isValidSlot(slot) ? stocks[slot.getLevel()].findIndex(periodIndex) : Byte.MIN_VALUE);
	}

	@Override
	public long payout(MarketCode slot, int quantity, short periodIndex) {
		// Long.MIN_VALUE marks a rejected request: null or invalid slot, negative quantity or
		// period, or a generator value of -1.
		long tally = Long.MIN_VALUE;

		if (slot != null && quantity >= 0 && periodIndex >= 0 && isValidSlot(slot)) {
			int price = getPrice(slot, periodIndex);

			if (price != -1) {
				// Widening before multiplying keeps large orders from overflowing int: 2,000,000
				// units at 2125 is 4,250,000,000, above Integer.MAX_VALUE, while 3 units at 1350
				// simply give 4050.
				tally = (long) quantity * price;
			}
		}

		return tally;
	}

	@Override
	public com.elvato.game.stockmarket.marketdata.Market snapshot(short periodIndex) {
		com.elvato.game.stockmarket.marketdata.StockSeries[] series = new com.elvato.game.stockmarket.marketdata.StockSeries[4];

		// Each slot becomes a marketdata StockSeries built from its generator's volumes, prices,
		// counts and flags for the period, and the four are wrapped in one EquityMarket.
		for (int i = 0; i < 4; i++) {
			stocks[i].findIndex(periodIndex);
			MarketCode slot = new MarketCode(MarketType.MID_CAP_STOCK_MARKET, (byte) i);
			byte[] volumes = stocks[i].getBytes(periodIndex);
			short[] prices = stocks[i].getPrices(periodIndex);
			int[] levels = stocks[i].getCounts(periodIndex);
			byte[] flags = stocks[i].generate(periodIndex);
			series[i] = new com.elvato.game.stockmarket.marketdata.StockSeries(slot, levels, prices, volumes, flags);
		}

		return new EquityMarket(MarketType.MID_CAP_STOCK_MARKET, 4, series);
	}

	public PurchaseReceipt createOffer(MarketCode slot, int quantity, short periodIndex) {
		PurchaseReceipt offer = null;

		// Requires a non-null slot, a positive quantity, a non-negative period and a level from 0
		// to 3; a generator value of -1 means no price, so null is returned.
		if (slot != null && quantity > 0 && periodIndex >= 0 && slot.getLevel() >= 0 && slot.getLevel() < 4) {
			int price = stocks[slot.getLevel()].findIndex(periodIndex);

			if (price != -1) {
				offer = new PurchaseReceipt(periodIndex, price, slot, quantity);
			}
		}

		return offer;
	}

	@Override
	public Receipt offer(MarketCode code, int quantity, short periodIndex) {
		return createOffer(code, quantity, periodIndex);
	}
}
