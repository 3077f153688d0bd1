/*
 * Keeps one entry per distinct market-and-side pair, counting duplicates by reference rather than
 * storing them. Entries are found by a linear scan using Transaction.matches.
 */
package com.elvato.game.stockmarket.turnstate;

import com.elvato.collections.ObjectLinkedList;

public class TransactionLog {

	private ObjectLinkedList entries;

	public TransactionLog() {
		this.entries = new ObjectLinkedList();
	}

	public Transaction get(int index) {
		return (Transaction)entries.get(index);
	}

	// Matching transactions share one entry and only raise its reference count
	public AddResult add(Transaction transaction) {
		AddResult result = AddResult.FAILED;
		if(transaction != null) {
			boolean exists = false;
			for(Object object : entries) {
				Transaction entry = (Transaction)object;
				if(transaction.matches(entry)) {
					exists = true;
					entry.addReference();
					result = AddResult.ADDED_REFERENCE;
					break;
				}
			}
			if(!exists) {
				// The caller's own object is stored, starting at 1 reference, so later changes to
				// it, such as setPeriod, show up in the log.
				transaction.addReference();
				entries.add(transaction);
				result = AddResult.ADDED_NEW_TRANSACTION;
			}
		}
		return result;
	}

	public void clear() {
		entries.clear();
	}

	public int size() {
		return entries.size();
	}

	/**
	 * Returns the stored entry, not the argument, after lowering its count. The entry leaves the
	 * list when its count reaches 0, and the method returns null when nothing matches.
	 */
	public Transaction remove(Transaction transaction) {
		Transaction entry = null;
		if(transaction != null) {
			for(Object object : entries) {
				entry = (Transaction)object;
				if(transaction.matches(entry)) {
					break;
				} else {
					entry = null;
				}
			}
			if(entry == null) return null;
			entry.removeReference();
			if(entry.getReferences() <= 0) {
				entries.remove(entry);
			}
		}
		return entry;
	}

	public boolean contains(Transaction transaction) {
		if(transaction == null) {
			return false;
		}
		if(entries == null) {
			return false;
		}
		if(entries.size() <= 0) {
			return false;
		}
		for(Object object : entries) {
			if(((Transaction)object).matches(transaction)) return true;
		}
		return false;
	}
}
