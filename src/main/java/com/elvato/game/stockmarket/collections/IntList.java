package com.elvato.game.stockmarket.collections;

import com.elvato.game.stockmarket.headlines.Toggles;

/**
 * Fixed-size append-only list of ints with capacity Toggles.quarterCount + 3; unused slots hold -1. A stored
 * -1 reads the same as an unused slot or an invalid index.
 */
public class IntList {

	/** The index of the last filled slot. */
	private short lastIndex;

	/** The number of slots. */
	private short capacity;

	/** An array containing the items. */
	private int[] items;

	/**
	 * Constructor.
	 */
	public IntList() {

		// Initialize the lastIndex.
		lastIndex = -1;

		// Initialize the capacity.
		capacity = (short)(Toggles.quarterCount + 2 + 1);

		// Initialize the items array.
		items = new int[capacity];

		// Initialize all slots as empty.
		for (int i=0; i<capacity; i++) {

			// Mark this slot as empty.
			items[i] = -1;

		}

	}

	/**
	 * Constructor.
	 *
	 * @param values An optional array of values to preload the list with.
	 */
	public IntList(int[] values) {

		int i;

		// Initialize the lastIndex.
		lastIndex = -1;

		// Initialize the capacity.
		capacity = (short)(Toggles.quarterCount + 2 + 1);

		// Initialize the items array.
		items = new int[capacity];

		// Initialize all slots as empty.
		for (i=0; i<capacity; i++) {

			// Mark this slot as empty.
			items[i] = -1;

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
	 * @return The indexed item, or -1 if the index is invalid.
	 */
	public int get(short index) {

		// If the index is invalid,
		if (!isValidIndex(index)) {

			// Return the error value.
			return -1;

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
	public boolean add(int value) {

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
	public int[] toArray(short maxIndex) {

		// The result length is min(maxIndex, lastIndex) + 1; maxIndex 5 with lastIndex 2 gives
		// three items. A maxIndex of -1 on a non-empty list gives an empty array, not null.
		int[] result;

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
			result = new int[maxIndex+1];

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
		// get returns its -1 fill.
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
