package com.elvato.game.stockmarket.command;

import com.elvato.game.stockmarket.events.FundOutOfBalanceEvent;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.markets.Market;
import com.elvato.game.stockmarket.markets.ShortMarketTrader;
import com.elvato.game.stockmarket.holdings.Position;
import com.elvato.game.stockmarket.marketdata.ShortMarket;
import com.elvato.game.stockmarket.portfolio.MarginAccount;
import com.elvato.game.stockmarket.portfolio.Strategy;
import com.elvato.game.stockmarket.portfolio.StrategyType;
import com.elvato.game.stockmarket.receipts.MarginReceipt;
import com.elvato.game.stockmarket.receipts.Receipt;
import com.elvato.game.stockmarket.receipts.ReceiptType;
import com.elvato.game.stockmarket.messages3.ActionError;
import com.elvato.game.stockmarket.messages3.BuySellUpdate;
import com.elvato.game.stockmarket.messages3.ErrorMessage;
import com.elvato.game.stockmarket.messages3.ParameterError;
import com.elvato.game.stockmarket.messages3.TransactionError;
import com.elvato.game.stockmarket.state.StateManager;
import com.elvato.game.stockmarket.turnstate.OrderSide;
import com.elvato.game.stockmarket.turnstate.PlayerTurnState;
import com.elvato.game.stockmarket.turnstate.State;
import com.elvato.game.stockmarket.turnstate.StateType;
import com.elvato.game.stockmarket.turnstate.Transaction;

/**
 * Commands a transaction that can be rolled back.
 */
public class BuyCommand extends Command {

	/** The security to buy. */
	private MarketCode security;

	/** The number of shares to buy. */
	private int shares;

	/** The fund to place the security in. */
	private StrategyType fundType;

	/** The purchase receipt. */
	private Receipt receipt;


	/**
	 * Constructs a buy shares command.
	 *
	 * @param security the security to buy.
	 * @param shares   the shares amount to buy.
	 * @param fundType the fund to place the security in.
	 */
	public BuyCommand(MarketCode security, int shares, StrategyType fundType) {
		super(CommandType.BUY_COMMAND);
		this.security = security;
		this.shares = shares;
		this.fundType = fundType;
		this.receipt = null;
	}

