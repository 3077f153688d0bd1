package com.elvato.game.stockmarket.collections;

import com.elvato.game.stockmarket.headlines.Toggles;

/**
 * A collection object to store price history info as pairs of start and end prices.
 *
 */
public class PriceHistory {

	/** The time associated with this collection. */
	private long time;

	/** The number of slots in the collection. */
	private int slotCount;

	/** An array of the slots. */
	private Slot[] slots;

	/** The array index of the last filled slot. */
	private short lastFilled;

	/**
	 * Constructor.
	 *
	 * @param time The time associated with this collection.
	 */
	public PriceHistory(long time) {

		// Accept and store the parameter.
		this.time = time;

		// Initialize the slotCount.
		slotCount = Toggles.quarterCount + 1;

		// Initialize the slots array.
		slots = new Slot[slotCount];

		// Loop through the slot count.
		for (int i=0; i<slotCount; i++) {

			// Initialize this slot.
			slots[i] = new Slot(this);

			// Initialize both values to the "unused" value.
			slots[i].start = Long.MIN_VALUE;
			// Long.MIN_VALUE in either field marks that half unset. Every reader treats a slot
			// with either half unset as having no value.
			slots[i].end = Long.MIN_VALUE;

		}

		// Indicate that the collection is empty.
		lastFilled = -1;

	}

	/**
	 * Constructor.
	 *
	 * @param time The time associated with this collection.
	 * @param starts An optional array of start prices.
	 * @param ends An optional array of end prices.
	 */
	public PriceHistory(long time, long[] starts, long[] ends) {

		// slotCount here must match the Toggles.quarterCount + 1 that getSlotCount recomputes, or callers
		// sizing by getSlotCount will disagree with the array.
		int grp1;

		// Accept and store the parameter.
		this.time = time;

		// Initialize the slotCount.
		slotCount = Toggles.quarterCount + 1;

		// Initialize the slots array.
		slots = new Slot[slotCount];

		// Loop through the slot count.
		for (int i=0; i<slotCount; i++) {

			// Initialize this slot.
			slots[i] = new Slot(this);

			// Initialize both values to the "unused" value.
			slots[i].start = Long.MIN_VALUE;
			slots[i].end = Long.MIN_VALUE;

		}

		// If an array of start values was passed in,
		if (starts!=null) {

			// Initialize a group variable.
			grp1 = starts.length;

			// If the array is bigger than this collection accepts,
			if (grp1 > slotCount) {

				// Reduce it so it will fit.
				grp1 = slotCount;

			}

			// Loop through all provided values.
			for (int i=0; i<grp1; i++) {

				// Store this value.
				slots[i].start = starts[i];

			}

		} else {

			// Indicate that zero valid slots were copied over.
			grp1 = 0;

		}

		// If an array of end values was passed in,
		int grp2;
		// lastFilled comes from the shorter copied length, with a null array counting as zero.
		// Three starts and two ends give lastFilled 1. Non-null starts with null ends give -1,
		// though the starts are still stored. Copied values count by position only, so a
		// Long.MIN_VALUE inside an array still counts toward lastFilled.
		if (ends!=null) {

			// Initialize a group variable.
			grp2 = ends.length;

			// If the array is bigger than this collection accepts,
			if (grp2 > slotCount) {

				// Reduce it so it will fit.
				grp2 = slotCount;

			}

			// Loop through all provided values.
			for (int i=0; i<grp2; i++) {

				// Store this value.
				slots[i].end = ends[i];

			}

		} else {

			// Indicate that zero valid slots were copied over.
			grp2 = 0;

		}

		// Choose the lower count of the two to derive the lastFilled index.
		if (grp1<=grp2) {

			// Use the grp1 value to indicate the lastFilled slot.
			lastFilled = (short)(grp1 - 1);

		} else {

			// Use the grp2 value to indicate the lastFilled slot.
			lastFilled = (short)(grp2 - 1);

		}

	}

	/**
	 * Returns the time associated with this collection.
	 *
	 * @return The time.
	 */
	public long getTime() {

		// Return the time.
		return time;

	}

