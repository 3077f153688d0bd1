/*
 * Tracks one player's turn budget: quarterly and general slots, and a log of non-bond
 * transactions. A new log entry spends a quarterly slot, or a general one if none remain, and
 * records which kind it took. A matching repeat only adds a reference and costs nothing. Removing
 * gives the slot back only when the last reference goes. snapshot copies the counters and the log
 * into a TurnState for saving.
 */
package com.elvato.game.stockmarket.turnstate;

import com.elvato.game.stockmarket.headlines.PlayerTitles;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.messages2.Packet;
import com.elvato.game.stockmarket.messages2.TurnState;

/**
 * A player's turn: the current quarter, quarterly and general slot counts, and a log that
 * reference-counts matching transactions.
 */
public class PlayerTurnState extends State {

	private int level;
	private short quarter;
	private int quarterlyTurns;
	private int generalTurns;
	private TransactionLog transactions;

	public PlayerTurnState(int level, short quarter, int quarterlyTurns, int turnsRemaining) {
		super(StateType.PLAYER_TURN_STATE);
		this.level = level;
		this.quarter = quarter;
		this.quarterlyTurns = quarterlyTurns;
		this.generalTurns = turnsRemaining;
		this.transactions = new TransactionLog();
	}

	/**
	 * The TurnState getters are read in the same order snapshot() passes level, quarter, quarterly
	 * and general counts. A null state leaves zeros and an empty log.
	 */
	public PlayerTurnState(TurnState state) {
		super(StateType.PLAYER_TURN_STATE);
		transactions = new TransactionLog();
		if(state != null) {
			this.level = state.getLevel();
			this.quarter = state.getQuarter();
			this.quarterlyTurns = state.getQuarterlyTransactions();
			this.generalTurns = state.getGeneralTransactions();
			// Restored holdings go through the log's add, which merges matches, and spend no
			// slots; the counters come straight from the saved state.
			for(int i = 0; i < state.getHoldingCount(); i++) {
				transactions.add(state.getHoldings()[i]);
			}
		}
	}

	public int getLevel() {
		return level;
	}

	public void setQuarterlyTurns(int turnsRemaining) {
		this.quarterlyTurns = turnsRemaining;
	}

	public void setQuarter(short quarter) {
		this.quarter = quarter;
	}

	public boolean canAcceptTransaction(Transaction transaction) {
		// Allowed while any slot remains, for any bond-market transaction, or when a matching
		// entry already exists, since adding it would only raise that entry's reference count.
		boolean available = false;
		if(transaction != null) {
			if(quarterlyTurns > 0) available = true;
			else if(generalTurns > 0) available = true;
			else if(transaction.getMarket().getMarket() == MarketType.BOND_MARKET) available = true;
			else if(transactions.contains(transaction)) available = true;
		}
		return available;
	}

	public short getQuarter() {
		return quarter;
	}

	public boolean addTransaction(Transaction transaction) {
		boolean result = false;
		if(transaction != null) {
			// Bond-market transactions are never logged or charged, and this method returns false
			// for them.
			if(transaction.getMarket().getMarket() != MarketType.BOND_MARKET) {
				AddResult addResult = transactions.add(transaction);
				if(addResult == AddResult.ADDED_NEW_TRANSACTION) {
					// A new entry uses up a quarterly slot first, then a general one
					if(quarterlyTurns > 0) {
						transaction.setPeriod(SettlementKind.QUARTERLY);
						quarterlyTurns--;
					} else {
						transaction.setPeriod(SettlementKind.GENERAL);
						generalTurns--;
					}
					result = true;
				} else if(addResult == AddResult.ADDED_REFERENCE) {
					result = true;
				}
			}
		}
		return result;
	}

	public void setGeneralTurns(int generalTurns) {
		this.generalTurns = generalTurns;
	}

	public int getQuarterlyTurns() {
		return quarterlyTurns;
	}

	public boolean removeTransaction(Transaction transaction) {
		boolean result = false;
		if(transaction != null) {
			if(transaction.getMarket().getMarket() != MarketType.BOND_MARKET) {
				Transaction transactionActual = transactions.remove(transaction);
				if(transactionActual != null) {
					transactionActual.getPeriod();
					// A slot comes back only at zero references: adding the same BUY twice spends
					// one slot and leaves 2 references; the first remove leaves 1 and refunds
					// nothing, and the second drops the entry and returns the slot to the kind
					// that paid for it.
					if(transactionActual.getPeriod() == SettlementKind.QUARTERLY && transactionActual.getReferences() <= 0) {
						quarterlyTurns++;
					} else if(transactionActual.getPeriod() == SettlementKind.GENERAL && transactionActual.getReferences() <= 0) {
						generalTurns++;
					}
					result = true;
				}
			}
		}
		return result;
	}

	public int getGeneralTurns() {
		return generalTurns;
	}

	@Override
	public Packet toSaveState() {
		return snapshot();
	}

	public void reset() {
		// Only quarterly slots return to the initial value. General slots and the quarter stay as they
		// are, and clearing the log refunds nothing.
		quarterlyTurns = PlayerTitles.quarterlyTransactions;
		transactions.clear();
	}

	public TurnState snapshot() {
		Transaction[] transactionsSnapshot = new Transaction[transactions.size()];
		for(int i = 0; i < transactionsSnapshot.length; i++) {
			Transaction transaction = transactions.get(i);
			// Each entry is copied, so later reference changes in the live log do not alter the
			// saved counts.
			transactionsSnapshot[i] = new Transaction(transaction);
		}
		return new TurnState(level, quarter, quarterlyTurns, generalTurns, transactionsSnapshot);
	}
}
