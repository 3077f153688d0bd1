/*
 * Tracks a fund whose money is split across buckets of assets, holding one sorted purchase-receipt
 * list per asset. Purchase receipts enter through accepts, which routes each one by packed market
 * code to the first matching asset list, and the trade methods later draw receipts back out of
 * those lists. isFunded and needsRebalance value every list against a price source and write each
 * asset's value into its Bucket. They also record the total as the ledger's start or end for the
 * period and recompute each bucket's weight and the balanced flag. buildSnapshot packages that
 * state, ledger included, as a FundPosition, and the profile constructor rebuilds the fund from
 * one.
 */
package com.elvato.game.stockmarket.portfolio;

import com.elvato.game.stockmarket.headlines.Toggles;
import com.elvato.game.stockmarket.collections.PriceHistory;
import com.elvato.game.stockmarket.holdings.FundPosition;
import com.elvato.game.stockmarket.holdings.Position;
import com.elvato.game.stockmarket.storage.receipts.ReceiptGroup;
import com.elvato.game.stockmarket.markets.Portfolio;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.receipts.PurchaseReceipt;
import com.elvato.game.stockmarket.receipts.Receipt;
import com.elvato.game.stockmarket.receipts.ReceiptType;

public abstract class AllocatedFund extends Strategy {
	/**
	 * Bucket objects are held by reference, and each valuation overwrites their per-asset values.
	 */
	private Bucket[] buckets;
	private int bucketCount;
	// 2-dimensional jagged array -- one SortedReceiptList for each asset of each bucket
	private SortedReceiptList[][] slots;
	// how many assets in a portfolio's bucket
	private int[] slotCounts;
	// the proportions the buckets have of the total portfolio value
	private short[] weights;
	/**
	 * True until a valuation finds a bucket more than ten percentage points off its target weight;
	 * the profile constructor sets it from the saved state instead.
	 */
	private boolean balanced;
	
	// for when there is no previous state or history
	public AllocatedFund(StrategyType type, Bucket[] buckets, int bucketCount) {
		super(type);
		assert buckets != null;
		
		this.buckets = buckets;
		this.bucketCount = bucketCount;
		
		// A null bucket leaves its row null and its slot count zero, so loops bounded by
		// slotCounts skip it.
		slots = new SortedReceiptList[bucketCount][];
		slotCounts = new int[bucketCount];
		// initialize slots
		for(int i = 0; i < bucketCount; ++i) {
			if(buckets[i] != null) {
				slotCounts[i] = buckets[i].getAssetCount();
				slots[i] = new SortedReceiptList[slotCounts[i]];
				for(int j = 0; j < slotCounts[i]; ++j) {
					// Lists follow the bucket's asset order, so slots[i][j] and asset j of
					// buckets[i] describe the same asset.
					slots[i][j] = new SortedReceiptList(ReceiptType.PURCHASE_RECEIPT, buckets[i].getAssetAt(j)); 
				}
			}
		}
		
		// initialize weights and balanced indicator
		weights = new short[bucketCount];
		for(int i = 0; i < bucketCount; ++i) {
			// Short.MIN_VALUE stays in place until isFunded or needsRebalance assigns a weight,
			// and it is what buildSnapshot reports before then.
			weights[i] = Short.MIN_VALUE;
		}
		balanced = true;		
	}
	
