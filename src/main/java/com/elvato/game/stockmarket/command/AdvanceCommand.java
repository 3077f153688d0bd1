package com.elvato.game.stockmarket.command;

import com.elvato.game.stockmarket.collections.PriceHistory;
import com.elvato.game.stockmarket.messages3.ActionError;
import com.elvato.game.stockmarket.messages3.AdvanceUpdate;
import com.elvato.game.stockmarket.messages3.EndOfGame;
import com.elvato.game.stockmarket.messages3.ErrorMessage;
import com.elvato.game.stockmarket.messages3.FundError;
import com.elvato.game.stockmarket.holdings.Bar;
import com.elvato.game.stockmarket.holdings.MarginPosition;
import com.elvato.game.stockmarket.holdings.Position;
import com.elvato.game.stockmarket.holdings.Tag;
import com.elvato.game.stockmarket.lists.NameTable;
import com.elvato.game.stockmarket.marketdata.MarketRecord;
import com.elvato.game.stockmarket.marketdata.MarketSnapshot;
import com.elvato.game.stockmarket.events.AnnualInvestmentsEvent;
import com.elvato.game.stockmarket.events.BondInterestEvent;
import com.elvato.game.stockmarket.events.BondsMaturedEvent;
import com.elvato.game.stockmarket.events.FundOutOfBalanceEvent;
import com.elvato.game.stockmarket.events.MarginCallEvent;
import com.elvato.game.stockmarket.events.ShortSaleExpiredEvent;
import com.elvato.game.stockmarket.headlines.PlayerTitles;
import com.elvato.game.stockmarket.headlines.Toggles;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.market.Slot;
import com.elvato.game.stockmarket.markets.ShortMarketTrader;
import com.elvato.game.stockmarket.portfolio.AllocatedFund;
import com.elvato.game.stockmarket.portfolio.ExposureType;
import com.elvato.game.stockmarket.portfolio.MarginAccount;
import com.elvato.game.stockmarket.portfolio.PlayerPortfolio;
import com.elvato.game.stockmarket.portfolio.Strategy;
import com.elvato.game.stockmarket.portfolio.StrategyType;
import com.elvato.game.stockmarket.receipts.Receipt;
import com.elvato.game.stockmarket.state.StateManager;
import com.elvato.game.stockmarket.turnstate.HaltState;
import com.elvato.game.stockmarket.turnstate.PlayerTurnState;
import com.elvato.game.stockmarket.turnstate.State;
import com.elvato.game.stockmarket.turnstate.StateType;

/**
 * The Advance command is sent by the player to move the game forward one
 * turn.
 */
public class AdvanceCommand extends Command {

    /**
     * Constructs an AdvanceCommand.
     */
    public AdvanceCommand() {
        super(CommandType.ADVANCE_COMMAND);
    }


    /**
     * Performs any bond or short market trades that need to be executed.
     * @param game the game manager
     * @param turn the market turn
     */
    private void applyMarketEvents(StateManager game, short turn) {
        // Bond slots from all funds are gathered here and recorded as a single BondsMaturedEvent
        // after the loop. Short-market slots are recorded once per fund.
        Slot[] bonds = null;
        PlayerPortfolio portfolio = game.getAccount().getPortfolio();
        for (int i = 0; i < portfolio.getFundCount(); i++) {
            Strategy fund = portfolio.getFundAt(i);
            if (fund != null) {
                Receipt[] trades = fund.createTrades(game.getMarkets(), turn);
                if (trades != null && trades.length > 0) {
                    Slot[] temp = new Slot[trades.length];
                    for (int j = 0; j < trades.length; j++) {
                        long change = trades[j].valueAt(game.getMarkets(), turn);
                        // Long.MIN_VALUE marks a trade without a value. Nothing is deposited for
                        // it, but its slot still keeps that value as its change.
                        if (change != Long.MIN_VALUE) {
                            game.getAccount().getPortfolio().deposit(change);
                        }
                        temp[j] = new Slot(trades[j].getInstrument(),
                                trades[j].getQuantity(), change);
                    }
                    if (temp.length > 0) {
                        // Only the first trade of a fund decides whether the whole batch is
                        // treated as bond or short trades.
                        if (temp[0].code.getMarket() == MarketType.BOND_MARKET) {
                            bonds = mergeMarkets(bonds, temp);
                        } else if (temp[0].code.getMarket() == MarketType.SHORT_MARKET) {
                            // An expired short frees its security for shorting again, as covering does.
                            for (int j = 0; j < temp.length; j++)
                                ((ShortMarketTrader) game.getMarkets().findMarket(MarketType.SHORT_MARKET)).disable(temp[j].code);
                            game.getStatistics().add(new ShortSaleExpiredEvent(temp, temp.length));
                        }
                    }
                }
            }
        }
        if (bonds != null) {
            game.getStatistics().add(new BondsMaturedEvent(bonds, bonds.length));
        }
    }