	/**
	 * Attempts to purchase a security for the fund.
	 * 
	 * @param stateManager the state manager to get the state of the game.
	 * 
	 * @return the current state of the game, or null without a state manager.
	 *         If the purchase fails, the result holds an error message.
	 * @see com.elvato.game.stockmarket.command.Command#execute(com.elvato.game.stockmarket.state.StateManager)
	 */
	@Override
	public State execute(StateManager stateManager) {
		// Executed is cleared first, so every early return or failure below leaves the command
		// marked as not executed, and undo then refuses it.
		this.setExecuted(false);

		State nextState;
		if (stateManager == null) {
			nextState = null;
		} else if (stateManager.getState().getType() != StateType.PLAYER_TURN_STATE) {
			this.setResult(new ErrorMessage(ActionError.INVALID_COMMAND));
			nextState = stateManager.getState();
		} else {
			PlayerTurnState playerState = (PlayerTurnState) stateManager.getState();
			// The period used for payout, offer and receipts is read from getQuarter; undo
			// reads the same call again for its period.
			short period = playerState.getQuarter();
			// Zero or negative share counts are rejected before any market is looked up.
			if (security == null || shares <= 0 || fundType == null) {
				// Error: must have a security, shares, and fund type
				this.setResult(new ErrorMessage(ActionError.INVALID_FORMAT, ParameterError.INVALID_PARAMETER.getCode()));
				nextState = stateManager.getState();
			} else {
				// Verify the security is available
				Market marketToBuyFrom = stateManager.getMarkets().findMarket(security.getMarket());
				// If the security's own market is not in the exchange, only a margin purchase may
				// fall back to the market of security.fromMargin(); other funds fail with
				// MARKET_NOT_IN_EXCHANGE.
				if (marketToBuyFrom == null) {
					// A margin purchase may also use the market of the margin security
					if (fundType == StrategyType.MARGIN) {
						marketToBuyFrom = stateManager.getMarkets().findMarket(security.fromMargin().getMarket());
					}

					if (marketToBuyFrom == null) {
						// There is no other market
						this.setResult(new ErrorMessage(ActionError.INVALID_FORMAT,
								ParameterError.MARKET_NOT_IN_EXCHANGE.getCode()));
						return stateManager.getState();
					}
				}

				// payout returns Long.MIN_VALUE when the security is not in the market; any other
				// value, including zero, is taken as the price.
				long securityCash = marketToBuyFrom.payout(security, shares, period);
				if (securityCash == Long.MIN_VALUE) {
					// The margin fallback asks the payout of fromMargin() for one share, not for
					// the full share count.
					if (fundType == StrategyType.MARGIN) {
						// If it is a margin account, we get the value of the cash if it is the other
						// market
						securityCash = marketToBuyFrom.payout(security.fromMargin(), 1, period);
					}

					if (securityCash == Long.MIN_VALUE) {
						this.setResult(new ErrorMessage(ActionError.INVALID_FORMAT,
								ParameterError.SECURITY_NOT_IN_MARKET.getCode()));
						return stateManager.getState();
					}
				}

				// For margin, the gain times the shares times 0.5 is the amount we have to pay
				// The rest is loaned by the margin account
				long cashNeededForBuy;
				if (fundType == StrategyType.MARGIN) {
					// The player pays half and the margin account lends the rest: 10 shares at 30
					// gives 150 cash and a 150 loan. The cast truncates, so 3 shares at 5 gives 7
					// cash and an 8 loan.
					cashNeededForBuy = (long) (shares * securityCash * .5f);
					long loanForBuy = shares * securityCash - cashNeededForBuy;
					// The available loan is starting cash minus total receipt value; without a
					// margin account the loan check is skipped.
					MarginAccount fund = (MarginAccount) stateManager.getAccount().getPortfolio()
							.findFund(StrategyType.MARGIN);

					// The margin account must be able to provide the loan
					if (fund != null && loanForBuy > fund.getStartingCash() - fund.totalReceiptValue()) {
						this.setResult(new ErrorMessage(ActionError.UNABLE_TO_BUY,
								TransactionError.MARGIN_NOT_AVAILABLE.getCode()));
						return stateManager.getState();
					}
				} else {
					// Outside margin, the cash needed is the payout value returned for the whole
					// share count.
					cashNeededForBuy = securityCash;
				}

				// Cash equal to the amount needed is enough.
				if (cashNeededForBuy <= stateManager.getAccount().getPortfolio().getCash()) {
					// Obtain the fund we are attempting to place it in
					Strategy fund = stateManager.getAccount().getPortfolio().findFund(fundType);
					if (fund != null) {
						Transaction transaction = new Transaction(security, OrderSide.BUY, null);
						// The player state limits how many buys a turn accepts; the transaction is
						// added only after the purchase succeeds.
						if (playerState.canAcceptTransaction(transaction)) {
							// We are good to go.
							// Handle the transactions and send notification
							this.setObserver(stateManager.getStatistics().toMessageList());

							stateManager.getStatistics().deactivateAll();
							stateManager.getStatistics().removeInactive();

							// The margin receipt stores the per-share price as an int and the same
							// half-total used as the cash needed.
							if (fundType == StrategyType.MARGIN) {
								// The easiest way to manage margin is to create a margin receipt
								MarginReceipt marginReceipt = new MarginReceipt(period, (int) securityCash, security,
										shares, (long) (securityCash * shares * .5f));
								this.receipt = marginReceipt;
							} else {
								// A null receipt from offer is reported as CANT_CREATE_RECEIPT
								// below.
								this.receipt = marketToBuyFrom.offer(security, shares, period);
							}

							// Cash is withdrawn only after the fund accepts the receipt, so every
							// earlier failure leaves the portfolio cash unchanged.
							if (this.receipt != null && fund.accepts(receipt)) {
								boolean hasShortMarket = false;
								// Buying from the short market enables the security there; undo
								// disables it again.
								if (marketToBuyFrom.getMarketType() == MarketType.SHORT_MARKET) {
									// Cast the market as it is the short market (it has the method)
									((ShortMarketTrader) marketToBuyFrom).enable(security);
									hasShortMarket = true;
								}

								// Complete the purchase
								stateManager.getAccount().getPortfolio().withdraw(cashNeededForBuy);
								stateManager.getAccount().getPortfolio().applyGain(stateManager.getMarkets(), period);
								this.setExecuted(true);

								ShortMarket shortMarket = null;
								// Short-fund purchases return a new short market for the period;
								// without a short market trader it stays null.
								if (fundType == StrategyType.SHORT) {
									ShortMarketTrader shortMarketTrader = (ShortMarketTrader) stateManager.getMarkets()
											.findMarket(MarketType.SHORT_MARKET);
									// We get the short market
									if (shortMarketTrader != null) {
										shortMarket = shortMarketTrader.buildMarket(period);
									}
								}

								// An open position in the fund puts the fund out of balance
								Position profile = fund.getProfile(period);
								// Only the one fund bought into is reported, with a count of 1.
								if (profile != null && profile.isOpen()) {
									StrategyType[] unbalancedFunds = { fund.getType() };
									stateManager.getStatistics()
											.add(new FundOutOfBalanceEvent(unbalancedFunds, (byte) 1));
								}

								MarginAccount margin 
								= (MarginAccount) stateManager.getAccount().getPortfolio()
										.findFund(StrategyType.MARGIN);

								// Remaining loan is 0 when there is no margin account.
								long remainingLoan = (margin != null ? margin.getStartingCash() - margin.totalReceiptValue() : 0);

								// Add the transaction
								playerState.addTransaction(transaction);
								boolean proportionalNeedsBalance = hasProportionalFund(stateManager.getAccount().getPortfolio());
								// After a buy, the flag before canRedo() is always true; the undo
								// update puts canUndo() in that place instead.
								this.setResult(new BuySellUpdate(
										playerState.getQuarterlyTurns(), 
										playerState.getGeneralTurns(),
										stateManager.getAccount().getPortfolio().getCash(),
										remainingLoan, 
										profile, proportionalNeedsBalance, 
										shortMarket, hasShortMarket,
										true,
										stateManager.canRedo(),
										stateManager.getStatistics().toMessageList()
								));
								nextState = stateManager.getState();
							} else if (this.receipt == null) {
								this.setResult(new ErrorMessage(ActionError.UNABLE_TO_BUY,
										TransactionError.CANT_CREATE_RECEIPT.getCode()));
								nextState = stateManager.getState();
							} else {
								this.setResult(new ErrorMessage(ActionError.UNABLE_TO_BUY,
										TransactionError.SECURITY_DOES_NOT_MATCH_FUND_REQUIREMENTS.getCode()));
								nextState = stateManager.getState();
							}
						} else {
							// Error: trying to buy too many securities this turn
							this.setResult(new ErrorMessage(ActionError.UNABLE_TO_BUY,
									TransactionError.INSUFFICIENT_TRANSACTIONS.getCode()));
							nextState = stateManager.getState();
						}
					} else {
						// Error: trying to buy into a fund that does not exist
						this.setResult(new ErrorMessage(ActionError.INVALID_FORMAT,
								ParameterError.FUND_NOT_IN_PORTFOLIO.getCode()));
						nextState = stateManager.getState();
					}
				} else {
					// Error: not enough money
					this.setResult(
							new ErrorMessage(ActionError.UNABLE_TO_BUY, TransactionError.NOT_ENOUGH_MONEY.getCode()));
					nextState = stateManager.getState();
				}
			}
		}
		return nextState;
	}