	public AllocatedFund(StrategyType type, Bucket[] buckets, int bucketCount, FundPosition profile) {
		super(type);
		assert buckets != null;

		this.buckets = buckets;
		this.bucketCount = bucketCount;
		
		slots = new SortedReceiptList[bucketCount][];
		slotCounts = new int[bucketCount];
		
		// initialize slots
		for(int i = 0; i < bucketCount; ++i) {
			if(buckets[i] != null) {
				slotCounts[i] = buckets[i].getAssetCount();
				slots[i] = new SortedReceiptList[slotCounts[i]];
				for(int j = 0; j < slotCounts[i]; ++j) {
					slots[i][j] = new SortedReceiptList(ReceiptType.PURCHASE_RECEIPT, buckets[i].getAssetAt(j)); 
				}
			}
		}
		
		// initialize weights and balanced indicator
		weights = new short[bucketCount];
		for(int i = 0; i < bucketCount; ++i) {
			weights[i] = Short.MIN_VALUE;
		}
		balanced = true;
		
		// A null profile leaves the fund empty, exactly as the other constructor does.
		if(profile != null) {
			// copy over start values, end values, and buy history
			PriceHistory lt = getLedger();
			long[] starts = profile.getBasePrices();
			if(starts != null) {
				for(int i = 0; i < starts.length; ++i) {
					// Array index i becomes the ledger period, so the saved arrays must be ordered
					// by period.
					lt.setStart(starts[i],(short) i);
				}
			}
			long[] ends = profile.getCurrentPrices();
			if(ends != null) {
				for(int i = 0; i < ends.length; ++i) {
					lt.setEnd(ends[i], (short) i);
				}
			}
			for(int i = 0; i < profile.getLotCount(); ++i) {
				com.elvato.game.stockmarket.holdings.Portfolio lot = profile.getLot(i);
				if(lot == null) {
					// Lots, receipt groups and receipts are read only up to the first null entry
					// at each level; anything after it is not restored.
					break;
				}
				for(int j = 0; j < lot.getDetailCount(); ++j) {
					ReceiptGroup receiptGroup = lot.getDetail(j);
					if(receiptGroup == null) {
						break;
					}
					for(int k = 0; k < receiptGroup.getCount(); ++k) {
						com.elvato.game.stockmarket.storage.receipts.PurchaseReceipt detail = (com.elvato.game.stockmarket.storage.receipts.PurchaseReceipt) receiptGroup.getReceipt(k);
						if(detail == null) {
							break;
						}
						// Replaying through accepts puts each restored receipt into the list for
						// its group's symbol; a symbol matching no asset is dropped, since the
						// false result is ignored.
						this.accepts(new PurchaseReceipt(detail.getCode(),detail.getQuantity(),receiptGroup.getSymbol(),detail.getPrice(),detail.getPayout()));
					}
				}
			}
			// An open profile restores the fund as unbalanced, and the flag holds until the next
			// isFunded or needsRebalance recomputes it.
			balanced = !profile.isOpen();
		}
	}

	@Override
	public long getAmount(short period) {
		// The ledger start for a period is the total that isFunded wrote for it.
		return getLedger().getStart(period);
	}

	@Override
	public boolean accepts(Receipt toAccept) {
		boolean toReturn = false;
		// Null and non-purchase receipts fall through and return false.
		if(toAccept != null && toAccept.getType() == ReceiptType.PURCHASE_RECEIPT) {
			for(int i = 0; i < bucketCount; ++i) {
				for(int j = 0; j < slotCounts[i]; ++j) {
					// check if matches current slot's market
					if(slots[i][j].getMarket().getPacked() == toAccept.getInstrument().getPacked()) {
						// The first matching slot takes the receipt and its add result is
						// returned, so later slots with the same code are never checked.
						return slots[i][j].add(toAccept);
					}
				}
			}
		}
		return toReturn;
	}

	@Override
	public boolean containsSecurity(MarketCode symbol) {
		boolean toReturn = false;
		if(symbol != null) {
			for(int i = 0; i < bucketCount; ++i) {
				for(int j = 0; j < slotCounts[i]; ++j) {
					if(slots[i][j].getMarket().getPacked() == symbol.getPacked()) {
						return true;
					}
				}
			}
		}
		return toReturn;		
	}