    /**
     * Withdraws the cash of a margin position that has held changes and
     * records a margin call.
     * @param position the margin position
     * @param game the game manager
     */
    private void payDividend(MarginPosition position, StateManager game) {
        if (position != null && game != null) {
            // Nothing is withdrawn or recorded unless the position has at least one held change.
            int marginCall = position.getHeldCount();
            if (marginCall > 0) {
                com.elvato.game.stockmarket.markets.Position[] holdings = position.getHeldChanges();
                long interestCash = position.getShares();
                game.getAccount().getPortfolio().withdraw(interestCash);
                game.getStatistics().add(new MarginCallEvent(holdings, marginCall));
            }
        }
    }

    /**
     * Records the strategy types of all open positions as an out of balance
     * event.
     * @param bar the positions to check
     * @param game the game manager
     */
    private void collectBonds(Bar bar, StateManager game) {
        if (bar != null && game != null) {
            // There are two passes. The first counts the open positions so that the array below is
            // sized exactly.
            int count = 0;
            for (int i = 0; i < bar.getPositionCount(); i++) {
                Position position = bar.getPosition(i);
                if (position != null && position.isOpen()) {
                    count++;
                }
            }
            // The event is recorded only when at least one position is open.
            if (count > 0) {
                StrategyType[] held = new StrategyType[count];
                int j = 0;
                for (int i = 0; i < bar.getPositionCount(); i++) {
                    Position position = bar.getPosition(i);
                    if (position != null && position.isOpen()) {
                        held[j] = position.getType();
                        j++;
                    }
                }
                game.getStatistics().add(new FundOutOfBalanceEvent(held, count));
            }
        }
    }


    /**
     * Joins two arrays of slots, copying each slot.
     * @param first the first slots, may be null
     * @param second the second slots, may be null
     * @return the joined array of slots
     */
    private Slot[] mergeMarkets(Slot[] first, Slot[] second) {
        // If first is null, second itself is returned, and if second is null, first is returned. A
        // new array of copies is built only when both are given; for example, 2 + 3 slots give 5.
        Slot[] merged = second;
        if (first != null) {
            if (second != null) {
                int count = first.length + second.length;
                merged = new Slot[count];
                for (int i = 0; i < first.length; i++) {
                    merged[i] = new Slot(first[i]);
                }
                for (int i = 0; i < second.length; i++) {
                    merged[first.length + i] = new Slot(second[i]);
                }
            } else {
                merged = first;
            }
        }
        return merged;
    }


