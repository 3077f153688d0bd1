/*
 * Keeps a per-period price curve for a bond-market security, with prices derived from calendar
 * rates by rateToPrice and seeded with one entry at construction or built from replay data.
 * quantityAt grows the curve lazily, appending a period at a time through advanceCoupon until the
 * asked period holds a price. yieldAt and quoteAt call quantityAt first, while getPrices and
 * getScaledPrices read the curve as it stands. Yield in percent is derived from price as (2080 /
 * price - 1) × 100.
 */
package com.elvato.game.stockmarket.markets;

import com.elvato.game.stockmarket.collections.IntList;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.marketdata.BondQuote;
import com.elvato.game.stockmarket.pricing.StockSeries;

/**
 * curve holds one price per period, indexed by period; index 0 is seeded at construction.
 */
public class TreasuryBill extends Security {

	// bond market data representation
	IntList curve;

	public TreasuryBill(StockSeries calendar) {
		super((short) 4, (byte) 0, calendar);

		// seed the curve with the first price
		curve = new IntList();

		if (getCalendar() == null) {
			// 2000 is the price rateToPrice gives at the 3.25 pivot.
			curve.add(2000);
		} else {
			curve.add(rateToPrice(getCalendar().getPrice((short) 0)));
		}
	}

	public TreasuryBill(BondQuote replayData, StockSeries calendar) {
		super((short) 4, (byte) 0, calendar);

		// Replay data is used only if it is on the bond market at level 0, the byte passed to
		// super; null or any other quote falls back to a fresh one-entry curve.
		if (replayData != null && replayData.getSecurity().getMarket() == MarketType.BOND_MARKET && replayData.getSecurity().getLevel() == 0) {
			// recreate a bond offer and yield curve from replay data
			curve = new IntList(replayData.getPrices());
		} else {
			// seed the curve with the first price
			curve = new IntList();

			if (getCalendar() == null) {
				curve.add(2000);
			} else {
				curve.add(rateToPrice(getCalendar().getPrice((short) 0)));
			}
		}
	}

	// linear interpolation of price against rate, pivoting at 3.25%
	private int rateToPrice(float rate) {
		// Price falls as rate rises, by 0.35 per 13 points above the pivot and 0.7 per 13 below.
		// For example, rate 16.25 gives 1965 and rate 0 gives 2018. There is no clamp, so rates
		// outside that range extrapolate.
		float l = 20.f;
		float h = 19.65f;
		
		float m = 20.7f;

		float d, p;
		float q;
		// Both branches give 20.0 at the pivot. Rate 6.5, for example, gives q = 0.25, d = 0.0875,
		// p = 19.9125, and a price of 1991.
		if (rate >= 3.25f) {
			q = (rate - 3.25f) / 13.0f;

			d = l - h;

			d = d * q;

			p = l - d;
		} else {
			q = (3.25f - rate) / 13.0f;

			d = m - l;

			d = d * q;

			p = l + d;
		}

		// Adding 0.5 before truncation rounds positive prices to the nearest integer.
		p = p * 100 + 0.5f;

		return (int) p;
	}

	private void advanceCoupon() {
		// append the price for the next period
		short period = (short) (curve.getLastIndex() + 1);

		// Holds the appended price, not a rate: 2000 without a calendar, otherwise the period's
		// calendar value converted by rateToPrice.
		int rate = 0;
		if (getCalendar() == null) {
			
			rate = 2000;
			
		} else {

			float yield = getCalendar().getPrice(period);
			rate = rateToPrice(yield);
		}

		curve.add(rate);
	}

	@Override
	public int quantityAt(short periodIndex) {
		int price = -1;

		if (curve.isValidIndex(periodIndex)) {
			price = curve.get(periodIndex);
			// Appends a period at a time until the requested period holds a price other than -1.
			while (price == -1) {
				advanceCoupon();
				price = curve.get(periodIndex);
			}
		} else {
			// A period outside the curve returns -1 and never extends it.
			return price;
		}

		return price;
	}

	@Override
	public float yieldAt(short periodIndex) {
		// -32768 marks a period outside the curve.
		float yield = -32768.f;

		if (curve.isValidIndex(periodIndex)) {
			// Yield in percent, e.g. price 2000 gives (2080 / 2000 - 1) × 100 = 4.0.
			yield = 2080 / ((float) quantityAt(periodIndex)) - 1.f;
			yield = yield * 100.f;
		}

		return yield;
	}

	@Override
	public BondQuote quoteAt(short periodIndex) {
		BondQuote offer;
		MarketCode security = new MarketCode(MarketType.BOND_MARKET, getTier());

		// quantityAt runs first, so pending periods are filled before the arrays are read.
		int price = quantityAt(periodIndex);
		float yield = yieldAt(periodIndex);

		// The quote is built from the raw prices and their yields in thousandths, not from price
		// and yield above.
		int[] scores = getPrices(periodIndex);
		short[] scaled = getScaledPrices(periodIndex);

		offer = new BondQuote(security, scores, scaled);
		return offer;
	}

	public int[] getPrices(short periodIndex) {
		return curve.toArray(periodIndex);
	}
	
	public short[] getScaledPrices(short periodIndex) {
		short[] priceSeries = null;

		// Null for an invalid index or a null getPrices result; unlike quantityAt this never
		// extends the curve.
		if (curve.isValidIndex(periodIndex)) {

			int[] tmp;
			tmp = getPrices(periodIndex);
			if (tmp != null) {				
				priceSeries = new short[tmp.length];

				for (int i = 0; i < tmp.length; i++) {
					// Same formula as yieldAt per entry, e.g. price 1600 gives 30.0, stored as
					// 30000.
					float yield = 2080 / ((float) tmp[i]) - 1.f;
					yield = yield * 100.f;

					// Stored as thousandths, e.g. 4.0 becomes 4000. This fits a short only while
					// the price stays above about 1567.
					double rounded = 1000.f * yield + 0.5;

					priceSeries[i] = (short) rounded;
				}

			}
		}

		return priceSeries;
	}
}
