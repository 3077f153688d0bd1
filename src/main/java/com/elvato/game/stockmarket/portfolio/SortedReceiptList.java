package com.elvato.game.stockmarket.portfolio;

import com.elvato.game.stockmarket.storage.receipts.ReceiptGroup;
import com.elvato.game.stockmarket.headlines.QuarterOffsets;
import com.elvato.game.stockmarket.headlines.Toggles;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.markets.Portfolio;
import com.elvato.game.stockmarket.receipts.MarginReceipt;
import com.elvato.game.stockmarket.receipts.PurchaseReceipt;
import com.elvato.game.stockmarket.receipts.Receipt;
import com.elvato.game.stockmarket.receipts.ReceiptType;
import com.elvato.game.stockmarket.receipts.ShortReceipt;

/**
 * Removes and returns oldest receipts first.
*/
public class SortedReceiptList {
	
	/**
	 * Instantiate with receipt type and market code
	 * @param kind RECEIPT
	 * @param market CODE
	 */
	public SortedReceiptList(ReceiptType kind, MarketCode market) {
		type = kind;
		this.market = market;
		
		// A null kind falls back to purchase receipts and a null market to a code built from 0.
		if (type == null) {
			type = ReceiptType.PURCHASE_RECEIPT;
		}
		
		if (this.market == null) {
			
			this.market = new MarketCode((short)0);
		}
		
		head = null;
		tail = null;
		size = 0;
	}
	
	/**
	 * Get total list value based on market price
	 * @param market current MARKET
	 * @param period current PERIOD
	 * @return CENTS
	 */
	public long totalValue(Portfolio market, short period) {
		// Long.MIN_VALUE flags bad input so it can't be mistaken for an empty list's 0.
		long retval = Long.MIN_VALUE;
		if ((market == null) || (period < 0) || (period > Toggles.quarterCount)) {
			return retval;
		}
		retval = 0;
		ReceiptNode ptr = tail;
		while (ptr != null) {
			retval += ptr.receipt.valueAt(market, period);
			ptr = ptr.next; //tail first
		}
		return retval;
	}
	
	/**
	 * Get list's market code
	 * @return list id
	 */
	public MarketCode getMarket() {
		return market;
	}
	
	/**
	 * Add a receipt
	 * @param rcpt RECEIPT
	 * @return false if rcpt does not match list type
	 */
	public boolean add(Receipt rcpt) {
		boolean retval = false;
		if (rcpt == null) {
			return retval;
		}
		if (rcpt.getType() != type) {
			return retval;
		}
		// Every receipt in the list shares the list's type and market code.
		if (rcpt.getInstrument().getPacked() != market.getPacked()) {
			return retval;
		}
		
		if (size == 0) {
			head = new ReceiptNode(this);
			head.next = null;
			head.previous = null;
			head.receipt = rcpt;
			tail = head;
			size = 1;
			retval = true;
		} else {
			//oldest in tail, newest in head;
			// oldest gets removed first

			ReceiptNode ptr = head;
			// Walks from the newest toward older nodes until start period is not greater; e.g.
			// with 3, 5, 8 adding 6 stops at 5 and lands between 5 and 8.
			while ((ptr != null) && (ptr.receipt.getStartPeriod() > rcpt.getStartPeriod())) {
				ptr = ptr.previous;
			}
			// Older than every receipt, so it becomes the new tail.
			if (ptr == null) {
				ReceiptNode newTail = new ReceiptNode(this);
				newTail.next = tail;
				newTail.previous = null;
				newTail.receipt = rcpt;
				tail.previous = newTail;
				tail = newTail;
				size++;
				retval = true;
			} else {
				//same period receipts may get merged
				if (rcpt.getStartPeriod() == ptr.receipt.getStartPeriod()) {
					if (ptr.receipt.absorb(rcpt)) {
						return true;
					} else {
						//search the receipts of the same period
						ReceiptNode search = ptr;
						// Only the run of equal start periods is tried, moving toward older nodes.
						while ((search != null) && (search.receipt.getStartPeriod() == rcpt.getStartPeriod())) {
							if (search.receipt.absorb(rcpt)) {
								return true;
							}
							search = search.previous;
						}
					}
				}
				// Inserted just newer than ptr, so equal periods keep arrival order with the
				// latest nearest the head.
				ReceiptNode nw = new ReceiptNode(this);
				nw.next = ptr.next;
				nw.previous = ptr;
				nw.receipt = rcpt;
				ptr.next = nw;
				if (nw.next == null) {
					head = nw;
				} else {
					nw.next.previous = nw;
				}
				size++;
				retval = true;
			}
		}
		return retval;
	}
	
