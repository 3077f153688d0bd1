/*
 * During a player's turn, snapshots the portfolio, the markets and the account for the current
 * quarter. It has the tracker generate news from the first two and returns them all in an
 * UpdateMessage. On success it clears the state's dirty flag; outside a player's turn it returns
 * INVALID_COMMAND and leaves the state as it was.
 */
package com.elvato.game.stockmarket.command;

import com.elvato.game.stockmarket.holdings.Tag;
import com.elvato.game.stockmarket.lists.NameTable;
import com.elvato.game.stockmarket.marketdata.MarketRecord;
import com.elvato.game.stockmarket.marketdata.MarketSnapshot;
import com.elvato.game.stockmarket.messages3.ActionError;
import com.elvato.game.stockmarket.messages3.ErrorMessage;
import com.elvato.game.stockmarket.messages3.UpdateMessage;
import com.elvato.game.stockmarket.state.StateManager;
import com.elvato.game.stockmarket.turnstate.PlayerTurnState;
import com.elvato.game.stockmarket.turnstate.State;
import com.elvato.game.stockmarket.turnstate.StateType;

/**
 * UpdateCommand.java
 * 
 * Description: Represents an update command.
 * 
 */

public class UpdateCommand extends Command {
	int periods;

	public UpdateCommand(int periods){
		super(CommandType.UPDATE_COMMAND);
		this.periods = periods;
	}

	@Override
	public State execute(StateManager manager){
		setExecuted(false);
		if(manager == null) return null;

		State state = manager.getState();
		if(state.getType() != StateType.PLAYER_TURN_STATE){
			setResult(new ErrorMessage(ActionError.INVALID_COMMAND));
			return manager.getState();
		}
		
		PlayerTurnState playerState = (PlayerTurnState)state;
		short quarter = playerState.getQuarter();
		
		// All three snapshots use the turn state's quarter, so the message describes one point in
		// time.
		MarketRecord stocks = manager.getPortfolio().snapshot(quarter);
		MarketSnapshot market = manager.getMarkets().snapshot(quarter);
		Tag tag = manager.getAccount().takeSnapshot(quarter);
		
		// News is read only after generate has been given these snapshots.
		manager.getTracker().generate(stocks, market);
		NameTable nameTable = manager.getTracker().getNews();
				
		setResult(new UpdateMessage(playerState.getQuarterlyTurns(), playerState.getGeneralTurns(), stocks, market, tag, nameTable));
		// The dirty flag is cleared only on this success path.
		state.setDirty(false);
		setExecuted(true);
		
		return manager.getState();
	}
}
