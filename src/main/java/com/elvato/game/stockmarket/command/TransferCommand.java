/*
 * Moves a number of shares of one security from one fund to another during a player's turn, and
 * can move them back. execute rejects SHORT or MARGIN on either side and needs both funds in the
 * portfolio, each holding the security. It then has the source create receipts for the shares and
 * offers each receipt to the destination through accepts. No cash changes hands and no transaction
 * is recorded on the turn state; gains are recomputed and open positions raise
 * FundOutOfBalanceEvents. undo repeats the trade in the other direction and reports the statistics
 * messages saved by execute.
 */
package com.elvato.game.stockmarket.command;

import com.elvato.game.stockmarket.events.FundOutOfBalanceEvent;
import com.elvato.game.stockmarket.holdings.Position;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.messages3.ActionError;
import com.elvato.game.stockmarket.messages3.ErrorMessage;
import com.elvato.game.stockmarket.messages3.ParameterError;
import com.elvato.game.stockmarket.messages3.TransferError;
import com.elvato.game.stockmarket.messages3.TransferUpdate;
import com.elvato.game.stockmarket.portfolio.Strategy;
import com.elvato.game.stockmarket.portfolio.StrategyType;
import com.elvato.game.stockmarket.receipts.Receipt;
import com.elvato.game.stockmarket.state.StateManager;
import com.elvato.game.stockmarket.turnstate.PlayerTurnState;
import com.elvato.game.stockmarket.turnstate.State;
import com.elvato.game.stockmarket.turnstate.StateType;

/**
 * TransferCommand
 *
 * Description: The TransferCommand represents a Transfer Command
 * in the standard State Pattern.  When executed, it transfers a 
 * specified number of shares between separate funds.
 *  
 *
 */

public class TransferCommand extends Command 
{
	private MarketCode security;
	private int shares;
	private StrategyType sourceFund;
	private StrategyType destinationFund;
	
	/**
	 * Receipts drawn by the last execute or undo; undo needs it non-null and then replaces it with
	 * the receipts drawn from the destination.
	 */
	private Receipt[]	receipts;
	
	public TransferCommand(MarketCode security, int shares, StrategyType source, StrategyType destination)
	{
		super(CommandType.TRANSFER_COMMAND);
		this.security = security;
		this.shares = shares;
		this.sourceFund = source;
		this.destinationFund = destination;
		
		this.receipts = null;
	}

	@Override
	public State execute(StateManager manager)
	{
		// Cleared first so every failure path leaves the command not executed, which undo checks.
		setExecuted(false);
		
		if(manager == null) return null;
		if(manager.getState().getType() != StateType.PLAYER_TURN_STATE)	{
			setResult(new ErrorMessage(ActionError.INVALID_COMMAND));
			return manager.getState();
		}
		
		PlayerTurnState playerState = (PlayerTurnState)manager.getState();
		short quarter = playerState.getQuarter();

		
		if(security == null || shares <= 0 || sourceFund == null || destinationFund == null) {
			setResult(new ErrorMessage(ActionError.INVALID_FORMAT, ParameterError.INVALID_PARAMETER.getCode()));
			return manager.getState();
		}
		
		// Checked in this order, so SHORT to MARGIN reports CANNOT_TRANSFER_FROM_SHORT.
		if(sourceFund == StrategyType.SHORT) {
			setResult(new ErrorMessage(ActionError.UNABLE_TO_TRANSFER, TransferError.CANNOT_TRANSFER_FROM_SHORT.getCode()));
			return manager.getState();			
		}
		if(destinationFund == StrategyType.SHORT) {
			setResult(new ErrorMessage(ActionError.UNABLE_TO_TRANSFER, TransferError.CANNOT_TRANSFER_TO_SHORT.getCode()));
			return manager.getState();						
		}
		if(sourceFund == StrategyType.MARGIN) {
			setResult(new ErrorMessage(ActionError.UNABLE_TO_TRANSFER, TransferError.CANNOT_TRANSFER_FROM_MARGIN.getCode()));
			return manager.getState();						
		}
		if(destinationFund == StrategyType.MARGIN) {
			setResult(new ErrorMessage(ActionError.UNABLE_TO_TRANSFER, TransferError.CANNOT_TRANSFER_TO_MARGIN.getCode()));
			return manager.getState();						
		}

		
		Strategy source = manager.getAccount().getPortfolio().findFund(sourceFund);
		if(source == null) {
			setResult(new ErrorMessage(ActionError.INVALID_FORMAT, ParameterError.FUND_NOT_IN_PORTFOLIO.getCode()));
			return manager.getState();
		}
		
		Strategy destination = manager.getAccount().getPortfolio().findFund(destinationFund);
		if(destination == null) {
			setResult(new ErrorMessage(ActionError.INVALID_FORMAT, ParameterError.FUND_NOT_IN_PORTFOLIO.getCode()));
			return manager.getState();
		}
		
		// Both funds must already hold the security; a fund without it cannot take part, even as
		// destination.
		if(source.containsSecurity(security) == false) {
			setResult(new ErrorMessage(ActionError.UNABLE_TO_TRANSFER, TransferError.SOURCE_CANNOT_ACCEPT_SECURITY.getCode()));
			return manager.getState();			
		}

		if(destination.containsSecurity(security) == false) {
			setResult(new ErrorMessage(ActionError.UNABLE_TO_TRANSFER, TransferError.DESTINATION_CANNOT_ACCEPT_SECURITY.getCode()));
			return manager.getState();						
		}
		
		// Earlier statistics messages are saved for undo, then cleared so the reply lists only
		// events from this transfer.
		setObserver(manager.getStatistics().toMessageList());
		manager.getStatistics().clear();
		manager.getStatistics().removeInactive();
		
		// A null result means the source cannot supply the shares.
		receipts = source.createTradesFor(security, shares);
		if(receipts == null) {
			setResult(new ErrorMessage(ActionError.UNABLE_TO_TRANSFER, TransferError.SECURITY_NOT_IN_FUND.getCode()));
			return manager.getState();
		}
		
		// A receipt the destination refuses is only logged to standard output; the transfer still
		// goes on and is marked executed.
		for(int i = 0; i < receipts.length; ++i)	{
			if(receipts[i] != null) {
				boolean added = destination.accepts(receipts[i]);
				if(added == false)		
					System.out.println("Couldn't add receipts in Transfer command");
			}
		}
		
		// Gains are recomputed for the current quarter after receipts have moved between funds.
		manager.getAccount().getPortfolio().applyGain(manager.getMarkets(), quarter);
		
		Position sourcePosition = source.getProfile(quarter);
		Position destinationPosition = destination.getProfile(quarter);
		// If both positions are open, one event names both funds with count 2; if only one is
		// open, it names that fund with count 1. If neither is open, or either position is null,
		// no event is raised.
		if(sourcePosition != null && destinationPosition != null) {
			if(sourcePosition.isOpen() == true && destinationPosition.isOpen() == true)
					manager.getStatistics().add(new FundOutOfBalanceEvent(new StrategyType[] { source.getType(), destination.getType() }, 2));
			else if(sourcePosition.isOpen() == true)
				manager.getStatistics().add(new FundOutOfBalanceEvent(new StrategyType[] { source.getType() }, 1));
			else if(destinationPosition.isOpen() == true)
				manager.getStatistics().add(new FundOutOfBalanceEvent(new StrategyType[] { destination.getType() }, 1));			
		}
		
		boolean sorted = hasProportionalFund(manager.getAccount().getPortfolio());
		
		setExecuted(true);
		
		// Undo is offered, and redo follows the manager.
		setResult(new TransferUpdate(playerState.getQuarterlyTurns(), playerState.getGeneralTurns(), source.getProfile(quarter), destination.getProfile(quarter), security, shares,
									 sorted, true, manager.canRedo(), manager.getStatistics().toMessageList()));

		return manager.getState();
	}