	/**
	 * Remove specified quantity of shares, starting with the older receipts
	 * @param amount NUMBER OF SHARES
	 * @return array of removed receipts (matching list type)
	 */
	public Receipt[] removeQuantity(int amount) {
		// Null for a non-positive amount, an empty list, or when nothing could be taken.
		if ((amount <= 0) || (tail == null)) {
			return null;
		}
		
		//collect dequeued receipts here
		Receipt[] copy = new Receipt[size];

		//start at the oldest receipt
		ReceiptNode ptr = tail;
		ReceiptNode last = null;

		int matchQty = size;
		int matchCount = 0;
		for (int i = 0; i < matchQty; i++) {
			if (ptr == null) {
				break;
			}
			// A receipt larger than what is left is split; the split-off part is returned and the
			// node stays. E.g. 30 and 50 with amount 60 returns 30 whole plus 30 split from the
			// 50.
			if (ptr.receipt.getQuantity() > amount) {
				Receipt spl = ptr.receipt.split(amount);
				if (spl == null) {
					System.out.println("Split() returned a null receipt during SortedReceiptList.Remove().");
				} else {
					copy[matchCount] = spl;
					matchCount++;
				}
				break;
			}
			
			copy[matchCount] = ptr.receipt;
			matchCount++;
			amount -= ptr.receipt.getQuantity();
			last = ptr;
			ptr = ptr.next;
			if (ptr != null) {
				// The new tail has no older node.
				ptr.previous = null;
			}
			tail = ptr;
			size--;
			
			//remove for real
			last.next = null;
			last.previous = null;
			last.receipt = null;
			
			if (amount == 0) {
				break;
			}
		}
		
		if (matchCount == 0) {
			return null;
		}
		
		// ptr is null only when every node was consumed.
		if (ptr == null) {
			//list is now empty
			head = null;
			tail = null;
			size = 0;
		}	
			
		//trim out nulls
		Receipt[] receipts = new Receipt[matchCount];
		for (int i = 0; i < matchCount; i++) {
			receipts[i] = copy[i];
		}
		
		//clear the working copy
		for (int i = 0; i < matchQty; i++) {
			copy[i] = null;
		}
		
		return receipts;
	}
	
	/**
 	 * Remove the oldest shares whose receipt date matches, up to the quantity
 	 * @param amount MAXIMUM SHARES
 	 * @param dateMatch PCK_DAY
 	 * @return ARRAY RECEIPTS
 	 */
	public Receipt[] removeById(int amount, long dateMatch) {
		if ((amount <= 0) || (tail == null)) {
			return null;
		}
		
		//advance through list to the oldest instance of this share date
		ReceiptNode ptr = tail;
		// Finds the oldest receipt with the matching start period.
		while ((ptr != null) && (ptr.receipt.getStartPeriod() != dateMatch)) {
			ptr = ptr.next;
		}
		
		if (ptr == null) {
			//no matching receipts
			return null;
		}
		
		//count this receipt and every newer receipt with same date
		int matchId = 1;
		// Same-date receipts are adjacent, so counting stops at the first different date.
		ReceiptNode scan = ptr.next;
		while ((scan != null) && (scan.receipt.getStartPeriod() == dateMatch)) {
			matchId++;
			scan = scan.next;
		}
		
		//collect matching receipts here, oldest first
		Receipt[] copy = new Receipt[matchId];
		ReceiptNode last = null;
		int matchCount = 0;
		for (int i = 0; i < matchId; i++) {
			if (ptr == null) {
				break;
			}
			if (ptr.receipt.getQuantity() > amount) {
				Receipt spl = ptr.receipt.split(amount);
				if (spl == null) {
					System.out.println("Split() returned a null receipt during SortedReceiptList.Remove().");
				} else {
					copy[matchCount] = spl;
					matchCount++;
				}
				break;
			}
			
			copy[matchCount] = ptr.receipt;
			matchCount++;
			amount -= ptr.receipt.getQuantity();
			last = ptr;
			ptr = ptr.next;
			if (ptr != null) {
				// Unlinks from the middle, so both neighbours and possibly head or tail must be
				// patched.
				ptr.previous = last.previous;
			} else {
				head = last.previous;
			}
			
			if (last.previous != null) {
				last.previous.next = ptr;
			} else {
				tail = ptr;
			}
			size--;
			
			//remove for real
			last.next = null;
			last.previous = null;
			last.receipt = null;
			
			if (amount == 0) {
				break;
			}
		}
		
		if (matchCount == matchId) {
			return copy; //fully allocated
		}
		
		//trim nulls
		Receipt[] receipts = new Receipt[matchCount];
		for (int i = 0; i < matchCount; i++) {
			receipts[i] = copy[i];
		}
		
		//clear the working copy
		for (int i = 0; i < matchId; i++) {
			copy[i] = null;
		}
		
		return receipts;
	}
	
