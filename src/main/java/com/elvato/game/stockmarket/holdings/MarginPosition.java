/*
 * Represents a margin-strategy position that adds cash, a list of trades and two further value
 * tables to the base and current price tables kept by Position. It also encodes the position to
 * and from a ByteBuffer. decode is reached through Position.read, which peeks at the type byte and
 * rewinds, so decode reads that byte again and rejects anything other than MARGIN. write emits the
 * same fields in decode's order, and getSize predicts the length. The remaining methods fold over
 * the trades to total profit, cost, value and fee-based share counts, and to build per-security
 * changes.
 */
package com.elvato.game.stockmarket.holdings;

import com.elvato.game.stockmarket.portfolio.StrategyType;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Layout: type byte, period short, cash long, then the base and current price arrays, trades, short
 * values and margin values. Each array carries a count prefix.
 */
public class MarginPosition extends Position {
	private long cash;
	private Trade[] trades;
	private byte tradeCount;
	private long[] shortValues, marginValues;
	
	
	//--- MarginPosition static members ---
	public static MarginPosition decode(ByteBuffer buffer) {
		MarginPosition result = null;
		long cash, basePrices[], currentPrices[];
		int fill, i;
		Trade[] trades;
		byte tradeCount;
		short period;
		long shortValues[], marginValues[];
	
		if(buffer != null) {
			// A type byte other than MARGIN throws BufferUnderflowException, so the caller sees
			// the same exception as for a truncated buffer.
			if(StrategyType.fromCode(buffer.get()) != StrategyType.MARGIN) throw new BufferUnderflowException();
			
			period = buffer.getShort();
			cash = buffer.getLong();
	
			// read the base prices
			fill = buffer.getShort();
			if(fill > 0) {
				basePrices = new long[fill];
				for(i = 0; i < fill; i++) {
					basePrices[i] = buffer.getLong();
				}
			}
			else {
				basePrices = null;
			}
			
			// read the current prices
			fill = buffer.getShort();
			if(fill > 0) {
				currentPrices = new long[fill];
				for(i = 0; i < fill; i++) {
					currentPrices[i] = buffer.getLong();
				}
			}
			else {
				currentPrices = null;
			}
			
			// read the trades
			tradeCount = buffer.get();
			// The trade count is a single signed byte, so a record can hold at most 127 trades.
			if(tradeCount > 0) {
				trades = new Trade[tradeCount];
				for(i = 0; i < tradeCount; i++) {
					trades[i] = Trade.read(buffer);
				}
			}
			else {
				trades = null;
			}

			// read the short values array
			fill = buffer.getShort();
			if(fill > 0) {
				shortValues = new long[fill];
				for(i = 0; i < fill; i++) {
					shortValues[i] = buffer.getLong();
				}
			}
			else {
				shortValues = null;
			}
			
			// read the margin values array
			fill = buffer.getShort();
			if(fill > 0) {
				marginValues = new long[fill];
				for(i = 0; i < fill; i++) {
					marginValues[i] = buffer.getLong();
				}
			}
			else {
				marginValues = null;
			}
			
			result = new MarginPosition(basePrices, currentPrices, period, cash, trades, tradeCount, shortValues, marginValues);
		}

		return result;
	}


	//--- MarginPosition constructors ---
	public MarginPosition(long[] entryPrices, long[] exitPrices, short period, long cash, Trade[] trades, byte tradeCount, long[] shortValues, long[] marginValues) {
		// Margin positions are always constructed with isOpen set to false.
		super(StrategyType.MARGIN, entryPrices, exitPrices, period, false);
		this.cash = cash;
		this.trades = trades;
		this.tradeCount = tradeCount;
		this.shortValues = shortValues;
		this.marginValues = marginValues;
	}
	
