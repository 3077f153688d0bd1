/*
 * Keeps a player's cash and the initial cash, an ordered list of funds with no two of the same
 * type, and a history of the portfolio's total value per period. addFund builds the list, either
 * directly or while a saved Bar is read back in the second constructor. applyGain and applyLoss
 * each recompute the total as cash plus the value of every fund that qualifies for a period, then
 * record it as that period's start or end in the history. snapshot packs cash, the initial cash,
 * each fund's profile and the history into a Bar of the same shape the second constructor reads.
 */
package com.elvato.game.stockmarket.portfolio;

import com.elvato.game.stockmarket.headlines.Toggles;
import com.elvato.game.stockmarket.collections.PriceHistory;
import com.elvato.game.stockmarket.holdings.Bar;
import com.elvato.game.stockmarket.holdings.Position;
import com.elvato.game.stockmarket.markets.Portfolio;

/**
 * Holds cash, a singly linked list of funds with at most one fund per StrategyType, and a
 * PriceHistory of total values.
 */
public class PlayerPortfolio {
	/**
	 * Changed only by deposit and withdraw after construction; applyGain and applyLoss use it as
	 * the base of each total.
	 */
	private long cash;
	private long initialCash;
	private Node head;
	/**
	 * Kept equal to the list length by addFund. getFundAt uses it as its range limit and snapshot
	 * uses it to size its array.
	 */
	private int holdingCount;
	private PriceHistory levels;
	private long totalValue;
	
	public PlayerPortfolio(long cash, long totalValue) {
		this.cash = cash;
		this.initialCash = cash;
		head = null;
		holdingCount = 0;
		levels = new PriceHistory(totalValue);
		// The constructor's totalValue argument seeds the history only. The field starts at
		// Long.MIN_VALUE, meaning not valued yet, until applyGain or applyLoss sets it.
		this.totalValue = Long.MIN_VALUE;
	}
	
	// construct a portfolio from a previously saved snapshot
	public PlayerPortfolio(Bar savedBar) {
		if(savedBar != null) {
			// snapshot passes cash and initialCash as the Bar's first two arguments; they come
			// back here through getOpen and getHigh.
			cash = savedBar.getOpen();
			initialCash = savedBar.getHigh();
			for(int i = 0; i < savedBar.getPositionCount(); ++i) {
				Position position = savedBar.getPosition(i);
				if(position != null) {
					// addFund rejects a second fund of the same type, so a saved bar that lists a
					// type twice keeps only the first.
					addFund(Strategy.create(position));
				}
			}
			levels = new PriceHistory(savedBar.getClose(), savedBar.getBuyPrices(), savedBar.getSellPrices());
			// Resumes from the last filled level in the restored history rather than recomputing
			// it.
			totalValue = levels.getLastFilled();
		} else {
			// Without a saved bar the portfolio starts with 10000 cash, no funds and an empty
			// history.
			cash = 10000;
			initialCash = cash;
			head = null;
			holdingCount = 0;
			levels = new PriceHistory(0);
			totalValue = Long.MIN_VALUE;
		}
	}
	
	public long getCash() {
		return cash;
	}
	
	/**
	 * Walks the list from the head, so the cost grows with i. Returns null when i is out of range.
	 */
	public Strategy getFundAt(int i) {
		Strategy toReturn = null;
		// Example: with three funds, i = 2 follows next twice from head and returns the third
		// fund; i = 3 or -1 skips the walk and returns null.
		if(i >= 0 && i < holdingCount) {
			Node current = head;
			for(int j = 0; j < i; ++j) {
				current = current.next;
			}
			toReturn = current.fund;
		}
		return toReturn;
	}
	
	public Strategy findFund(StrategyType type) {
		Strategy toReturn = null;
		if(type != null) {
			Node current = head;
			while(current != null) {
				// Stops at the first match. A null type skips the walk and returns null.
				if(current.fund.getType() == type) {
					toReturn = current.fund;
					break;
				}
				// advance
				current = current.next;
			}	
		}
		return toReturn;				
	}
	