	/**
 	 * For bond receipts, remove all receipts held to maturity
 	 * @param period CURRENT
 	 * @return array of matured receipts
 	 */
	public Receipt[] removeExpired(short period) {
		if ((period < 0) || (period > Toggles.quarterCount)) {
			return null;
		}
		
		if (size == 0) {
			return null;
		}
		
		Receipt[] retval = null;
		// Only bond lists mature; any other market returns null.
		if (market.getMarket() == MarketType.BOND_MARKET) {
			short days = QuarterOffsets.offsetFor(market.getLevel());
			if (days < 0) {
				//no maturity offset
				return null;
			}
			
			Receipt[] copy = new Receipt[size];
			int matchCount = 0;
			ReceiptNode ptr = tail;
			ReceiptNode last = null;
			boolean end = false;
			while (!end && (ptr != null)) {
				// Bond lists must hold PurchaseReceipt instances; the cast throws otherwise.
				PurchaseReceipt rcpt = (PurchaseReceipt)ptr.receipt;
				// Matured once age reaches the offset, e.g. offset 90, bought at 10, matures at
				// 100. The walk stops at the first unmatured receipt because newer ones are
				// younger.
				if ((period - rcpt.getPeriod()) >= days) {
					copy[matchCount] = rcpt;
					matchCount++;
					
					last = ptr;
					ptr = last.next;
					
					if (last.previous == null) {
						tail = ptr;
					} else {
						last.previous.next = last.next; //prev advanced
					}
					
					if (last.next == null) {
						head = last.previous;
					} else {
						last.next.previous = last.previous; //this is newer
					}
					size--;
					
					last.receipt = null;
					last.next = null;
					last.previous = null;
					
				} else {
					end = true;
				}
			}
			
			if (matchCount == 0) {
				return null;
			}
			
			retval = new Receipt[matchCount];
			for (int i = 0; i < matchCount; i++) {
				retval[i] = copy[i];
				copy[i] = null;
			}
			
		} //end BONDS
		
		return retval;
	}
	
 
	/**
 	 * Get number of receipts in this list
 	 * @return receipt count
 	 */
	public int getSize() {
		return size;
	}
	
	/**
 	 * Get accrued interest in cents.
 	 * @param market MARKET
 	 * @param period CURRENT
 	 * @return INTEREST
 	 */
	public long totalCost(Portfolio market, short period) {
		// Long.MIN_VALUE flags bad input, as in totalValue.
		long retval = Long.MIN_VALUE;
		if ((market == null) || (period < 0) || (period > Toggles.quarterCount)) {
			return retval;
		}
		retval = 0;
		ReceiptNode ptr = tail;
		while (ptr != null) {
			retval += ptr.receipt.accruedInterest(market, period);
			ptr = ptr.next; //tail first
		}
		return retval;
	}
	
	/**
 	 * Get total shares held.
 	 * @return share total (for all receipts)
 	 */
	public int getQuantity() {
		int quantity = 0;
		if (tail == null) {
			return quantity;
		}
		ReceiptNode ptr = tail;
		while (ptr != null) {
			quantity += ptr.receipt.getQuantity();
			ptr = ptr.next;
		}
		return quantity;
	}
	
	/**
	 * Get cost basis in cents.
 	 * @return cost total
 	 */
	public long getCostBasis() {
		long cost = 0;
		if (tail == null) {
			return cost;
		}
		ReceiptNode ptr = tail;
		while (ptr != null) {
			cost += ptr.receipt.getTotalCost();
			ptr = ptr.next;
		}
		return cost;
	}
	
