package com.elvato.game.stockmarket.portfolio;

import com.elvato.game.stockmarket.headlines.PlayerTitles;
import com.elvato.game.stockmarket.headlines.Toggles;
import com.elvato.game.stockmarket.collections.PriceHistory;
import com.elvato.game.stockmarket.markets.Portfolio;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.account.Account;
import com.elvato.game.stockmarket.receipts.MarginReceipt;
import com.elvato.game.stockmarket.receipts.Receipt;
import com.elvato.game.stockmarket.receipts.ReceiptType;
import com.elvato.game.stockmarket.holdings.MarginPosition;
import com.elvato.game.stockmarket.holdings.Position;
import com.elvato.game.stockmarket.holdings.Trade;
import com.elvato.game.stockmarket.storage.receipts.ReceiptGroup;

/**
 * Margin strategy holding receipts in twelve lists, one per margin market code 0 to 11. It keeps
 * per-day start and end values in the ledger, plus per-day closing margin totals and cost bases.
 */
public class MarginAccount extends Strategy {

	/** starting cash level of the account */
	private long startingCash = 25_000L; 
	/**
	 * Index i holds the list for margin market code i. Every lookup finds its list by comparing
	 * packed codes against these entries.
	 */
	private SortedReceiptList[] marginReceipts;
	// margin market balance values & margin values stay Long.MIN_VALUE until we record one
	private long[] receiptValues, receiptBalances, closingBalances, closingMargins;
	
	/**
	 * Margin account restored from a saved position.
	 * @param mpos an existing MarginPosition, or null
	 */
	public MarginAccount(MarginPosition mpos) {
		super(StrategyType.MARGIN);
		
		// Both constructors build the same twelve lists and sentinel arrays, so a change to one
		// must be repeated in the other.
		marginReceipts = new SortedReceiptList[12];
		for (int i = 0; i < marginReceipts.length; i++) {
			marginReceipts[i] = new SortedReceiptList(ReceiptType.MARGIN_RECEIPT, 
					new MarketCode(MarketType.MARGIN_MARKET, (byte) i));
		}
		
		// receiptValues and receiptBalances are kept per margin market, while closingBalances and
		// closingMargins are kept per day and sized by PriceHistory.getSlotCount().
		receiptValues = new long[12];
		for (int i = 0; i < receiptValues.length; i++) receiptValues[i] = Long.MIN_VALUE;
		receiptBalances = new long[12];
		for (int i = 0; i < receiptBalances.length; i++) receiptBalances[i] = Long.MIN_VALUE;
		closingBalances = new long[PriceHistory.getSlotCount()];
		for (int i = 0; i < PriceHistory.getSlotCount(); i++) closingBalances[i] = Long.MIN_VALUE;
		closingMargins = new long[PriceHistory.getSlotCount()];
		for (int i = 0; i < PriceHistory.getSlotCount(); i++) closingMargins[i] = Long.MIN_VALUE;

		// With no saved position, startingCash keeps its 25,000 default.
		if (mpos != null) {
			startingCash = mpos.getCash();
			
			// set start/end/short/margin balance values for each day so far
			PriceHistory ledger = getLedger();
			// Saved per-day arrays are written from day 0 up, and a null array leaves its days
			// unset. A short or long closing array longer than getSlotCount() throws
			// ArrayIndexOutOfBoundsException.
			long[] values = mpos.getBasePrices();
			if (values != null)
				for (int i = 0; i < values.length; i++) 
					ledger.setStart(values[i], (short)i);
			values = mpos.getCurrentPrices();
			if (values != null)
				for (int i = 0; i < values.length; i++) 
					ledger.setEnd(values[i], (short)i);
			values = mpos.getShortValues();
			if (values != null)
				for (int i = 0; i < values.length; i++) 
					closingBalances[i] = values[i];
			values = mpos.getMarginValues();
			if (values != null)
				for (int i = 0; i < values.length; i++) 
					closingMargins[i] = values[i];

			// pick apart all trades and their receipts that we find
			for (int i = 0; i < mpos.getTradeCount(); i++) {
				Trade trade = mpos.getTrade(i);
				// A null trade ends the restore, so trades after it are never read.
				if (trade == null) break;
				
				ReceiptGroup tradegroup = trade.getDetail();
				// A trade without detail also ends the restore for every later trade, not just
				// this one.
				if (tradegroup == null) break;

				// pick apart every receipt within a given trade
				com.elvato.game.stockmarket.storage.receipts.MarginReceipt mreceipt;
				for (int r = 0; r < tradegroup.getCount(); r++) {
					// Every saved receipt must be a MarginReceiptRecord or the cast throws
					// ClassCastException. A null entry stops reading this trade's receipts.
					mreceipt = (com.elvato.game.stockmarket.storage.receipts.MarginReceipt)tradegroup.getReceipt(r);
					if (mreceipt == null) break;
					
					// rebuild a live MarginReceipt from the saved one
					MarginReceipt margin = new MarginReceipt(mreceipt.getCode(), mreceipt.getQuantity(), 
							tradegroup.getSymbol(), mreceipt.getPrice(), mreceipt.getInterest());
					// The rebuilt receipt is filed by its code, and the false result for a code
					// matching no list is ignored here.
					this.accepts(margin);
				}
			}
			
		}
	}