	/**
	 * Returns the number of slots supported by this class.
	 *
	 * @return slotCount.
	 */
	public static int getSlotCount() {

		// Return the number of slots supported by this class.
		return Toggles.quarterCount + 1;

	}

	/**
	 * Returns the starting price for the indexed slot.
	 *
	 * @param index The array index of the wanted item.
	 * @return The starting price, or Long.MIN_VALUE if the index is invalid.
	 */
	public long getStart(short index) {

		// This returns the raw start even when the end is unset. Long.MIN_VALUE therefore means
		// either an out-of-range index or an unset start.
		long result;

		// If the index is invalid, or an unfilled slot,
		if (index<0||index>=slotCount||slots[index]==null) {

			// Return an "error" to the caller.
			result = Long.MIN_VALUE;

		} else {

			// Return the requested start price.
			result = slots[index].start;

		}

		return result;

	}

	/**
	 * Stores a starting price, and creates the slot if necessary.
	 *
	 * @param value The starting price value to store.
	 * @param index The index of the slot to store the value in.
	 * @return Success indicator - false if the index is invalid.
	 */
	public boolean setStart(long value, short index) {

		// lastFilled only moves up, and only once this slot holds both halves. setStart and setEnd
		// may come in either order; whichever call completes the pair advances it. Writing
		// Long.MIN_VALUE never lowers lastFilled. lastFilled can jump past lower incomplete slots,
		// which later read as Long.MIN_VALUE.
		boolean result;

		// If we have a valid slot number,
		if (index>=0&&index<slotCount) {

			// If a slot has not been allocated here yet,
			if (slots[index]==null) {

				// Allocate the slot.
				slots[index] = new Slot(this);

				// Set the end value to unused.
				slots[index].end = Long.MIN_VALUE;

			}

			// Store the value.
			slots[index].start = value;

			// If a valid value is now in both the start and end fields for this slot,
			if (slots[index].end!=Long.MIN_VALUE) {

				// If this is a new highest slot filled,
				if (index>lastFilled) {

					// Update the lastFilled index to use this new slot.
					lastFilled = index;

				}

			}

			// Return success to the caller.
			result = true;

		} else {

			// Return a failure indicator.
			result = false;

		}

		return result;

	}

	/**
	 * Returns the ending price for the indexed slot.
	 *
	 * @param index The array index of the wanted slot.
	 * @return The ending price, or Long.MIN_VALUE if the index is invalid.
	 */
	public long getEnd(short index) {

		long result;

		// If the index is invalid, or an unused slot,
		if (index<0||index>=slotCount||slots[index]==null) {

			// Return an "error" to the caller.
			result = Long.MIN_VALUE;

		} else {

			// Return the requested end price.
			result = slots[index].end;

		}

		return result;

	}

	/**
	 * Stores an ending price, and creates the slot if necessary.
	 *
	 * @param value The ending price value to store.
	 * @param index The index of the slot to store the value in.
	 * @return Success indicator - false if the index is invalid.
	 */
	public boolean setEnd(long value, short index) {

		// Mirrors setStart with start and end swapped; the two must apply the same rule for
		// lastFilled.
		boolean result;

		// If we have a valid slot number,
		if (index>=0&&index<slotCount) {

			// If a slot index has not been allocated here yet,
			if (slots[index]==null) {

				// Allocate the slot.
				slots[index] = new Slot(this);

				// Set the start value to unused.
				slots[index].start = Long.MIN_VALUE;

			}

			// Store the value.
			slots[index].end = value;

			// If a valid value is now in both the start and end fields for this slot,
			if (slots[index].start!=Long.MIN_VALUE) {

				// If this is a new highest slot filled,
				if (index>lastFilled) {

					// Update the lastFilled index to use this new slot.
					lastFilled = index;

				}

			}

			// Return success to the caller.
			result = true;

		} else {

			// Return a failure indicator.
			result = false;

		}

		return result;

	}

	/**
	 * Returns the index of the last filled slot.
	 *
	 * @return The index of the last filled slot.
	 */
	public short getLastFilled() {

		// Return the last filled index.
		return lastFilled;

	}

