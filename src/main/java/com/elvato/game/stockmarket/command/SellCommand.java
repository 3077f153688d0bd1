/*
 * Sells a number of shares of one security out of one fund during a player's turn, and can reverse
 * that sale. execute checks the state and parameters and asks the fund for receipts covering the
 * shares. It adds up cash from those receipts by receipt type, deposits it, recomputes gains,
 * records a SELL transaction on the turn state and posts a BuySellUpdate. The receipts array and
 * the executed flag carry over to undo, which withdraws an amount computed again from the same
 * receipts and re-enables a short security. undo also removes the transaction and reports the
 * statistics messages that execute saved as the observer.
 */
package com.elvato.game.stockmarket.command;

import com.elvato.game.stockmarket.events.FundOutOfBalanceEvent;
import com.elvato.game.stockmarket.holdings.Position;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.marketdata.ShortMarket;
import com.elvato.game.stockmarket.markets.ShortMarketTrader;
import com.elvato.game.stockmarket.messages3.ActionError;
import com.elvato.game.stockmarket.messages3.BuySellUpdate;
import com.elvato.game.stockmarket.messages3.ErrorMessage;
import com.elvato.game.stockmarket.messages3.ParameterError;
import com.elvato.game.stockmarket.messages3.RemovalError;
import com.elvato.game.stockmarket.portfolio.MarginAccount;
import com.elvato.game.stockmarket.portfolio.Strategy;
import com.elvato.game.stockmarket.portfolio.StrategyType;
import com.elvato.game.stockmarket.receipts.MarginReceipt;
import com.elvato.game.stockmarket.receipts.Receipt;
import com.elvato.game.stockmarket.receipts.ReceiptType;
import com.elvato.game.stockmarket.receipts.ShortReceipt;
import com.elvato.game.stockmarket.state.StateManager;
import com.elvato.game.stockmarket.turnstate.OrderSide;
import com.elvato.game.stockmarket.turnstate.PlayerTurnState;
import com.elvato.game.stockmarket.turnstate.State;
import com.elvato.game.stockmarket.turnstate.StateType;
import com.elvato.game.stockmarket.turnstate.Transaction;

/**
 * SellCommand
 * 
 * Description: Represents a Sell Command in the state pattern.
 *
 */

public class SellCommand extends Command
{
	private MarketCode security;
	private int shares;
	private StrategyType fund;
	
	/**
	 * Receipts from the last execute that got past createTradesFor; null until then, and undo
	 * refuses to run while it is null.
	 */
	private Receipt[] receipts;
	
	/**
	 * No checks here; execute rejects a null security or fund and any share count of zero or less.
	 */
	public SellCommand(MarketCode security, int shares, StrategyType fund)
	{
		super(CommandType.SELL_COMMAND);
		this.security = security;
		this.shares = shares;
		this.fund = fund;

		this.receipts = null;
	}
	