	//--- MarginPosition instance members ---
	@Override
	public int write(ByteBuffer buffer) {
		int result, fill, i;
		long[] array;
		
		if(buffer == null) {
			result = -1;
		} else {
			// The start position is kept so that the method can return the number of bytes
			// written. It returns -1 only for a null buffer.
			fill = buffer.position();
			// Field order must mirror decode exactly.
			buffer.put(getType().getCode());
			buffer.putShort(getPeriod());
			buffer.putLong(cash);
			
			array = getBasePrices();
			if(array != null)
				buffer.putShort((short) array.length);
			else
				buffer.putShort((short) 0);
			
			if(array != null) {
				for(i = 0; i < array.length; i++) {
					buffer.putLong(array[i]);
				}
			}
			
			array = getCurrentPrices();
			if(array != null)
				buffer.putShort((short) array.length);
			else
				buffer.putShort((short) 0);
			
			if(array != null) {
				for(i = 0; i < array.length; i++) {
					buffer.putLong(array[i]);
				}
			}
			
			// tradeCount entries are written, so when the count is positive, trades must hold at
			// least that many non-null elements.
			buffer.put(tradeCount);
			if(tradeCount > 0) {
				for(i = 0; i < tradeCount; i++) {
					trades[i].write(buffer);
				}
			}
			
			if(shortValues != null) buffer.putShort((short) shortValues.length);
			else buffer.putShort((short) 0);
			if(shortValues != null) {
				for(i = 0; i < shortValues.length; i++) {
					buffer.putLong(shortValues[i]);
				}
			}
			
			if(marginValues != null) buffer.putShort((short) marginValues.length);
			else buffer.putShort((short) 0);
			if(marginValues != null) {
				for(i = 0; i < marginValues.length; i++) {
					buffer.putLong(marginValues[i]);
				}
			}
			
			result = buffer.position() - fill;
		}
		
		return result;
	}

	@Override
	public int getSize() {
		int result;
		
		// 15 = type 1 + period 2 + cash 8 + two 2-byte counts.
		result = 15; // type + period + cash + two price array counts
		if(getBasePrices() != null) result += getBasePrices().length * 8;
		if(getCurrentPrices() != null) result += getCurrentPrices().length * 8;
		
		result += 1; // tradeCount
		// Each trade adds its own size: 31 bytes plus any receipt detail, as Trade.getSize
		// computes.
		for(int i = 0; i < tradeCount; i++) {
			result += trades[i].getSize();
		}
		
		result += 4; // counts for the two arrays at the end
		if(shortValues != null) result += shortValues.length * 8;
		if(marginValues != null) result += marginValues.length * 8;
		
		return result;
	}

	@Override
	public long getProfit() {
		long result;
		
		result = 0l;
		// Null slots are skipped, and the loop is bounded by trades.length rather than tradeCount.
		if(trades != null) {
			for(int i = 0; i < trades.length; i++) {
				if(trades[i] != null) result += trades[i].getProfit();
			}
		}
		
		return result;
	}


	public Trade getTrade(int index) {
		Trade result = null;
		
		// The index is checked against tradeCount, so slots beyond the count return null even if
		// the array is longer.
		if(index >= 0 && index < tradeCount && trades != null) result = trades[index];
		
		return result;
	}

	public long getCash() {return cash;}
	
	/**
	 * Gets the total cost of all trades.
	 */
	public long getCost() {
		long result;
		
		result = 0l;
		if(trades != null) {
			for(int i = 0; i < trades.length; i++) {
				if(trades[i] != null) result += trades[i].getCost();
			}
		}
		
		return result;
	}

	public byte getTradeCount() {return tradeCount;}

	public long getValue() {
		long result;
		
		result = 0l;
		if(trades != null) {
			for(int i = 0; i < trades.length; i++) {
				if(trades[i] != null) result += trades[i].getValue();
			}
		}
		
		return result;
	}
	
	public long[] getShortValues() {
		return shortValues;
	}
	public long[] getMarginValues() {
		return marginValues;
	}
	
	public com.elvato.game.stockmarket.markets.Position[] getHeldChanges() {
		com.elvato.game.stockmarket.markets.Position[] result;
		int faith, i;
		long change;
		
		if(trades == null) {
			result = null;
		}
		else {
			// getHeldCount counts trades whose fee is above zero, which sizes the result exactly,
			// so the second pass fills every slot. Both loops assume that trades holds no null
			// elements.
			faith = getHeldCount();
			if(faith > 0) {
				result = new com.elvato.game.stockmarket.markets.Position[faith];
				faith = 0;
				// faith is reused here as the write index. For example, fees {5, 0, 3} give a
				// two-element result pairing the first and third trades' securities with 5 and 3.
				for(i = 0; i < trades.length; i++) {
					change = trades[i].getFee();
					if(change > 0) {
						result[faith] = new com.elvato.game.stockmarket.markets.Position(trades[i].getSecurity(), change);
						faith++;
					}
				}
			}
			else {
				result = null;
			}
		}
		
		return result;
	}

	public long getShares() {
		long result;
		
		result = 0l;
		if(trades != null) {
			for(int i = 0; i < trades.length; i++) {
				// Sums the fees of every trade, including zero or negative fees that getHeldCount
				// ignores.
				result += trades[i].getFee();
			}
		}
		
		return result;
	}
	
	public int getHeldCount() {
		int result;
		
		if(trades == null) {
			result = 0;
		}
		else {
			result = 0;
			for(int i = 0; i < trades.length; i++) {
				if(trades[i].getFee() > 0) result++;
			}
		}
		
		return result;
	}
}
