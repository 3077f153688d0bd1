package com.elvato.game.stockmarket.collections;

import com.elvato.game.stockmarket.headlines.Toggles;

/**
 * Fixed-size list of shorts that only grows by appending; nothing is removed and the array never
 * resizes. Capacity is always Toggles.quarterCount + 3, and unused slots hold Short.MIN_VALUE. get and
 * isValidIndex test against capacity, not lastIndex, so reading past lastIndex returns that fill
 * value.
 */
public class ShortList {

	/** The index of the last filled slot. */
	private short lastIndex;

	/** The number of slots. */
	private short capacity;

	/** An array containing the items. */
	private short[] items;

	/**
	 * Constructor.
	 */
	public ShortList() {

		// Initialize the lastIndex.
		lastIndex = -1;

		// Initialize the capacity.
		capacity = (short)(Toggles.quarterCount + 2 + 1);

		// Initialize the items array.
		items = new short[capacity];

		// Initialize all slots as empty.
		for (int i=0; i<capacity; i++) {

			// Mark this slot as empty.
			items[i] = Short.MIN_VALUE;

		}

	}

	/**
	 * Constructor.
	 *
	 * @param values An optional array of values to preload the list with.
	 */
	public ShortList(short[] values) {

		int i;

		// Initialize the lastIndex.
		lastIndex = -1;

		// Initialize the capacity.
		capacity = (short)(Toggles.quarterCount + 2 + 1);

		// Initialize the items array.
		items = new short[capacity];

		// Initialize all slots as empty.
		for (i=0; i<capacity; i++) {

			// Mark this slot as empty.
			items[i] = Short.MIN_VALUE;

		}

		// If an array to load from was passed,
		if (values!=null) {

			// Determine the source length.
			i = values.length;
			// Extra source values beyond capacity are dropped without error. A zero-length array
			// gives lastIndex -1, the same state as the no-argument constructor.
			if (i>capacity) i = capacity;

			// Loop through the array.
			for (int j=0; j<i; j++) {

				// Transfer the value.
				items[j] = values[j];

			}

			// Update the lastIndex.
			lastIndex = (short)(i - 1);

		}

	}

	/**
	 * Returns the lastIndex.
	 *
	 * @return lastIndex.
	 */
	public short getLastIndex() {

		// Return the index of the last filled slot.
		return lastIndex;

	}

	/**
	 * Returns the indexed item.
	 *
	 * @param index The requested index.
	 * @return The indexed item, or Short.MIN_VALUE if the index is invalid.
	 */
	public short get(short index) {

		// If the index is invalid,
		if (!isValidIndex(index)) {

			// Return the error value.
			return Short.MIN_VALUE;

		}

		// Return the specified item.
		return items[index];

	}

	/**
	 * Returns the list as an array.
	 *
	 * @param maxIndex The maximum index to return.
	 * @return The array, or null if the list is empty.
	 */
	public short[] toArray(short maxIndex) {

		// The result length is min(maxIndex, lastIndex) + 1; maxIndex 5 with lastIndex 2 returns
		// three items. On a non-empty list a maxIndex of -1 gives an empty array rather than null.
		short[] result;

		// If the list is empty,
		if (lastIndex<0) {

			// Set the return value to null.
			result = null;

		} else {

			// If the requested maxIndex is bigger than the last element index,
			if (lastIndex<maxIndex) {

				// Reduce the maxIndex to the maximum amount that's in the list.
				maxIndex = lastIndex;

			}

			// Allocate the return array.
			result = new short[maxIndex+1];

			// Transfer all items into the return array.
			for (int i=0; i<maxIndex+1; i++) {

				// Transfer this item.
				result[i] = items[i];

			}

		}

		// Return the array.
		return result;

	}

	/**
	 * Adds an entry at the next available index.
	 *
	 * @param value The value to add.
	 * @return An indicator of success (true on success).
	 */
	public boolean add(short value) {

		// Full once lastIndex reaches capacity - 1. A failed add changes nothing, so callers must
		// check the result to know the value was kept.
		boolean result;

		// If the collection is full,
		if (lastIndex>=capacity-1) {

			// Return a failure.
			result = false;

		} else {

			// Advance to the next free slot in the collection.
			lastIndex++;

			// Store the value in the specified slot.
			items[lastIndex] = value;

			// Return success.
			result = true;

		}

		return result;

	}

	/**
	 * Ensures the given index would be a valid index into the items array.
	 *
	 * @param index The desired index.
	 * @return True if everything is OK, false if the index is invalid for the items array.
	 */
	public boolean isValidIndex(short index) {

		// If it's outside the bounds of the items list,
		if (index<0||index>=capacity) {

			// Return an "invalid" response.
			return false;

		}

		// Return a "valid" response.
		return true;

	}

}