	@Override
	public State execute(StateManager manager)
	{
		// Cleared first so every early return leaves the command marked not executed, which undo
		// checks.
		setExecuted(false);
		
		if(manager == null) return null;
			
		// Selling is only valid in a player's turn; otherwise the current state comes back
		// unchanged with INVALID_COMMAND.
		if(manager.getState().getType() != StateType.PLAYER_TURN_STATE) {
			setResult(new ErrorMessage(ActionError.INVALID_COMMAND));
			return manager.getState();
		}
		
		PlayerTurnState playerState = (PlayerTurnState)manager.getState();
		short quarter = playerState.getQuarter();
		
		if(security == null || shares <= 0 || fund == null) {
			setResult(new ErrorMessage(ActionError.INVALID_FORMAT, ParameterError.INVALID_PARAMETER.getCode()));
			return manager.getState();
		}
		
		Strategy targetStrategy = manager.getAccount().getPortfolio().findFund(fund);
		if(targetStrategy == null) {
			setResult(new ErrorMessage(ActionError.INVALID_FORMAT, ParameterError.FUND_NOT_IN_PORTFOLIO.getCode()));
			return manager.getState();
		}		

		// The same security and SELL side pair is used twice: first to ask the turn state whether
		// another sell is allowed, and after success to record it.
		Transaction conflicts = new Transaction(security, OrderSide.SELL, null);
		if(playerState.canAcceptTransaction(conflicts) == false) {
			setResult(new ErrorMessage(ActionError.UNABLE_TO_SELL, RemovalError.INSUFFICIENT_TRANSACTIONS.getCode()));
			return manager.getState();
		}
		
		// Statistics messages from before the sale are kept as the observer so undo can report
		// them again; the list is then emptied so the reply carries only events raised by this
		// sale.
		setObserver(manager.getStatistics().toMessageList());
		manager.getStatistics().clear();
		manager.getStatistics().removeInactive();
				
		// A null array means the fund cannot supply the shares, reported as SECURITY_NOT_IN_FUND.
		receipts = targetStrategy.createTradesFor(security, shares);
		if(receipts == null) {
			setResult(new ErrorMessage(ActionError.UNABLE_TO_SELL, RemovalError.SECURITY_NOT_IN_FUND.getCode()));
			return manager.getState();			
		}
		
		// Long.MIN_VALUE from valueAt or getCost counts as no value, so such a receipt adds
		// nothing.
		long cashReceived = 0;

		for(int i = 0; i < receipts.length; ++i) {
			if(receipts[i] == null)
				continue;
			
			if(receipts[i].getType() == ReceiptType.PURCHASE_RECEIPT) {
				long val = receipts[i].valueAt(manager.getMarkets(), quarter);
				if(val != Long.MIN_VALUE)
					cashReceived += val;
			}
			if(receipts[i].getType() == ReceiptType.SHORT_RECEIPT) {
				long val = receipts[i].valueAt(manager.getMarkets(), quarter);
				if(val != Long.MIN_VALUE)
					cashReceived += val;
				
			}
			// Margin receipts add only the gain over cost: cost 1,000 and value 1,200 add 200,
			// while value 900 adds -100.
			if(receipts[i].getType() == ReceiptType.MARGIN_RECEIPT) {
				long sharesValue = ((MarginReceipt)receipts[i]).getCost();
				long finalValue = receipts[i].valueAt(manager.getMarkets(), quarter);
				if(sharesValue != Long.MIN_VALUE && finalValue != Long.MIN_VALUE)
					cashReceived += (finalValue - sharesValue);
			}
		}
		
		// The sold security is disabled in the short market trader, found by the security's own
		// market type.
		if(security.getMarket() == MarketType.SHORT_MARKET) {
			ShortMarketTrader shortLST = (ShortMarketTrader)manager.getMarkets().findMarket(security.getMarket());
			shortLST.disable(security);
		}

		// Cash is deposited first, then gains are recomputed for the current quarter.
		manager.getAccount().getPortfolio().deposit(cashReceived);
		manager.getAccount().getPortfolio().applyGain(manager.getMarkets(), quarter);
		// Marked executed once money has moved; nothing after this resets it.
		setExecuted(true);
		
		ShortMarket shortTable = null;
		boolean shortStrategy = false;
		
		// A short-market table goes into the reply only when the fund is SHORT and a short trader
		// exists; otherwise it stays null and the flag false.
		if(fund == StrategyType.SHORT) {
			ShortMarketTrader shortLST = (ShortMarketTrader)manager.getMarkets().findMarket(MarketType.SHORT_MARKET);
			if(shortLST != null) {
				shortTable = shortLST.snapshot(quarter);
				shortStrategy = true;
			}
		}
		
		//Return Message status
		
		Position targetPosition = targetStrategy.getProfile(quarter);
		// An open position left in the fund raises a FundOutOfBalanceEvent naming this one fund,
		// with count 1.
		if(targetPosition != null) {
			if(targetPosition.isOpen())
				manager.getStatistics().add(new FundOutOfBalanceEvent(new StrategyType[] { targetStrategy.getType() }, 1));
		}
		
		// Margin is the margin fund's starting cash minus its total receipt value, or 0 when the
		// portfolio has no margin fund.
		MarginAccount marginAccount = (MarginAccount)manager.getAccount().getPortfolio().findFund(StrategyType.MARGIN);
		long margin = 0;
		if(marginAccount != null)
			margin = marginAccount.getStartingCash()- marginAccount.totalReceiptValue();
				
		// Recorded only on success; undo removes an equal transaction.
		playerState.addTransaction(conflicts);
		
		boolean sorted = hasProportionalFund(manager.getAccount().getPortfolio());
		setResult(new BuySellUpdate(playerState.getQuarterlyTurns(), playerState.getGeneralTurns(), manager.getAccount().getPortfolio().getCash(), margin, targetPosition, sorted, 
									 shortTable, shortStrategy, true, manager.canRedo(), manager.getStatistics().toMessageList()));
		
		return manager.getState();
	}