	/**
	 * New account with no securities held; the starting cash comes from the account's tier.
	 * @param account
	 */
	public MarginAccount(Account account) {
		super(StrategyType.MARGIN);
		
		// The account's tier indexes the capital table directly, so it must be a valid index of
		// PlayerTitles.marginCredit.
		startingCash = PlayerTitles.marginCredit[account.getTier()];
		
		marginReceipts = new SortedReceiptList[12];
		for (int i = 0; i < marginReceipts.length; i++) {
			marginReceipts[i] = new SortedReceiptList(ReceiptType.MARGIN_RECEIPT, 
					new MarketCode(MarketType.MARGIN_MARKET, (byte) i));
		}

		receiptValues = new long[12];
		for (int i = 0; i < receiptValues.length; i++) receiptValues[i] = Long.MIN_VALUE;
		receiptBalances = new long[12];
		for (int i = 0; i < receiptBalances.length; i++) receiptBalances[i] = Long.MIN_VALUE;
		closingBalances = new long[PriceHistory.getSlotCount()];
		for (int i = 0; i < PriceHistory.getSlotCount(); i++) closingBalances[i] = Long.MIN_VALUE;
		closingMargins = new long[PriceHistory.getSlotCount()];
		for (int i = 0; i < PriceHistory.getSlotCount(); i++) closingMargins[i] = Long.MIN_VALUE;
	}

	/**
	 * Gives the recorded start-of-day value on the given day.
	 * 
	 * @param day
	 * @return the start value, or Long.MIN_VALUE if the day is out of range or not yet recorded.
	 */
	@Override
	public long getAmount(short day) {
		long value = Long.MIN_VALUE;
		
		if (day < 0 || day >= PriceHistory.getSlotCount()) return value;

		// no value unless both the start and the closing balance were recorded for the day
		PriceHistory ledger = getLedger();
		value = ledger.getStart(day);
		if (value == Long.MIN_VALUE || closingBalances[day] == Long.MIN_VALUE) value = Long.MIN_VALUE; 
		return value;
	}

	/**
	 * Add the receipt to the margin market list it belongs to.
	 * @param receipt MarginReceipt to hold in our margin account(s).
	 */
	@Override
	public boolean accepts(Receipt receipt) {
		boolean success = false;

		// Only margin receipts are filed. Any other type, or a code matching none of the twelve
		// lists, returns false.
		if ((receipt != null) && (receipt.getType() == ReceiptType.MARGIN_RECEIPT)) {
			// determine which market receipts array the receipt goes in
			for (int i = 0; i < 12; i++)
				if (marginReceipts[i].getMarket().getPacked() == receipt.getInstrument().getPacked())
					return marginReceipts[i].add(receipt);
		}
		return success;
	}

	@Override
	public boolean containsSecurity(MarketCode code) {
		boolean success = false;

		if (code != null) {
			// A non-margin code is converted with toMargin before matching. The method returns
			// true whenever the code maps to one of the twelve lists, even if that list is empty.
			if (code.getMarket() != MarketType.MARGIN_MARKET) code = code.toMargin();
			
			// true if any margin market list matches the code
			for (int i = 0; i < 12; i++)
				if (marginReceipts[i].getMarket().getPacked() == code.getPacked())
					return true;
		}
		return success;		
	}

	/**
	 * Inherited from Strategy; the margin account creates no trades here.
	 * @param portfolio - the market's Portfolio
	 * @param day - since start of simulation, when to make offer
	 * @return null.
	 */
	@Override
	public Receipt[] createTrades(Portfolio portfolio, short day) {
		return null; // not implemented
	}

	/**
	 * Take the given quantity out of the receipts held for the code's margin market - inherited from Strategy.
	 * @param code - Market's symbol
	 * @param quantity - How many
	 * @return the removed receipts, or null.
	 */
	@Override
	public Receipt[] createTradesFor(MarketCode code, int quantity) {
		Receipt[] receipts = null;

		// Returns null for a null code, a quantity of zero or less, or a code that matches no
		// list.
		if (code != null &&  quantity > 0) {
			// determine which market receipts gives quantity held for
			if (code.getMarket() != MarketType.MARGIN_MARKET) code = code.toMargin();
			for (int i = 0; i < 12; i++)
				if (marginReceipts[i].getMarket().getPacked() == code.getPacked())
					return marginReceipts[i].removeQuantity(quantity);
		}
		return receipts;
		}

