/*
 * Holds up to twelve short receipts, one slot for each short-market code with levels 0 to 11, and
 * reports their cover costs through the strategy ledger. Receipts enter through accepts, either
 * directly or when the profile constructor rebuilds lots from a saved ShortPosition. They leave
 * through createTrades once their cover period has elapsed, or by instrument through
 * createTradesFor and createTradesForAmount. isFunded prices the open receipts for a period and
 * stores the sum in dailyValues. needsRebalance needs that stored sum for the same period and sets
 * the period's ledger end from it, so isFunded must run first.
 */
package com.elvato.game.stockmarket.portfolio;

import com.elvato.game.stockmarket.collections.PriceHistory;
import com.elvato.game.stockmarket.headlines.Toggles;
import com.elvato.game.stockmarket.holdings.Lot;
import com.elvato.game.stockmarket.holdings.Position;
import com.elvato.game.stockmarket.holdings.ShortPosition;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.markets.Portfolio;
import com.elvato.game.stockmarket.receipts.Receipt;
import com.elvato.game.stockmarket.receipts.ReceiptType;
import com.elvato.game.stockmarket.receipts.ShortReceipt;

public class ShortPortfolio extends Strategy {

	public ShortPortfolio() {
		super(StrategyType.SHORT);

		shortReceipts = new ShortReceipt[12];
		for (int i = 0; i < 12; i++) {
			shortReceipts[i] = null;
		}

		markets = new MarketCode[12];
		for (int i = 0; i < 12; i++) {
			markets[i] = new MarketCode(MarketType.SHORT_MARKET, (byte)i);
		}

		slotValues = new long[12];
		for (int i = 0; i < 12; i++) {
			// Long.MIN_VALUE marks a slot that has not been priced, and toState passes it on in
			// that slot's lot.
			slotValues[i] = Long.MIN_VALUE;
		}
		
		dailyValues = new long[PriceHistory.getSlotCount()];
		for (int i = 0; i < PriceHistory.getSlotCount(); i++) {
			// Long.MIN_VALUE marks a period with no stored sum, which makes needsRebalance return
			// false for that period.
			dailyValues[i] = Long.MIN_VALUE;
		}
	}
	
	public ShortPortfolio(ShortPosition profile) {
		super(StrategyType.SHORT);

		shortReceipts = new ShortReceipt[12];
		for (int i = 0; i < 12; i++) {
			shortReceipts[i] = null;
		}

		markets = new MarketCode[12];
		for (int i = 0; i < 12; i++) {
			markets[i] = new MarketCode(MarketType.SHORT_MARKET, (byte)i);
		}

		slotValues = new long[12];
		for (int i = 0; i < 12; i++) {
			slotValues[i] = Long.MIN_VALUE;
		}

		dailyValues = new long[PriceHistory.getSlotCount()];
		for (int i = 0; i < PriceHistory.getSlotCount(); i++) {
			dailyValues[i] = Long.MIN_VALUE;
		}
		
		if (profile != null) {
			// the ledger's start and end values for each period so far
			long[] values = profile.getBasePrices();
			if (values != null)
				for (int i = 0; i < values.length; i++)
					getLedger().setStart(values[i], (short)i);
			values = profile.getCurrentPrices();
			if (values != null)
				for (int i = 0; i < values.length; i++)
					getLedger().setEnd(values[i], (short)i);
			long[] marks = profile.getMarks();
			if (marks != null) {
				for (int i = 0; i < marks.length; i++) {
					// Restoring the saved per-period sums lets needsRebalance work for those
					// periods without first calling isFunded.
					dailyValues[i] = marks[i];
				}
			}
			
			for (int i = 0; i < profile.getLotCount(); i++) {
				Lot ptr = profile.getLot(i);
				if (ptr != null) {
					// The unit price is total cost divided by quantity, truncated to int, so a
					// cost of 1005 over 10 shares gives 100. A lot whose slot is already filled is
					// dropped, because the result of accepts is ignored here.
					accepts(new ShortReceipt(ptr.getPeriod(), (int)(ptr.getCost() / ptr.getQuantity()), ptr.getCoverPeriod(), ptr.getSymbol(), ptr.getQuantity()));
				}
			}
		}
	}
	