	@Override
	public boolean isUndoable()	{	return true;	}
	
	/**
	 * Reverses the last successful execute using the stored receipts, then posts a BuySellUpdate
	 * that can be redone.
	 */
	@Override
	public State undo(StateManager manager)
	{
		if(manager == null) return null;
		if(manager.getState().getType() != StateType.PLAYER_TURN_STATE) {
			setResult(new ErrorMessage(ActionError.INVALID_COMMAND));
			return manager.getState();
		}
		
		PlayerTurnState playerState = (PlayerTurnState)manager.getState();
		short quarter = playerState.getQuarter();

		// Both the executed flag and saved receipts are required, so undo cannot run twice in a
		// row.
		if(!isExecuted() || receipts == null) {
			setResult(new ErrorMessage(ActionError.UNABLE_TO_UNDO));
			return manager.getState();
		}

		Strategy targetStrategy = manager.getAccount().getPortfolio().findFund(fund);
		if(targetStrategy == null) { 
			setResult(new ErrorMessage(ActionError.INVALID_FORMAT, ParameterError.FUND_NOT_IN_PORTFOLIO.getCode()));
			return manager.getState();
		}
		
		long cashReceived = 0;

		// Each receipt is offered back to the fund through accepts and counted only if taken.
		// Purchase adds its total cost, short adds total cost minus current value (cost 500, value
		// 350 gives 150), margin adds its unrealized gain.
		for(int i = 0; i < receipts.length; ++i) {
			if(targetStrategy.accepts(receipts[i])) {
				if(receipts[i].getType() == ReceiptType.PURCHASE_RECEIPT) {
					long val = receipts[i].getTotalCost();
					if(val != Long.MIN_VALUE)
						cashReceived += val;
				}
				else if(receipts[i].getType() == ReceiptType.SHORT_RECEIPT) {
					long current = ((ShortReceipt)receipts[i]).valueAt(manager.getMarkets(), quarter);
					long val = ((ShortReceipt)receipts[i]).getTotalCost();
					if(val != Long.MIN_VALUE)
						cashReceived += (val - current);
				}
				else if(receipts[i].getType() == ReceiptType.MARGIN_RECEIPT) {
					long val = ((MarginReceipt)receipts[i]).getUnrealizedGain();
					if(val != Long.MIN_VALUE)
						cashReceived += val;
				}
			}
		}
		manager.getAccount().getPortfolio().withdraw(cashReceived);
		
		// The security is re-enabled in the short market only when the fund is SHORT.
		if(fund == StrategyType.SHORT) {
			ShortMarketTrader shortLST = (ShortMarketTrader)manager.getMarkets().findMarket(MarketType.SHORT_MARKET);
			if(shortLST != null)
				shortLST.enable(security);
		}

		manager.getAccount().getPortfolio().applyGain(manager.getMarkets(), quarter);
		// Cleared so the command can be executed again and not undone twice.
		setExecuted(false);
		
		ShortMarket shortTable = null;
		boolean shortStrategy = false;
		if(fund == StrategyType.SHORT) {
			ShortMarketTrader shortLST = (ShortMarketTrader)manager.getMarkets().findMarket(MarketType.SHORT_MARKET);
			if(shortLST != null) {
				shortTable = shortLST.snapshot(quarter);
				shortStrategy = true;
			}
		}

		MarginAccount marginAccount = (MarginAccount)manager.getAccount().getPortfolio().findFund(StrategyType.MARGIN);
		long margin = 0;
		if(marginAccount != null)
			margin = marginAccount.getStartingCash()- marginAccount.totalReceiptValue();
	
		// A fresh transaction with the same security and side matches the one execute added.
		playerState.removeTransaction(new Transaction(security, OrderSide.SELL, null));
		
		boolean sorted = hasProportionalFund(manager.getAccount().getPortfolio());
		// Redo is offered, and the statistics list is the one saved before the sale.
		setResult(new BuySellUpdate(playerState.getQuarterlyTurns(), playerState.getGeneralTurns(), manager.getAccount().getPortfolio().getCash(), margin, targetStrategy.getProfile(quarter),
									sorted, shortTable, shortStrategy, manager.canUndo(), true, getObserver()));
		
		return manager.getState();
	}
}
