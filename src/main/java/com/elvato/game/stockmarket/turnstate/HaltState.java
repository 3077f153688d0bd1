/*
 * Holds a halted player's figures: id, remaining turns, market record and settings, plus a balance
 * and interest rate read from the snapshot tag's payload current value and return percent. Only
 * setRemainingTurns changes anything after construction.
 */
package com.elvato.game.stockmarket.turnstate;

import com.elvato.game.stockmarket.holdings.Tag;
import com.elvato.game.stockmarket.marketdata.MarketRecord;
import com.elvato.game.stockmarket.marketdata.MarketSnapshot;
import com.elvato.game.stockmarket.messages2.Packet;

public class HaltState extends State {

	private int playerId;
	private long balance;
	private float interestRate;
	private int remainingTurns;
	private MarketRecord holdings;
	private MarketSnapshot settings;
	private Tag snapshot;

	public HaltState(int playerId, int remainingTurns, MarketRecord holdings, MarketSnapshot settings, Tag snapshot) {
		super(StateType.HALT_STATE);
		// With a null snapshot every field keeps its default, so id, balance, rate and turns all
		// read as zero.
		if(snapshot != null) {
			this.playerId = playerId;
			this.balance = snapshot.getPayload().getCurrentValue();
			this.interestRate = snapshot.getPayload().getReturnPercent();
			this.remainingTurns = remainingTurns;
			this.holdings = holdings;
			this.settings = settings;
			this.snapshot = snapshot;
		}
	}

	public int getPlayerId() {
		return playerId;
	}

	public void setRemainingTurns(int remainingTurns) {
		this.remainingTurns = remainingTurns;
	}

	public long getBalance() {
		return balance;
	}

	public float getInterestRate() {
		return interestRate;
	}

	public int getRemainingTurns() {
		return remainingTurns;
	}

	@Override
	public Packet toSaveState() {
		return null;
	}
}