	// save a snapshot of the portfolio
	public Bar snapshot(short period) {
		Bar toReturn = null;
		// Returns null for an out-of-range period or when there are no funds.
		if(period >= 0 && period <= Toggles.quarterCount && holdingCount > 0) {
			// Sized from holdingCount, which always equals the number of nodes.
			Position[] positions = new Position[holdingCount];
			int index = 0;
			Node current = head;
			while(current != null) {
				if(current.fund != null) {
					// Each fund is asked for its own profile of the requested period.
					positions[index] = current.fund.getProfile(period);
					index += 1;
				}
				current = current.next;
			}
			// The count passed is index, the number of nodes that had a fund. Any trailing array
			// entries stay null.
			toReturn = new Bar(cash,initialCash,levels.getTime(),positions,(byte) index,levels.getStarts(period),levels.getEnds(period),period);
		}
		return toReturn;
	}
	
	// add 'amount' cash to the portfolio
	public void deposit(long amount) {
		// The amount is not checked, so a negative amount lowers cash.
		cash+= amount;
	}
	
	public boolean addFund(Strategy toAdd) {
		boolean toReturn = false;
		if(toAdd != null) {
			Node list = head;
			Node last = null;
			while(list != null) {
				// make sure we don't have this Strategy already
				if(list.fund.getType() == toAdd.getType()) {
					// A duplicate type leaves the list and holdingCount unchanged.
					return false;
				}
				// advance
				last = list;
				list = list.next;
			}
			// append new fund to the end of the list
			Node added = new Node(this);
			added.fund = toAdd;
			// An empty list makes the new node the head, with a count of one.
			if(last == null) {				
				added.next = null;
				head = added;
				holdingCount = 1;
				return true;
			} 
			last.next = added;
			added.next = null;
			++holdingCount;
			return true;
		}
		return toReturn;
	}
	
	public boolean applyGain(Portfolio gain, short period) {
		boolean toReturn = false;
		// A null gain or a period outside 0 to getSlotCount inclusive returns false and leaves
		// totalValue as it was. Example: cash 1000, one funded fund starting at 500 and one
		// unfunded fund gives a total of 1500.
		if(gain != null && period >= 0 && period <= PriceHistory.getSlotCount()) {
			// The total starts at cash and adds only funds whose isFunded returns true. isFunded
			// also writes that fund's ledger start, so it must run before getStart is read.
			totalValue = cash;
			Node current = head;
			while(current != null) {
				if(current.fund != null) {
					if(current.fund.isFunded(gain,period)) {
						// add fund's starting value of target period to totalValue
						totalValue+= current.fund.getLedger().getStart(period);
					}
				}
				current = current.next;
			}
			// record this total value in the portfolio's history
			toReturn = levels.setStart(totalValue,period);
		}
		return toReturn;
	}
	
	public int getFundCount() {
		return holdingCount;
	}

	public void withdraw(long amount) {
		// No floor is applied, so cash can fall below zero.
		cash-= amount;
	}
	
	public boolean applyLoss(Portfolio loss, short period) {
		boolean toReturn = false;
		// The rules match applyGain. A null loss or an out-of-range period returns false and
		// leaves totalValue as it was.
		if(loss != null && period >= 0 && period <= PriceHistory.getSlotCount()) {
			// Same pattern as applyGain. needsRebalance writes the fund's ledger end, which is
			// then read back and added to the total.
			totalValue = cash;
			Node current = head;
			while(current != null) {
				if(current.fund != null) {
					if(current.fund.needsRebalance(loss,period)) {
						// add fund's ending value of target period to totalValue
						totalValue+= current.fund.getLedger().getEnd(period);
					}
				}
				current = current.next;
			}
			// record this total value in the portfolio's history
			toReturn = levels.setEnd(totalValue,period);
		}
		return toReturn;		
	}
	
	public PriceHistory getLevels() {
		return levels;
	}
	
	public long getTotalValue() {
		// Reads Long.MIN_VALUE until applyGain or applyLoss runs. A portfolio restored from a Bar
		// starts at the history's last filled level.
		return totalValue;
	}
}