	@Override
	public boolean isUndoable()	{	return true;	}
	
	@Override
	public State undo(StateManager manager)
	{
		if(manager == null) return null;
		if(manager.getState().getType() != StateType.PLAYER_TURN_STATE)	{
			setResult(new ErrorMessage(ActionError.INVALID_COMMAND));
			return manager.getState();
		}
		
		PlayerTurnState playerState = (PlayerTurnState)manager.getState();
		short quarter = playerState.getQuarter();
		
		// Requires a prior successful execute and saved receipts.
		if(!isExecuted() || receipts == null) {
			setResult(new ErrorMessage(ActionError.UNABLE_TO_UNDO));
			return manager.getState();			
		}
		
		Strategy source = manager.getAccount().getPortfolio().findFund(sourceFund);
		if(source == null) {
			setResult(new ErrorMessage(ActionError.INVALID_FORMAT, ParameterError.FUND_NOT_IN_PORTFOLIO.getCode()));
			return manager.getState();
		}
		
		Strategy destination = manager.getAccount().getPortfolio().findFund(destinationFund);
		if(destination == null) {
			setResult(new ErrorMessage(ActionError.INVALID_FORMAT, ParameterError.FUND_NOT_IN_PORTFOLIO.getCode()));
			return manager.getState();
		}

		// The same share count is drawn from the destination this time, so the move back uses the
		// destination's receipts, not the stored ones.
		receipts = destination.createTradesFor(security, shares);
		if(receipts == null) {
			setResult(new ErrorMessage(ActionError.UNABLE_TO_TRANSFER, TransferError.SECURITY_NOT_IN_FUND.getCode()));
			return manager.getState();
		}
		
		// Receipts the source refuses are only logged, as in execute.
		for(int i = 0; i < receipts.length; ++i) {
			if(receipts[i] != null) {
				boolean added = source.accepts(receipts[i]);
				if(added == false)		
					System.out.println("Couldn't add receipts in Transfer command");
			}
		}
		
		manager.getAccount().getPortfolio().applyGain(manager.getMarkets(), quarter);
		
		boolean sorted = hasProportionalFund(manager.getAccount().getPortfolio());
		
		// Cleared so execute can run again and a second undo is refused.
		setExecuted(false);
		
		// Redo is offered, with the statistics messages saved before the transfer.
		setResult(new TransferUpdate(playerState.getQuarterlyTurns(), playerState.getGeneralTurns(), source.getProfile(quarter), destination.getProfile(quarter), security, shares,
									 sorted, manager.canUndo(), true, getObserver()));
		
		return manager.getState();
	}
}