	@Override
	public Receipt[] createTradesForAmount(MarketCode code, int quantity, long amount) {
		Receipt[] receipts = null;

		// Matching is the same as in createTradesFor, but removal goes through removeById with the
		// amount.
		if (code != null &&  quantity > 0) {
			// determine which market receipts gives quantity held for
			if (code.getMarket() != MarketType.MARGIN_MARKET) code = code.toMargin();
			for (int i = 0; i < 12; i++)
				if (marginReceipts[i].getMarket().getPacked() == code.getPacked())
					return marginReceipts[i].removeById(quantity, amount);
		}
		return receipts;
	}

	@Override
	public Position getProfile(short day) {

		return buildSnapshot(day);
	}

	/**
	 * Record the value of the margin account less its margin balance at the start of the given day.
	 * 
	 * @param portfolio Entry for every market we play
	 * @param day
	 * @return false if portfolio is null or day negative, otherwise true.
	 */
	@Override
	public boolean isFunded(Portfolio portfolio, short day) {
		boolean success = false;
		
		if (portfolio == null || day < 0) return success;
		
		long value = 0;
		long balance = 0;
		long liability = 0;

		for (int i = 0; i < marginReceipts.length; i++) {	
			// receiptValues is overwritten on every call, so snapshots carry values from whichever
			// of isFunded or needsRebalance ran last.
			receiptValues[i] = marginReceipts[i].totalValue(portfolio, day);
			receiptBalances[i] = marginReceipts[i].getMarginTotal();
			value += receiptValues[i];
			balance += receiptBalances[i];

			liability += marginReceipts[i].getCostBasis();
		}
		// The start value is equity, meaning market value less margin balance: value 30,000 with
		// balance 12,000 starts the day at 18,000. Closing totals are stored only if the ledger
		// accepts that start value.
		if (getLedger().setStart(value - balance, day)) {
			closingBalances[day] = balance;
			closingMargins[day] = liability;
		}

		success = true;

		return success;
	}

	public MarginPosition buildSnapshot(short day) {
		MarginPosition position = null;
		Trade[] trades = null;
		
		// Returns null for a negative day or for a day above Toggles.quarterCount.
		if (day < 0 || day > Toggles.quarterCount) return position;

		int count = 0;
		// Counts the non-empty lists. There are at most 12, so the byte casts below cannot
		// overflow.
		for (int i = 0; i < 12; i++) count = marginReceipts[i].getSize() > 0 ? count + 1: count;
		// With nothing held, the position is built with a null trade array and a count of 0.
		if (count == 0)
			return new MarginPosition(getLedger().getStarts(day), getLedger().getEnds(day),
					day, startingCash, trades, (byte)count, closingBalances, closingMargins);
		
		// one trade per non-empty margin market list counted above
		trades = new Trade[count];
		int index = 0;

		for (int i = 0; i < 12; i++) {
			if (marginReceipts[i].getSize() > 0) {				
				MarketCode code =  marginReceipts[i].getMarket();
				int quantity = marginReceipts[i].getQuantity();
				long cost = marginReceipts[i].getMarginTotal();
				// This value comes from the last isFunded or needsRebalance call, not from fresh
				// pricing.
				long save = receiptValues[i];
				long profit = marginReceipts[i].getMarginAccrued();
				trades[index++] = new Trade(code, quantity, save, cost, profit, marginReceipts[i].toSummary());
			}
		}

		position = new MarginPosition(getLedger().getStarts(day), getLedger().getEnds(day), day, startingCash,
				trades, (byte) trades.length, closingBalances, closingMargins);
		return position;
	}

	/**
	 * Record the value of the margin account less its margin balance as the end of the given day,
	 * valued at the following day.
	 * 
	 * @param portfolio Entry for every market we play
	 * @param day
	 * @return false if portfolio is null or day negative, otherwise true.
	 */
	@Override
	public boolean needsRebalance(Portfolio portfolio, short day) {
		boolean success = false;
		
		if (portfolio == null || day < 0) return success;
		
		long value = 0;
		long balance = 0;
		
		for (int i = 0; i < marginReceipts.length; i++) {
			// Values are priced at day + 1, so a day's end reflects the following day's prices.
			receiptValues[i] = marginReceipts[i].totalValue(portfolio, (short)(day + 1));
			receiptBalances[i] = marginReceipts[i].getMarginTotal();
			value += receiptValues[i];
			balance += receiptBalances[i];
		}
		// Unlike isFunded, this leaves the closing balance and margin arrays untouched and ignores
		// setEnd's result.
		getLedger().setEnd(value - balance, day);

		success  = true;

		return success;
	}

	/**
	 * Sums the margin totals of all lists, not the priced values held in receiptValues.
	 */
	public long totalReceiptValue() {
		long value = 0; 
		
    	for (int index = 0; index < marginReceipts.length; index++) {
    		value += marginReceipts[index].getMarginTotal();
    	}
    	
    	return value;
	}

	@Override
	public long getCost(Portfolio markets, short day) {

		return 0;
	}

	public long getStartingCash() {
		return startingCash;
	}

}
