package com.elvato.game.stockmarket.collections;

import com.elvato.game.stockmarket.headlines.Toggles;

/**
 * Fixed-size append-only list of bytes with capacity Toggles.quarterCount + 3; unused slots hold
 * Byte.MIN_VALUE. A stored Byte.MIN_VALUE reads the same as an unused slot or an invalid index.
 */
public class ByteList {

	/** The index of the last filled slot. */
	private short lastIndex;

	/** The number of slots. */
	private short capacity;

	/** An array containing the items. */
	private byte[] items;

	/**
	 * Constructor.
	 */
	public ByteList() {

		// Initialize the lastIndex.
		lastIndex = -1;

		// Initialize the capacity.
		capacity = (short)(Toggles.quarterCount + 2 + 1);

		// Initialize the items array.
		items = new byte[capacity];

		// Initialize all slots as empty.
		for (int i=0; i<capacity; i++) {

			// Mark this slot as empty.
			items[i] = Byte.MIN_VALUE;

		}

	}

	/**
	 * Constructor.
	 *
	 * @param values An optional array of values to preload the list with.
	 */
	public ByteList(byte[] values) {

		int i;

		// Initialize the lastIndex.
		lastIndex = -1;

		// Initialize the capacity.
		capacity = (short)(Toggles.quarterCount + 2 + 1);

		// Initialize the items array.
		items = new byte[capacity];

		// Initialize all slots as empty.
		for (i=0; i<capacity; i++) {

			// Mark this slot as empty.
			items[i] = Byte.MIN_VALUE;

		}

		// If an array to load from was passed,
		if (values!=null) {

			// Determine the source length.
			i = values.length;
			// Extra source values beyond capacity are dropped without error. A zero-length array
			// leaves lastIndex at -1, the empty state.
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
	 * Returns the indexed item.
	 *
	 * @param index The requested index.
	 * @return The indexed item, or Byte.MIN_VALUE if the index is invalid.
	 */
	public byte get(short index) {

		// If the index is invalid,
		if (!isValidIndex(index)) {

			// Return the error value.
			return Byte.MIN_VALUE;

		}

		// Return the specified item.
		return items[index];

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
	 * Adds an entry at the next available index.
	 *
	 * @param value The value to add.
	 * @return An indicator of success (true on success).
	 */
	public boolean add(byte value) {

		// Full once lastIndex reaches capacity - 1. A failed add leaves the list unchanged.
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
	 * Returns the list as an array.
	 *
	 * @param maxIndex The maximum index to return.
	 * @return The array, or null if the list is empty.
	 */
	public byte[] toArray(short maxIndex) {

		// The result length is min(maxIndex, lastIndex) + 1; maxIndex 5 with lastIndex 2 gives
		// three items. A maxIndex of -1 on a non-empty list gives an empty array, not null.
		byte[] result;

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
			result = new byte[maxIndex+1];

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
	 * Ensures the given index would be a valid index into the items array.
	 *
	 * @param index The requested index.
	 * @return Success indicator (true if everything is OK, false if the index is invalid for the items array).
	 */
	public boolean isValidIndex(short index) {

		// Bounds come from capacity, not lastIndex, so an in-range but unfilled index passes and
		// get returns its Byte.MIN_VALUE fill.
		boolean result;

		// If it's outside the bounds of the items list,
		if (index<0||index>=capacity) {

			// Return an "invalid" response.
			result = false;

		} else {

			// Return a "valid" response.
			result = true;

		}

		return result;

	}

}
