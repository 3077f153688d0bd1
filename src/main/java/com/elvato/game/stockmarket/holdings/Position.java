package com.elvato.game.stockmarket.holdings;

import com.elvato.game.stockmarket.records2.BinaryRecord;
import com.elvato.game.stockmarket.headlines.FundNames;
import com.elvato.game.stockmarket.portfolio.ExposureType;
import com.elvato.game.stockmarket.portfolio.StrategyType;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Base for strategy positions. Every serialized subclass starts with its strategy code byte, which
 * read uses to pick the subclass reader.
 */
public abstract class Position extends BinaryRecord {
	private StrategyType type;
	private short period;
	private long[] basePrices, currentPrices;
	private boolean open;
	
	
	//--- Position static members ---
	/**
	 * Reads a position from a binary block.
	 * @throws BufferUnderflowException
	 */
	public static Position read(ByteBuffer buffer) {
		Position result = null;
		StrategyType type;
		int original;
		
		if(buffer != null) {
			// Peek at the type byte, then rewind, so the subclass reader can consume and check its
			// own leading type byte.
			original = buffer.position();
			type = StrategyType.fromCode(buffer.get());
			((Buffer) buffer).position(original);
			
			// Any known type other than MARGIN or SHORT is decoded as FundPosition.
			if(type == StrategyType.MARGIN)
				result = MarginPosition.decode(buffer);
			else if(type == StrategyType.SHORT)
				result = ShortPosition.decode(buffer);
			else if(type != StrategyType.UNKNOWN)
				result = FundPosition.decode(buffer);
			// an UNKNOWN type yields null
		}
		
		return result;
	}

	
	//--- Position constructors ---
	public Position(StrategyType strategyType, long[] entryPrices, long[] exitPrices, short period, boolean isOpen) {
		type = strategyType;
		basePrices = entryPrices;
		currentPrices = exitPrices;
		this.period = period;
		open = isOpen;
		// Replacing null with UNKNOWN keeps getTypeName and getExchange from dereferencing null.
		if(type == null) type = StrategyType.UNKNOWN;
	}
	
	
	//--- Position instance members ---
	/**
	 * Calculates the percentage change in the price from when the position was established to what it is now relative to the original price per share.
	 * Returns -32768 if the period is not available.
	 */
	public float percentChange(short period) {
		float result;

		// The period must index both arrays. Otherwise the -32768 sentinel is returned.
		if(basePrices == null || currentPrices == null || period >= basePrices.length || period >= currentPrices.length) {
			result = -32768f;
		}
		else if(basePrices[period] == 0) {
			result = 0f;
		}
		else {
			// The difference is taken in long before the float division. For example, base 200 and
			// current 250 give 25.0.
			result = ((float) (currentPrices[period] - basePrices[period])) / basePrices[period] * 100f;
		}
		
		return result;
	}
	
	/**
	 * Gets the default fund name associated with the strategy.
	 */
	public String getTypeName() {
		return FundNames.getFundName(type);
	}
	
	/**
	 * Gets the total profit of the position; defined by subclasses.
	 */
	public abstract long getProfit();
	
	
	//--- Position getters ---
	public StrategyType getType() {return type;}
	public ExposureType getExchange() {return type.getExposureType();}
	public long[] getBasePrices() {return basePrices;}
	public long[] getCurrentPrices() {return currentPrices;}
	public short getPeriod() {return period;}
	public boolean isOpen() {return open;}
}