	@Override
	public Receipt[] createTrades(Portfolio prices, short period) {
		Receipt[] toReturn = null;
		// prices is only checked for null here; a period outside 0..Toggles.quarterCount returns
		// null.
		if(prices != null && period >= 0 && period <= Toggles.quarterCount) {
			int countReceipts = 0;
			for(int i = 0; i < bucketCount; ++i) {
				countReceipts+= slotCounts[i];
			}
			// One row per asset list is enough, since each list contributes at most one array of
			// expired receipts; rows fill from the front and index counts them.
			Receipt[][] tempReceipts = new Receipt[countReceipts][];
			int index = 0;
			for(int i = 0; i < bucketCount; ++i) {
				for(int j = 0; j < slotCounts[i]; ++j) {
					Receipt[] removed = slots[i][j].removeExpired(period);
					if(removed != null) {
						tempReceipts[index] = removed;
						index+= 1;
					}
				}
			}
			// now consolidate the temp array into the toReturn array
			int countToReturn = 0;
			for(int i = 0; i < index; ++i) {
				countToReturn+= tempReceipts[i].length;
			}
			// If no list had expired receipts, the result is an empty array rather than null.
			toReturn = new Receipt[countToReturn];
			int position = 0;
			for(int i = 0; i < index; ++i) {
				for(int j = 0; j < tempReceipts[i].length; ++j) {
					toReturn[position] = tempReceipts[i][j];
					tempReceipts[i][j] = null;
					position+= 1;
				}
				tempReceipts[i] = null;
			}
		}
		return toReturn;
	}

	@Override
	public Receipt[] createTradesFor(MarketCode target, int quantity) {
		// Null is returned for a null target, a quantity of zero or less, or a code held by no
		// slot; otherwise the matching list decides which receipts are removed.
		if(target == null) {
			return null;
		} else if(quantity > 0) {
			for(int i = 0; i < bucketCount; ++i) {
				for(int j = 0; j < slotCounts[i]; ++j) {
					if(slots[i][j].getMarket().getPacked() == target.getPacked()) {
						return slots[i][j].removeQuantity(quantity);
					}
				}
			}
			return null;
		} else {
			return null;
		}
	}

	@Override
	public Receipt[] createTradesForAmount(MarketCode target, int unitPrice, long amount) {
		// unitPrice and amount pass straight to removeById; a unit price of zero or less, or an
		// unmatched target, yields null.
		if(target == null) {
			return null;
		} else if(unitPrice > 0) {
			for(int i = 0; i < bucketCount; ++i) {
				for(int j = 0; j < slotCounts[i]; ++j) {
					if(slots[i][j].getMarket().getPacked() == target.getPacked()) {
						return slots[i][j].removeById(unitPrice,amount);
					}
				}
			}
			return null;
		} else {
			return null;
		}
	}
	
	@Override
	public Position getProfile(short period) {
		return buildSnapshot(period);
	}

	@Override
	public boolean isFunded(Portfolio purchasePrices, short period) {
		boolean toReturn = false;
		// Unlike createTrades, the period has no upper bound here; true only reports valid inputs,
		// and the balance result is read through isBalanced.
		if(purchasePrices != null && period >= 0) {
			long totalValue = 0L;
			for(int i = 0; i < bucketCount; ++i) {
				for(int j = 0; j < slotCounts[i]; ++j) {
					long current = slots[i][j].totalValue(purchasePrices, period);
					buckets[i].setValue(j,current);
					totalValue+= current;
				}
			}
			getLedger().setStart(totalValue, period);
			
			// determine whether we grew out of balance
			balanced = true;
			if(totalValue > 0L) {
				for(int i = 0; i < bucketCount; ++i) {
					// Weight is the bucket's share of the total in tenths of a percent, rounded: a
					// bucket worth 720 of 1000 gives 720.5, cast to 720.
					weights[i] = (short) (((double) buckets[i].getTotal()/totalValue) * 1000 + .5);
					// The allowed band is 100 tenths, ten percentage points, either side of the
					// target: for a 70 percent bucket, 600 to 800 passes and 810 fails.
					if(weights[i] > (10*(short) buckets[i].getWeightPercent() + 100) || weights[i] < (10*(short) buckets[i].getWeightPercent() - 100)) {
						// portfolio was not balanced at roll
						balanced = false;
					}
				}						
				
			} else {
				for(int i = 0; i < bucketCount; ++i) {
					// With no value at all, every weight is zero and the fund counts as balanced.
					weights[i] = 0;
				}						
			}
			
			return true;
		}
		return toReturn;
	}
	