	/**
	 * Indicates whether the buy shares order can be undone. Yes, it can.
	 * 
	 * @see com.elvato.game.stockmarket.command.Command#isUndoable()
	 */
	@Override
	public boolean isUndoable() {
		return true;
	}

	/**
	 * Undoes the buy shares order. Refunds the shares.
	 * 
	 * @param stateManager the state manager to get the state of the game.
	 * @return the current state of the game, or null without a state manager.
	 *         If the undo fails, the result holds an error message.
	 * @see com.elvato.game.stockmarket.command.Command#undo(com.elvato.game.stockmarket.state.StateManager)
	 */
	@Override
	public State undo(StateManager stateManager) {
		State nextState;
		if (stateManager == null) {
			nextState = null;
		} else if (stateManager.getState().getType() != StateType.PLAYER_TURN_STATE) {
			this.setResult(new ErrorMessage(ActionError.INVALID_COMMAND));
			nextState = stateManager.getState();
		} else {
			PlayerTurnState playerState = (PlayerTurnState) stateManager.getState();
			// Only an executed buy that produced a receipt can be undone; failed executes leave
			// executed false.
			if (this.isExecuted() && receipt != null) {
				// Obtain the fund that should match the purchase
				Strategy fund = stateManager.getAccount().getPortfolio().findFund(fundType);
				if (fund != null) {
					// The fund may split the amount into multiple receipts
					Receipt[] receiptsToSell = fund.createTradesForAmount(security, shares, receipt.getStartPeriod());
					if (receiptsToSell != null) {
						long gainForShares = 0;
						for (int i = 0; i < receiptsToSell.length; i++) {
							// Refunds differ by receipt type: short receipts add nothing, margin
							// receipts add their unrealized gain, and all others add their total
							// cost.
							if (receiptsToSell[i].getType() == ReceiptType.SHORT_RECEIPT) {
								// Short receipts refund nothing
								gainForShares += 0;
							} else if (receiptsToSell[i].getType() == ReceiptType.MARGIN_RECEIPT) {
								gainForShares += ((MarginReceipt) receiptsToSell[i]).getUnrealizedGain();
							} else {
								gainForShares += receiptsToSell[i].getTotalCost();
							}
						}

						boolean hasShortMarket = false;
						// This reverses the enable done on a short-market purchase.
						if (security.getMarket() == MarketType.SHORT_MARKET) {
							// Cast the market as it is the short market (it has the method)
							((ShortMarketTrader) stateManager.getMarkets().findMarket(security.getMarket()))
									.disable(security);
							hasShortMarket = true;
						}

						// Refund the purchase
						stateManager.getAccount().getPortfolio().deposit(gainForShares);
						short period = playerState.getQuarter();
						stateManager.getAccount().getPortfolio().applyGain(stateManager.getMarkets(), period);
						// Clearing executed means a second undo of the same command fails with
						// UNABLE_TO_UNDO.
						this.setExecuted(false);

						ShortMarket shortMarket = null;
						if (fundType == StrategyType.SHORT) {
							ShortMarketTrader shortMarketTrader = (ShortMarketTrader) stateManager.getMarkets()
									.findMarket(MarketType.SHORT_MARKET);
							// We get the short market
							if (shortMarketTrader != null) {
								shortMarket = shortMarketTrader.buildMarket(period);
							}
						}

						MarginAccount margin 
						= (MarginAccount) stateManager.getAccount().getPortfolio()
								.findFund(StrategyType.MARGIN);

						long remainingLoan = (margin != null ? margin.getStartingCash() - margin.totalReceiptValue() : 0);

						// A new transaction with the same security and side is passed to remove
						// the one added on execute.
						playerState.removeTransaction(new Transaction(security, OrderSide.BUY, null));
						boolean proportionalNeedsBalance = hasProportionalFund(stateManager.getAccount().getPortfolio());
						// The observer saved during execute is reused so undo messages join the
						// same batch.
						this.setResult(new BuySellUpdate(
								playerState.getQuarterlyTurns(), 
								playerState.getGeneralTurns(),
								stateManager.getAccount().getPortfolio().getCash(), 
								remainingLoan,
								fund.getProfile(period), proportionalNeedsBalance, 
								shortMarket, hasShortMarket,
								stateManager.canUndo(), 
								true,
								this.getObserver()
						));
						return stateManager.getState();

					} else {
						this.setResult(new ErrorMessage(ActionError.UNABLE_TO_UNDO));
						nextState = stateManager.getState();
					}
				} else {
					this.setResult(new ErrorMessage(ActionError.INVALID_FORMAT,
							ParameterError.FUND_NOT_IN_PORTFOLIO.getCode()));
					nextState = stateManager.getState();
				}
			} else {
				this.setResult(new ErrorMessage(ActionError.UNABLE_TO_UNDO));
				nextState = stateManager.getState();
			}
		}
		return nextState;

	}
}
