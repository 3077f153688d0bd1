/*
 * Holds one bar of open, high and close prices, a set of strategy positions and two parallel
 * per-period tables of buy and sell prices, and converts all of it to and from a ByteBuffer. read
 * and write use the same field order: three longs, the period short, the position count byte, the
 * positions, then each price table as a short count followed by longs. getSize predicts how many
 * bytes write produces. The price tables feed the value, return and delta calculations, while
 * positions can be looked up and swapped by strategy type, including through applyUpdate.
 */
package com.elvato.game.stockmarket.holdings;

import com.elvato.game.stockmarket.records2.BinaryRecord;
import com.elvato.game.stockmarket.messages3.BuySellUpdate;
import com.elvato.game.stockmarket.portfolio.StrategyType;

import java.nio.ByteBuffer;

public class Bar extends BinaryRecord {
	private long open, high, close;
	private Position[] positions;
	private long[] buyPrices, sellPrices;
	private byte positionCount;
	private short period;
	

	public Bar(long open, long high, long close, Position[] positions, byte positionCount, long[] entryPrices, long[] exitPrices, short period) {
		this.open = open;
		this.high = high;
		this.close = close;
		this.positions = positions;
		this.positionCount = positionCount;
		this.buyPrices = entryPrices;
		this.sellPrices = exitPrices;
		this.period = period;
	}
	
	/**
	 * Returns null only for a null buffer. Otherwise it consumes the record from the current
	 * position, and a buffer that is too short throws BufferUnderflowException from the get calls.
	 */
	public static Bar read(ByteBuffer buffer) {
		Bar result = null;
		long open, high, close, buyPrices[], sellPrices[];
		byte positionCount;
		Position[] positions;
		short period;
		
		if(buffer != null) {
			open = buffer.getLong();
			high = buffer.getLong();
			close = buffer.getLong();
			period = buffer.getShort();
			positionCount = buffer.get();
			// The count byte is signed, so zero or a byte that reads as negative leaves positions
			// null rather than an empty array.
			if(positionCount > 0) {
				positions = new Position[positionCount];
				
				for(int i = 0; i < positionCount; i++) {
					// Position.read chooses the subclass from the leading type byte, and an
					// UNKNOWN type stores null in this slot.
					positions[i] = Position.read(buffer);
				}
			}
			else {
				positions = null;
			}

			// read the buy prices
			short fill = buffer.getShort();
			// As with positions, an empty table is stored as null. That makes getCurrentValue,
			// getReturnPercent and getDeltas take their no-data branches.
			if(fill > 0) {
				buyPrices = new long[fill];
				for(int i = 0; i < fill; i++) {
					buyPrices[i] = buffer.getLong();
				}
			}
			else {
				buyPrices = null;
			}
			
			// read the sell prices
			fill = buffer.getShort();
			if(fill > 0) {
				sellPrices = new long[fill];
				for(int i = 0; i < fill; i++) {
					sellPrices[i] = buffer.getLong();
				}
			}
			else {
				sellPrices = null;
			}
			
			result = new Bar(open, high, close, positions, positionCount, buyPrices, sellPrices, period);
		}
		
		return result;
	}


	@Override
	public int getSize() {
		int result;
		
		// The 27 fixed bytes are three 8-byte prices, the 2-byte period and the 1-byte position
		// count.
		result = 27;
		for(int i = 0; i < positionCount; i++) {
			result += positions[i].getSize();
		}
		
		// price table counts and entries
		result += 4;
		if(buyPrices != null) result += buyPrices.length * 8;
		if(sellPrices != null) result += sellPrices.length * 8;
		
		return result;
	}

	@Override
	public int write(ByteBuffer buffer) {
		int result, fill, i;
		
		// Returns -1 for a null buffer and otherwise the number of bytes written, which matches
		// getSize.
		if(buffer == null) {
			result = -1;
		} else {
			fill = buffer.position();
			buffer.putLong(open);
			buffer.putLong(high);
			buffer.putLong(close);
			buffer.putShort(period);
			buffer.put(positionCount);
			// Only the first positionCount entries are written, matching the count byte just
			// emitted.
			for(i = 0; i < positionCount; i++) {
				positions[i].write(buffer);
			}
			
			// A null table is written as a zero count so that read restores it as null.
			if(buyPrices != null)
				buffer.putShort((short) buyPrices.length);
			else
				buffer.putShort((short) 0);
			
			if(buyPrices != null) for(i = 0; i < buyPrices.length; i++) {
				buffer.putLong(buyPrices[i]);
			}
			
			if(sellPrices != null) 
				buffer.putShort((short) sellPrices.length);
			else
				buffer.putShort((short) 0);
			
			if(sellPrices != null) for(i = 0; i < sellPrices.length; i++) {
				buffer.putLong(sellPrices[i]);
			}
			
			result = buffer.position() - fill;
		}
		
		return result;
	}