	@Override
	public long getAmount(short period)
	{
		return getAccumulatedValue(period);
	}

	@Override
	public boolean accepts(Receipt rcpt) {
		boolean bln = false;
		if (rcpt == null) {
			return bln;
		}
		if (rcpt.getType() != ReceiptType.SHORT_RECEIPT) {
			return bln;
		}
		if (rcpt.getInstrument().getMarket() != MarketType.SHORT_MARKET) {
			return bln;
		}
		ShortReceipt srtrcpt = (ShortReceipt)rcpt;
		// At most one receipt per code: a second receipt for an occupied slot is refused, not
		// merged, and the loop stops at the first matching code.
		for (int i = 0; i < 12; i++) {
			if (markets[i].getPacked() == srtrcpt.getInstrument().getPacked()) {
				if (shortReceipts[i] == null) {
					shortReceipts[i] = srtrcpt;
					bln = true;
				}
				break;
			}
		}
		return bln;
	}

	@Override
	public boolean containsSecurity(MarketCode instrument) {
		boolean bln = false;
		if (instrument == null) {
			return bln;
		}
		for (int i = 0; i < 12; i++) {
			// True only when the code has a slot and that slot is empty, so this reports room for
			// a new short rather than an existing holding.
			if (instrument.getPacked() == markets[i].getPacked()) {
				if (shortReceipts[i] == null) {
					bln = true;
				}
				break;
			}
		}
		return bln;
		
	}

	@Override
	public Receipt[] createTrades(Portfolio market, short period) {
		// Periods outside 0..Toggles.quarterCount give null; no due receipts give an empty array.
		if ((market == null) || (period < 0) || (period > Toggles.quarterCount)) {
			return null;
		}
		int count = 0;
		Receipt[] rcpts = new Receipt[12];
		for (int i = 0; i < 12; i++) {
			if (shortReceipts[i] == null) {
				continue;
			}
			// A receipt is due once the periods elapsed reach its cover period; one opened in
			// period 3 with cover period 4 is first returned in period 7.
			if ((period - shortReceipts[i].getPeriod()) >= shortReceipts[i].getCoverPeriod()) {
				rcpts[count] = shortReceipts[i];
				shortReceipts[i] = null;
				count++;
			}
		}
		// Compacts the due receipts into an array of exact length; those slots are already
		// cleared.
		Receipt[] retval = new Receipt[count];
		for (int i = 0; i < count; i++) {
			retval[i] = rcpts[i];
			rcpts[i] = null;
		}
		return retval;
	}

	@Override
	public Receipt[] createTradesFor(MarketCode instrument, int quantity) {
		if (instrument == null) {
			return null;
		}
		
		Receipt[] retval = null;
		for (int i = 0; i < 12; i++) {
			// The quantity is not used, so the whole receipt is returned and its slot cleared; the
			// result is null when the code has no open receipt.
			if (markets[i].getPacked() == instrument.getPacked()) {
				if (shortReceipts[i] == null) {
					break;
				}
				retval = new ShortReceipt[1];
				retval[0] = shortReceipts[i];
				shortReceipts[i] = null;
				break;
			}
		}
		return retval;
	}

	@Override
	public Receipt[] createTradesForAmount(MarketCode instrument, int quantity,
											long forRcpt) {
		if (instrument == null) {
			return null;
		}
		
		Receipt[] retval = null;
		for (int i = 0; i < 12; i++) {
			if (markets[i].getPacked() == instrument.getPacked()) {
				if (shortReceipts[i] == null) {
					break;
				}
				// The receipt is released only when its start period equals forRcpt; otherwise the
				// slot is kept and null is returned.
				if (shortReceipts[i].getStartPeriod() != forRcpt) {
					break;
				}
				retval = new ShortReceipt[1];
				retval[0] = shortReceipts[i];
				shortReceipts[i] = null;
				break;
			}
		}
		return retval;
	}