    /**
     * Collects the income of every fund and deposits it into the portfolio.
     * @param game the game manager
     * @param aTurn the market turn
     */
    private void collectIncome(StateManager game, short aTurn) {
        long income = 0;
        PlayerPortfolio portfolio = game.getAccount().getPortfolio();
        for (int i = 0; i < portfolio.getFundCount(); i++) {
            Strategy fund = portfolio.getFundAt(i);
            if (fund != null) {
                long cost = fund.getCost(game.getMarkets(), aTurn);
                // A Long.MIN_VALUE from a fund is skipped and adds nothing to the income.
                if (cost != Long.MIN_VALUE) {
                    income += cost;
                }
            }
        }
        // The total is deposited even when it is zero or negative. Only a positive total records
        // an event.
        game.getAccount().getPortfolio().deposit(income);
        if (income > 0) {
            game.getStatistics().add(new BondInterestEvent(income));
        }
    }


    /**
     * @return the reason the turn cannot advance, or null if it can
     */
    private FundError checkBalance(StateManager game) {
        FundError error = null;
        // Negative cash is reported first. Fund balance is checked only when cash is zero or more,
        // and the first unbalanced PROPORTIONAL fund, cast to AllocatedFund, ends the search.
        if (game.getAccount().getPortfolio().getCash() >= 0) {
            PlayerPortfolio portfolio = game.getAccount().getPortfolio();
            for (int i = 0; i < portfolio.getFundCount(); i++) {
                Strategy fund = portfolio.getFundAt(i);
                if (fund.getExposureType() == ExposureType.PROPORTIONAL
                        && !((AllocatedFund) fund).isBalanced()) {
                    error = FundError.FUND_NOT_BALANCED;
                    break;
                }
            }
        } else {
            error = FundError.CASH_IS_LESS_THAN_ZERO;
        }
        return error;
    }


    /**
     * Every fourth turn deposits the annual amount for the player's title.
     * @param game the game manager
     * @param turn the market turn
     */
    private void applyInflation(StateManager game, short turn) {
        // This is true for turns 4, 8, 12 and so on, and also for turn 0.
        if (turn % 4 == 0) {
            byte index = game.getAccount().getTier();
            // A title index outside the deposits table deposits nothing and records no event.
            if (index >= 0 && index < PlayerTitles.annualDeposits.length) {
                long deposit = PlayerTitles.annualDeposits[index];
                game.getAccount().getPortfolio().deposit(deposit);
                game.getStatistics().add(new AnnualInvestmentsEvent(deposit));
            }
        }
    }