	/**
	 * Get cents total for a margin row of receipts
 	 * @return margin owed
 	 */
	public long getMarginTotal() {
		if (type != ReceiptType.MARGIN_RECEIPT) {
			// Non-margin lists give Long.MIN_VALUE here but 0 from getMarginAccrued.
			return Long.MIN_VALUE;
		}
		ReceiptNode ptr = tail;
		long cost = 0;
		while (ptr != null) {
			cost += ((MarginReceipt)ptr.receipt).getCost();
			ptr = ptr.next;
		}
		return cost;
	}
	
	/**
	 * Get margin accrued in cents.
 	 * @return paid margin interest
 	 */
	public long getMarginAccrued() {
		if (type != ReceiptType.MARGIN_RECEIPT) {
			return 0;
		}
		ReceiptNode ptr = tail;
		long cost = 0;
		while (ptr != null) {
			MarginReceipt r = (MarginReceipt)ptr.receipt;
			cost += r.getLastDeduction();
			ptr = ptr.next;
		}
		return cost;
	}
	
	/**
 	 * Get a summary copy of the receipts in this list, starting at the head.
 	 * @return RECEIPTS
 	 */
	public ReceiptGroup toSummary() {

		ReceiptGroup summary;
		if (size <= 0) {
			summary = new ReceiptGroup(type, market, (short)0, null);
		} else {
			com.elvato.game.stockmarket.storage.receipts.Receipt[] receipts = new com.elvato.game.stockmarket.storage.receipts.Receipt[size];
			// Walks head to tail, so the summary lists newest receipts first.
			ReceiptNode ptr = head;
			int idx = 0;
			while ((ptr != null) && (idx < size)) {
				// A null receipt still gets a zeroed placeholder so the array holds exactly size
				// entries.
				if (ptr.receipt == null) {
					if (type == ReceiptType.MARGIN_RECEIPT) {
						receipts[idx] = new com.elvato.game.stockmarket.storage.receipts.MarginReceipt((short)0, 0, 0, 0);
					} else if (type == ReceiptType.SHORT_RECEIPT) {
						receipts[idx] = new com.elvato.game.stockmarket.storage.receipts.ShortReceipt((short)0, 0, 0, (short)0);
					} else {
						//default to purchase
						receipts[idx] = new com.elvato.game.stockmarket.storage.receipts.PurchaseReceipt((short)0, 0, 0, null);
					}

					idx++;
					ptr = ptr.previous;
					continue;
				}
				if (type == ReceiptType.PURCHASE_RECEIPT) {
					
					PurchaseReceipt pr = (PurchaseReceipt)ptr.receipt;
					receipts[idx] = new com.elvato.game.stockmarket.storage.receipts.PurchaseReceipt(pr.getPeriod(), pr.getUnitPrice(), pr.getQuantity(),
							pr.getPayout());
					
				} else if (type == ReceiptType.MARGIN_RECEIPT) {

					MarginReceipt mr = (MarginReceipt)ptr.receipt;
					receipts[idx] = new com.elvato.game.stockmarket.storage.receipts.MarginReceipt(mr.getPeriod(), mr.getUnitPrice(), mr.getQuantity(), mr.getCost());

				} else if (type == ReceiptType.SHORT_RECEIPT) {
					ShortReceipt sr = (ShortReceipt)ptr.receipt;
					receipts[idx] = new com.elvato.game.stockmarket.storage.receipts.ShortReceipt(sr.getPeriod(), sr.getUnitPrice(), sr.getQuantity(), sr.getCoverPeriod());

				} else {
					//default to purchase, do not show payments
					receipts[idx] = new com.elvato.game.stockmarket.storage.receipts.PurchaseReceipt((short)ptr.receipt.getStartPeriod(),
							(int)(ptr.receipt.getTotalCost() / ptr.receipt.getQuantity()), ptr.receipt.getQuantity(), null);
				}
				idx++;
				ptr = ptr.previous;
			}
			summary = new ReceiptGroup(type, market, (short)size, receipts);
		}
		return summary;
	}

	private ReceiptType type; //purchase, margin, shorts, etc
	private MarketCode market;

	/**
	 * Newest receipt; null only when the list is empty.
	 */
	private ReceiptNode head;
	/**
	 * Oldest receipt, first to be removed.
	 */
	private ReceiptNode tail;
	private int size; //number of receipts in list
}