	public FundPosition buildSnapshot(short period) {
		FundPosition toReturn = null;
		if(period >= 0 && period <= Toggles.quarterCount) {
			com.elvato.game.stockmarket.holdings.Portfolio[] portfolios = new com.elvato.game.stockmarket.holdings.Portfolio[bucketCount];
			for(int i = 0; i < bucketCount; ++i) {
				// The bucket's asset count equals slotCounts[i], since the constructor set one
				// from the other.
				AssetPosition[] positions = new AssetPosition[buckets[i].getAssetCount()];
				for(int j = 0; j < buckets[i].getAssetCount(); ++j) {
					positions[j] = new AssetPosition();
					positions[j].asset = buckets[i].getAssetAt(j);
					positions[j].transactionCount = slots[i][j].getQuantity();
					// This is the value last stored by isFunded or needsRebalance, or Bucket's
					// initial Long.MIN_VALUE before either has run.
					positions[j].value = buckets[i].getValue(j);
				}
				ReceiptGroup[] details = new ReceiptGroup[slotCounts[i]];
				for(int j = 0; j < slotCounts[i]; ++j) {
					 details[j] = slots[i][j].toSummary();
				}
				portfolios[i] = new com.elvato.game.stockmarket.holdings.Portfolio(buckets[i].getAsset(), buckets[i].getWeightPercent(),positions,buckets[i].getAssetCount(),weights[i],details,(short) slotCounts[i]);
			}
			boolean needsRebalance = !balanced;
			long[] starts = getLedger().getStarts(period);
			long[] ends = getLedger().getEnds(period);
			toReturn = new FundPosition(getType(), starts, ends, period, needsRebalance, portfolios,bucketCount);
		}
		return toReturn;
	}

	@Override
	public boolean needsRebalance(Portfolio portfolio, short period) {
		boolean toReturn = false;
		// As with isFunded, true only means the inputs were valid; any drift past the band is left
		// in the balanced flag.
		if(portfolio != null && period >= 0) {
			long totalValue = 0L;
			for(int i = 0; i < bucketCount; ++i) {
				for(int j = 0; j < slotCounts[i]; ++j) {
					// value for period + 1 plus the cost for period
					long current = slots[i][j].totalValue(portfolio, (short) (period+1)) + slots[i][j].totalCost(portfolio, period);
					buckets[i].setValue(j,current);
					totalValue+= current;
				}
			}
			// The sum becomes the ledger end for this period, pairing with the start that isFunded
			// wrote for the same period.
			getLedger().setEnd(totalValue, period);

			// determine whether we grew out of balance
			balanced = true;
			if(totalValue > 0L) {
				for(int i = 0; i < bucketCount; ++i) {
					weights[i] = (short) (((double) buckets[i].getTotal()/totalValue) * 1000 + .5);
					if(weights[i] > (10*(short) buckets[i].getWeightPercent() + 100) || weights[i] < (10*(short) buckets[i].getWeightPercent() - 100)) {
						// portfolio is now unbalanced
						balanced = false;
					}
				}						
				
			} else {
				for(int i = 0; i < bucketCount; ++i) {
					weights[i] = 0;
				}						
			}
			
			return true;
		}
		return toReturn;
	}
	
	// sum the cost of all slots for the period, skipping unknown costs
	@Override
	public long getCost(Portfolio result, short period) {
		// Long.MIN_VALUE is returned for a null result or a period outside
		// 0..Toggles.quarterCount; otherwise the sum starts at zero.
		long toReturn = Long.MIN_VALUE;
		if(result != null && period >= 0 && period <= Toggles.quarterCount) {
			toReturn = 0L;
			for(int i = 0; i < slots.length; ++i) {
				for(int j = 0; j < slots[i].length; ++j) {
					long current = slots[i][j].totalCost(result, period);
					if(current != Long.MIN_VALUE) {
						toReturn+= current;
					}
				}
			}
		}
		return toReturn;
	}
	
	public boolean isBalanced() {
		// Reflects the last valuation, or the saved profile if no valuation has run since
		// construction.
		return balanced;
	}
}