	@Override
	public Position getProfile(short period) {
		return toState(period);
	}

	@Override
	public boolean isFunded(Portfolio market, short period) {
		boolean bln = false;
		if (market == null) {
			return bln;
		}
		// The period must index dailyValues, whose length is PriceHistory's slot count, not
		// Toggles.quarterCount.
		if ((period < 0) || (period >= dailyValues.length)) {
			return bln;
		}
		long sum = 0;
		for (int i = 0; i < 12; i++) {
			if (shortReceipts[i] == null) {
				slotValues[i] = Long.MIN_VALUE;
				continue;
			}
			long amt = shortReceipts[i].getCoverCost(market, period);
			slotValues[i] = amt;
			sum += amt;
		}
		
		// The stored sum is the base that needsRebalance later subtracts from.
		dailyValues[(int)period] = sum;
		
		//set start values
		getLedger().setStart(0, period);
		
		return true;
	}

	public long getAccumulatedValue(short period) {
		return getLedger().getEnd(period);
	}

	@Override
	public long getCost(Portfolio market, short period) {
		return 0;
	}

	@Override
	public boolean needsRebalance(Portfolio market, short period) {
		if (market == null) {
			return false;
		}
		if ((period < 0) || (period >= dailyValues.length)) {
			return false;
		}
		long sum = 0;
		long lst = dailyValues[(int)period];
		if (lst == Long.MIN_VALUE) {
			return false;
		}
		for (int i = 0; i < 12; i++) {
			if (shortReceipts[i] == null) {
				slotValues[i] = Long.MIN_VALUE;
				continue;
			}
			// Prices each receipt at the next period. The ledger end is the stored sum minus that
			// cost, so 5000 now and 5600 next gives -600.
			long amt = shortReceipts[i].getCoverCost(market, (short)(period + 1));
			slotValues[i] = amt;
			sum += amt;
		}
	
		return getLedger().setEnd((lst - sum), period);
	}

	/**
 	 * Get number of open positions.
 	 * @return open positions total
 	 */
	public int countOpen() {
		int cnt = 0;
		for (int i = 0; i < 12; i++) {
			if (shortReceipts[i] != null) {
				cnt++;
			}
		}
		return cnt;
	}
	
	/**
	 * Get a ShortPosition state snapshot
	 * @return state with the period's values
	 */
	public ShortPosition toState(short period) {
		if ((period < 0) || (period > Toggles.quarterCount)) {
			return null;
		}
		int openCount = countOpen();
		// Lots follow slot order, and each lot's value comes from slotValues as left by the latest
		// isFunded or needsRebalance call.
		Lot[] lots = new Lot[openCount];
		
		int idx = 0;
		for (int i = 0; i < 12; i++) {
			if (shortReceipts[i] != null) {
				lots[idx] = new Lot(shortReceipts[i].getInstrument(), shortReceipts[i].getPeriod(),
						shortReceipts[i].getQuantity(), shortReceipts[i].getTotalCost(),
						slotValues[i], shortReceipts[i].getCoverPeriod());
				idx++;
			}
		}
		
		return new ShortPosition(getLedger().getStarts(period), getLedger().getEnds(period),
					period, lots, (byte)openCount, dailyValues);
	}

	/**
	 * Last cover cost computed for each slot, or Long.MIN_VALUE for an empty or unpriced slot.
	 */
	private long[] slotValues;

	//one receipt slot per market code
	private ShortReceipt[] shortReceipts;
	private MarketCode[] markets; //one code per slot
	
	private long[] dailyValues;//summed receipt value per period
}