    /**
     * Executes this command by moving the market forward and
     * collecting income from the funds.
     *
     * @param game the game manager
     *
     * @return the game state
     */
    @Override
    public State execute(StateManager game) {
        State next = null;
        // The flag is cleared first so that only the normal advance path below marks the command
        // executed.
        setExecuted(false);
        if (game == null) {
            // return null
        } else if (game.getState().getType() != StateType.PLAYER_TURN_STATE) {
            // Advancing is only allowed during a player turn. Otherwise an error is set and the
            // current state is returned.
            setResult(new ErrorMessage(ActionError.INVALID_COMMAND));
            next = game.getState();
        } else {
            PlayerTurnState player = (PlayerTurnState) game.getState();
            // The current turn is taken from getQuarter and is written back with setQuarter
            // after the increment.
            short turn = player.getQuarter();
            FundError reason = checkBalance(game);
            if (reason != null) {
                // With negative cash, gains are applied and the portfolio is tested. If total
                // value plus cash is still below zero, the advance is refused the same way.
                if (reason == FundError.CASH_IS_LESS_THAN_ZERO) {
                    PlayerPortfolio portfolio = game.getAccount().getPortfolio();
                    portfolio.applyGain(game.getMarkets(), turn);
                    if (portfolio.getTotalValue()
                            + game.getAccount().getPortfolio().getCash() < 0) {
                        setResult(new ErrorMessage(ActionError.UNABLE_TO_ADVANCE, reason.getCode()));
                        return game.getState();
                    }
                }
                // Otherwise the advance is refused with the reason code and the current state is
                // kept. Gains applied just above stay applied.
                setResult(new ErrorMessage(ActionError.UNABLE_TO_ADVANCE,
                        reason.getCode()));
                next = game.getState();
            } else {
                player.reset();
                // The observer is taken before the statistics are cleared, and the result messages
                // below pass on the statistics observer.
                setObserver(game.getStatistics().toMessageList());
                game.getStatistics().clear();
                // Losses, the margin withdrawal and fund income are all applied at the old turn.
                // The turn is only incremented afterwards.
                game.getAccount().getPortfolio().applyLoss(game.getMarkets(),
                        turn);
                // update cash for margin accounts
                MarginAccount account = (MarginAccount) game.getAccount().getPortfolio().findFund(
                        StrategyType.MARGIN);
                if (account != null) {
                    payDividend(account.buildSnapshot(turn), game);
                }
                // adds net income from the funds
                collectIncome(game, turn);
                // From here on, turn holds the new turn. Market events, inflation, gains, tags and
                // snapshots all use it.
                turn++;
                player.setQuarter(turn);
                applyMarketEvents(game, turn);
                // Reaching Toggles.quarterCount ends the game: the result is EndOfGame and the next state is
                // a HaltState instead of the player turn.
                if (turn >= Toggles.quarterCount) {
                    MarketRecord market = game.getPortfolio().snapshot(turn);
                    MarketSnapshot book = game.getMarkets().snapshot(turn);
                    Tag record = game.getAccount().takeSnapshot(turn);
                    PriceHistory history = game.getAccount().getPortfolio().getLevels();
                    // History values are taken at turn - 1, the turn before the new one; for
                    // example, advancing to turn 20 reports values at turn 19.
                    setResult(new EndOfGame(player.getLevel(),
                            turn, game.getAccount().getTier(),
                            game.getAccount().getLimit(),
                            history.getTime(),
                            history.getChanges((short) (turn - 1)),
                            history.getPermilleChanges((short) (turn - 1)),
                            history.getAnnualizedReturn((short) (turn - 1)),
                            game.getStatistics().toMessageList()));
                    next = new HaltState(player.getLevel(),
                            player.getGeneralTurns(),
                            market, book, record);
                } else {
                    // Only a game that has not ended gets the annual deposit and the gains at the
                    // new turn.
                    applyInflation(game, turn);
                    game.getAccount().getPortfolio().applyGain(game.getMarkets(), turn);
                    Tag record = game.getAccount().takeSnapshot(turn);
                    if (record != null) {
                        collectBonds(record.getPayload(), game);
                    }
                    MarketRecord market = game.getPortfolio().snapshot(turn);
                    MarketSnapshot book = game.getMarkets().snapshot(turn);
                    game.getTracker().generate(market, book);
                    NameTable names = game.getTracker().getNews();
                    // Quarterly turns are set to PlayerTitles.quarterlyTransactions on every advance that
                    // does not end the game.
                    player.setQuarterlyTurns(PlayerTitles.quarterlyTransactions);
                    // This is the only path that marks the command executed.
                    setExecuted(true);
                    setResult(new AdvanceUpdate(player.getQuarterlyTurns(),
                              player.getGeneralTurns(),
                              market, book, record, names,
                              game.getStatistics().toMessageList()));
                    next = player;
                }
            }
        }
        return next;
    }


    /**
     * @see com.elvato.game.stockmarket.command.Command#isUndoable()
     */
    @Override
    public boolean isUndoable() {
        // Advancing cannot be undone, and undo always answers UNABLE_TO_UNDO while keeping the
        // current state.
        return false;
    }


    /**
     * @see com.elvato.game.stockmarket.command.Command#undo(com.elvato.game.stockmarket.state.StateManager)
     */
    @Override
    public State undo(StateManager game) {
        State next = null;
        if (game == null) {
            // return null
        } else {
            setResult(new ErrorMessage(ActionError.UNABLE_TO_UNDO));
            next = game.getState();
        }
        return next;
    }

}