	/**
	 * Returns an array of the changes for each slot, in the price unit.
	 *
	 * @param maxIndex The maximum array index to include in the return.
	 * @return An array of all changes, or null if the collection is empty.
	 */
	public long[] getChanges(short maxIndex) {

		// The output length is min(maxIndex, lastFilled) + 1. For example, maxIndex 5 with
		// lastFilled 2 gives three entries. Any slot up to lastFilled that lacks either price
		// yields Long.MIN_VALUE, so each entry needs checking. A start of 200 and an end of 230
		// give 30.
		long[] result;

		// If an invalid index was supplied, or the collection is empty,
		if (maxIndex<0||lastFilled<0) {

			// Return an "error" to the caller.
			result = null;

		} else {

			// If the collection is shorter than the caller wants,
			if (lastFilled<maxIndex) {

				// Use the count of what's in the collection.
				maxIndex = lastFilled;

			}

			// Allocate the return array.
			result = new long[maxIndex+1];

			// Loop through the requested indices.
			for (int i=0; i<=maxIndex; i++) {

				// If this is an empty slot,
				if (slots[i]==null) {

					// Record no valid value for this slot.
					result[i] = Long.MIN_VALUE;

				} else if (slots[i].start==Long.MIN_VALUE || slots[i].end==Long.MIN_VALUE) {

					// Record no valid value for this slot.
					result[i] = Long.MIN_VALUE;

				} else {

					// Enter the net change for this slot.
					result[i] = slots[i].end - slots[i].start;

				}

			}

		}

		return result;

	}

	/**
	 * Returns an array of the percentage changes for each slot, in per-mills (tenths of a percent).
	 *
	 * @param maxIndex The maximum array index to include in the return.
	 * @return An array of all percentages, or null if the collection is empty.
	 */
	public short[] getPermilleChanges(short maxIndex) {

		// Example: start 200 and end 230 give (1.15 - 1) * 1000, about 150 per mille. The float
		// math yields about 149.99998, so the rounding step below brings it back to 150.
		short[] result;

		// If an invalid index was supplied, or the collection is empty,
		if (maxIndex<0||lastFilled<0) {

			// Return an "error" to the caller.
			result = null;

		} else {

			// If the collection is shorter than the caller wants,
			if (lastFilled<maxIndex) {

				// Use the count of what's in the collection.
				maxIndex = lastFilled;

			}

			// Allocate the return array.
			result = new short[maxIndex+1];

			// Initialize a calculation variable.
			float change;

			// Loop through the requested indices.
			for (int i=0; i<=maxIndex; i++) {

				// If this is an empty slot,
				if (slots[i]==null) {

					// Record no valid value for this slot.
					result[i] = Short.MIN_VALUE;

				} else if (slots[i].start==Long.MIN_VALUE || slots[i].end==Long.MIN_VALUE) {

					// Record no valid value for this slot.
					result[i] = Short.MIN_VALUE;

				} else {

					// Calculate the change in per-mills.
					change = (((float)slots[i].end / (float)slots[i].start) - 1) * 1000;

					// If the value is negative,
					short result2;
					// The short cast truncates toward zero, so adding or subtracting 0.5 rounds
					// halves away from zero. For example, -2.5 becomes -3.0 and then -3, and 2.5
					// becomes 3.
					if (change<0) {

						// Round away from zero.
						result2 = (short)(change - 0.5f);

					} else {

						// Round half up.
						result2 = (short)(change + 0.5f);

					}

					// Enter the change for this slot.
					result[i] = result2;

				}

			}

		}

		return result;

	}

	/**
	 * Returns an array of all start prices stored.
	 *
	 * @param maxIndex The maximum index to include in the return.
	 * @return An array of all prices, or null if the collection is empty.
	 */
	public long[] getStarts(short maxIndex) {

		// A start is reported only when its end is also set, so getStarts and getEnds always mark
		// the same slots as valid.
		long[] result;

		// If an invalid index was supplied, or the collection is empty,
		if (maxIndex<0||lastFilled<0) {

			// Return an "error" to the caller.
			result = null;

		} else {

			// If the collection is shorter than the caller wants,
			if (lastFilled<maxIndex) {

				// Use the count of what's in the collection.
				maxIndex = lastFilled;

			}

			// Allocate the return array.
			result = new long[maxIndex+1];

			// Loop through the requested indices.
			for (int i=0; i<=maxIndex; i++) {

				// If this is an empty slot,
				if (slots[i]==null) {

					// Record no valid value for this slot.
					result[i] = Long.MIN_VALUE;

				} else {

					// If either value in the slot is unused,
					if (slots[i].start==Long.MIN_VALUE || slots[i].end==Long.MIN_VALUE) {

						// Record no valid value for this slot.
						result[i] = Long.MIN_VALUE;

					} else {

						// Enter the start value into the result array.
						result[i] = slots[i].start;

					}

				}

			}

		}

		return result;

	}

