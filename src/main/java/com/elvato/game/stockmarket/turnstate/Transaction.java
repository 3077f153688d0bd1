/*
 * One order in a turn's log: its market code, a buy or sell side, the slot kind it was charged to,
 * and a reference count that TransactionLog raises and lowers as matching orders come and go.
 */
package com.elvato.game.stockmarket.turnstate;

import com.elvato.game.stockmarket.market.MarketCode;

public class Transaction {

	private MarketCode market;
	private OrderSide side;
	private SettlementKind period;
	private int references;

	public Transaction(Transaction transaction) {
		if(transaction != null) {
			this.market = transaction.market;
			this.side = transaction.side;
			this.period = transaction.period;
			this.references = transaction.references;
		} else {
			// A null source yields a code built from short 0 with a null side, so the copy never
			// matches anything.
			this.market = new MarketCode((short)0);
			this.side = null;
			this.period = null;
			this.references = 0;
		}
	}

	public Transaction(MarketCode market, OrderSide side, SettlementKind period) {
		this.market = market;
		this.side = side;
		this.period = period;
		this.references = 0;
	}

	public MarketCode getMarket() {
		return market;
	}

	public void setPeriod(SettlementKind period) {
		this.period = period;
	}

	public boolean matches(Transaction transaction) {
		// Identity is the packed market code plus the side; period and references are ignored, and
		// any null field fails the match.
		return (transaction != null && market != null && transaction.market != null && side != null && transaction.side != null && market.getPacked() == transaction.market.getPacked() && side == transaction.side);
	}

	public OrderSide getSide() {
		return side;
	}

	public SettlementKind getPeriod() {
		return period;
	}

	public int getReferences() {
		return references;
	}

	public void addReference() {
		references++;
	}

	public void removeReference() {
		references--;
	}
}