	public Position getPosition(int index) {
		return positions == null || index < 0 || index >= positions.length ? null : positions[index];
	}
	
	public Position findPosition(StrategyType strategy) {
		Position result;

		if(strategy == null) {
			result = null;
		} else {
			if(positions == null) {
				result = null;
			} else {
				for(int i = 0; i < positions.length; i++) {
					if(positions[i] != null && positions[i].getType() == strategy) return positions[i];
				}
				result = null;
			}
		}
		
		return result;
	}
	
	public boolean replacePosition(Position position) {
		boolean result;

		result = false;
		
		// Replaces only the first position whose strategy type matches. It returns false when none
		// matches and leaves the array unchanged.
		if(position != null && positions != null) {
			for(int i = 0; i < positions.length; i++) {
				if(positions[i] != null && positions[i].getType() == position.getType()) {
					positions[i] = position;
					result = true;
					break;
				}
			}
		}
		
		return result;
	}
	
	public boolean applyUpdate(BuySellUpdate update) {
		boolean result;
		
		if(update == null) {
			result = false;
		} else {
			// The open price is taken from the update even when no position of that type is found
			// and false is returned.
			open = update.getPrice();
			result = replacePosition(update.getSecurity());
		}
		
		return result;
	}

	public long getOpen() {return open;}
	public long getHigh() {return high;}
	public long getClose() {return close;}
	public int getPositionCount() {return positionCount;}
	
	/**
	 * Sum of the profits of all positions.
	 */
	public long getPositionTotal() {
		long result;
		
		result = 0l;
		// The loop runs to positionCount rather than positions.length, so every slot below the
		// count must hold a position.
		if(positionCount != 0) {
			for(int i = 0; i < positionCount; i++) {
				result += positions[i].getProfit();
			}
		}
		
		return result;
	}
	
	public long getCurrentValue() {
		long result;
		
		// Without both tables the value is just the close. Otherwise the gains of the first period
		// entries are added, e.g. close 1000, period 2, buy {100, 200} and sell {110, 190} give 10
		// - 10 + 1000 = 1000. Both tables must hold at least period entries.
		if(sellPrices == null || buyPrices == null) {
			result = close;
		} else {
			result = 0l;
			for(int i = 0; i < period; i++) {
				result += sellPrices[i] - buyPrices[i];
			}
			result += close;
		}

		return result;
	}
	
	public float getReturnPercent() {
		float result;
		double rate;
		int portfolioSize;
		
		if(sellPrices == null || buyPrices == null) {
			result = 0f;
		} else {
			// The counted sell/buy ratios are multiplied together and the product is raised to 4
			// over the count. For example, buy {100, 200} and sell {110, 220} give a rate of 1.21,
			// and 1.21^2 = 1.4641 gives 46.41 percent.
			portfolioSize = 0;
			rate = 1f;
			for(int i = 0; i < period; i++) {
				// A period whose entry in either table equals Long.MIN_VALUE is skipped and not
				// counted.
				if(buyPrices[i] != Long.MIN_VALUE && sellPrices[i] != Long.MIN_VALUE) {
					rate = (rate * sellPrices[i]) / buyPrices[i];
					portfolioSize++;
				}
			}
			// scale the compounded rate by 4 over the number of counted periods
			result = (float) ((Math.pow(rate, 4.0 / portfolioSize) - 1f) * 100f);
		}

		return result;
	}
	
	/**
	 * Gives the difference between the buy and sell prices in tenths of a percent.
	 */
	public short[] getDeltas() {
		short[] result;
		int size, i;
		float tenths;
		
		if(buyPrices == null || sellPrices == null) {
			result = null;
		} else {
			// Get the size by finding the shorter of the two
			size = buyPrices.length;
			if(sellPrices.length < size) size = sellPrices.length; // (take the shorter one)
			if(size > 0) {
				result = new short[size];
				
				// Go through the array
				for(i = 0; i < size; i++) {
					// Example: buy 400 and sell 401 give 1/400 * 1000 = 2.5, which rounds away
					// from zero to 3. Buy 400 and sell 399 give -3.
					tenths = (((float) (sellPrices[i] - buyPrices[i])) / ((float) buyPrices[i]));
					tenths *= 1000f;
					// Round off based on the sign
					result[i] = (short) (tenths < 0 ? tenths - 0.5f : tenths + 0.5f);
				}
			}
			else {
				result = null;
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the internal array, so changes made by the caller affect this bar's value and return
	 * calculations.
	 */
	public long[] getBuyPrices() {
		return buyPrices;
	}
	
	public long[] getSellPrices() {
		return sellPrices;
	}
}