	/**
	 * Returns an array of all end prices stored.
	 *
	 * @param maxIndex The maximum index to include in the return.
	 * @return An array of all prices, or null if the collection is empty.
	 */
	public long[] getEnds(short maxIndex) {

		long[] result;

		// If an invalid index was supplied, or the collection is empty,
		if (maxIndex<0||lastFilled<0) {

			// Return an "error" to the caller.
			result = null;

		} else {

			// If the collection is shorter than the caller wants,
			if (lastFilled<maxIndex) {

				// Use the count of what's in the collection.
				maxIndex = lastFilled;

			}

			// Allocate the return array.
			result = new long[maxIndex+1];

			// Loop through the requested indices.
			for (int i=0; i<=maxIndex; i++) {

				// If this is an empty slot,
				if (slots[i]==null) {

					// Record no valid value for this slot.
					result[i] = Long.MIN_VALUE;

				} else {

					// If either value in the slot is unused,
					if (slots[i].start==Long.MIN_VALUE || slots[i].end==Long.MIN_VALUE) {

						// Record no valid value for this slot.
						result[i] = Long.MIN_VALUE;

					} else {

						// Enter the end value into the result array.
						result[i] = slots[i].end;

					}

				}

			}

		}

		return result;

	}

	/**
	 * Returns the annualized return, as a float percentage.
	 *
	 * @param maxIndex The maximum index to include in the calculations.
	 * @return The annualized return (returns -9.223372E18F on an error).
	 */
	public float getAnnualizedReturn(short maxIndex) {

		// Unlike the other getters, a maxIndex at or past slotCount is rejected here rather than
		// clamped. Callers must compare the result with the exact -9.223372E18F value.
		float result;

		// If an invalid index was supplied, or the collection is empty,
		if (maxIndex<0||maxIndex>=slotCount||lastFilled<0) {

			// Return an "error" to the caller.
			result = -9.223372E18F;

		} else {

			// If the collection is shorter than the caller wants,
			if (lastFilled<maxIndex) {

				// Use the count of what's in the collection.
				maxIndex = lastFilled;

			}

			// Initialize a return value.
			double value2 = 1;

			// Initialize a counter of how many records were actually filled.
			int count = 0;

			// Loop through 'maxIndex' number of slots.
			for (int i=0; i<=maxIndex; i++) {

				// If this is an empty slot,
				if (slots[i]==null) {

					// Skip this slot.
					continue;

				} else {

					// If either value in the slot is unused,
					if (slots[i].start==Long.MIN_VALUE || slots[i].end==Long.MIN_VALUE) {

						// Skip this slot.
						continue;

					} else {

						// If the starting value is zero,
						if (slots[i].start==0) {
							
							// Skip this slot.
							continue;
							
						}

						// Multiply the running result by the factor for this slot (end/start).
						value2 *= (double)slots[i].end / slots[i].start;

						// Increment the record count.
						count++;

					}

				}

			}

			// If there are no valid records,
			if (count==0) {

				// Return an "invalid" value.
				result = -9.223372E18F;

			} else {

				// Raise the running result to the power of 4 divided by the valid record count.
				value2 = Math.pow(value2, 4.0 / count);

				// Subtract 1, multiply by 100 to convert to a decimal percentage representation.
				value2 -= 1;
				// Slots with a zero start are skipped so the division cannot fail. The per-slot
				// factors are multiplied, then raised to 4 / count. For two slots each at 1.1:
				// 1.21 raised to the power 2 gives 1.4641, so the result is 46.41.
				value2 *= 100;

				// Convert the result to a float and return it.
				result = (float)value2;

			}

		}

		return result;

	}

}
