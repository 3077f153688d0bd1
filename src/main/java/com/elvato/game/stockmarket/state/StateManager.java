/*
 * Holds one game's live objects: the turn state, a stock series shared by every market, the market
 * portfolio, the account, a news generator and an event list, plus undo and redo stacks of
 * commands. The public constructor builds a new game for the level in Toggles.levelIndex, adding
 * markets first and then the starting funds. load rebuilds a game from a buffer through the
 * private constructor. save writes the same sections in the same order that load reads them.
 * execute, undo and redo replace the current state with whatever the command returns and move
 * commands between the two stacks.
 */
package com.elvato.game.stockmarket.state;

import android.util.Log;

import com.elvato.collections.ObjectStack;
import com.elvato.game.stockmarket.command.Command;
import com.elvato.game.stockmarket.command.CommandType;
import com.elvato.game.stockmarket.cycle.NewsGenerator;
import com.elvato.game.stockmarket.events.EventList;
import com.elvato.game.stockmarket.events.NewFundsEvent;
import com.elvato.game.stockmarket.events.NewMarketsEvent;
import com.elvato.game.stockmarket.events.RankChangeEvent;
import com.elvato.game.stockmarket.headlines.FundHolding;
import com.elvato.game.stockmarket.headlines.LevelTable;
import com.elvato.game.stockmarket.headlines.Toggles;
import com.elvato.game.stockmarket.holdings.Tag;
import com.elvato.game.stockmarket.account.Account;
import com.elvato.game.stockmarket.marketdata.MarketRecord;
import com.elvato.game.stockmarket.marketdata.MarketSnapshot;
import com.elvato.game.stockmarket.messages.MessageBatch;
import com.elvato.game.stockmarket.messages2.Packet;
import com.elvato.game.stockmarket.messages2.TurnState;
import com.elvato.game.stockmarket.messages3.ActionError;
import com.elvato.game.stockmarket.messages3.ErrorMessage;
import com.elvato.game.stockmarket.messages3.ServerMessage;
import com.elvato.game.stockmarket.messages3.TransactionUpdate;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.markets.BondMarket;
import com.elvato.game.stockmarket.markets.CommoditiesMarket;
import com.elvato.game.stockmarket.markets.LargeCapMarket;
import com.elvato.game.stockmarket.markets.MidCapMarket;
import com.elvato.game.stockmarket.markets.Portfolio;
import com.elvato.game.stockmarket.markets.ShortMarketTrader;
import com.elvato.game.stockmarket.portfolio.AgricultureStrategy;
import com.elvato.game.stockmarket.portfolio.AggressiveStrategy;
import com.elvato.game.stockmarket.portfolio.BalancedStrategy;
import com.elvato.game.stockmarket.portfolio.CommoditiesStrategy;
import com.elvato.game.stockmarket.portfolio.EnergyStrategy;
import com.elvato.game.stockmarket.portfolio.GrowthPortfolio;
import com.elvato.game.stockmarket.portfolio.ManufacturingPortfolio;
import com.elvato.game.stockmarket.portfolio.MarginAccount;
import com.elvato.game.stockmarket.portfolio.RetirementFund;
import com.elvato.game.stockmarket.portfolio.ShortPortfolio;
import com.elvato.game.stockmarket.portfolio.Strategy;
import com.elvato.game.stockmarket.portfolio.StrategyType;
import com.elvato.game.stockmarket.pricing.StockSeries;
import com.elvato.game.stockmarket.turnstate.HaltState;
import com.elvato.game.stockmarket.turnstate.PlayerTurnState;
import com.elvato.game.stockmarket.turnstate.State;
import com.elvato.game.stockmarket.turnstate.StateType;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ReadOnlyBufferException;
import java.util.Arrays;

public class StateManager
{
    /**
     * Current turn state, replaced by the value each command's execute or undo returns; save and
     * advance act only on player-turn and halt states.
     */
    private State state;
    /**
     * The stock series that every market is built with, so all markets read the same prices.
     */
    private StockSeries portfolio;
    private Portfolio markets;
    private Account account;
    private NewsGenerator tracker;
    /**
     * Game events; advance sends them in a TransactionUpdate, and save writes them as the last
     * section.
     */
    private EventList statistics;
    /**
     * Executed undoable commands, newest on top; a non-undoable command empties it so nothing
     * before it can be undone.
     */
    private ObjectStack undoStack;
    /**
     * Commands taken back by undo; any command executed through execute empties it, but redo does
     * not.
     */
    private ObjectStack redoStack;

    /**
     * Used only by load, with pieces already restored from a buffer; level notices are not added
     * here, because the restored event list already holds what was saved.
     */
    private StateManager(State state, StockSeries portfolio, Portfolio markets, Account account, EventList statistics)
    {
        this.state = state;
        assert(this.state != null);

        this.portfolio = portfolio;
        this.markets = markets;
        this.account = account;

        // The quarter is read through a cast, so the state passed in must be a PlayerTurnState;
        // the type check below only decides whether gains are applied.
        short quarter = ((PlayerTurnState)state).getQuarter();
        if(state.getType() == StateType.PLAYER_TURN_STATE)
        {
            // Gains are applied only after the markets are assigned, because applyGain is
            // handed this.markets.
            account.getPortfolio().applyGain(this.markets, quarter);
        }

        this.tracker = new NewsGenerator();

        this.statistics = statistics;

        undoStack = new ObjectStack();
        redoStack = new ObjectStack();
    }

    /**
     * Starts a new game: the markets listed in markets, the funds in initialHoldings, and starting
     * cash and tier taken from the current level's config; credit goes to the Account unchanged.
     */
    public StateManager(State state, MarketType[] markets, FundHolding[] initialHoldings, long credit)
    {
        this.state = state;
        assert(this.state != null);

        if(this.state instanceof PlayerTurnState)
        {
            // Toggles.levelIndex indexes LevelTable.levelConfigs, so the level must be a valid index.
            // For a non-player state, the value left by an earlier game or load is used.
            Toggles.levelIndex = ((PlayerTurnState)this.state).getLevel();
            Toggles.quarterCount = LevelTable.levelConfigs[Toggles.levelIndex].quarterCount;
        }

        // The level config chosen by Toggles.levelIndex supplies the cash, and its tier is passed
        // for both tier arguments of the Account.
        long initialCash = LevelTable.levelConfigs[Toggles.levelIndex].cash;
        byte t = LevelTable.levelConfigs[Toggles.levelIndex].tier;
        account = new Account(initialCash, credit, t, t);

        // Order matters: the stock series must exist before addMarkets, which hands it to every
        // market. The account must exist before addMarkets too, because the short market trader
        // receives it.
        portfolio = new StockSeries();
        this.markets = new Portfolio();
        addMarkets(markets, this.markets, account);

        short quarter = ((PlayerTurnState)state).getQuarter();
        // Funds are added after the markets because each fund is constructed with this.markets.
        addInvestments(initialHoldings, quarter);

        if(state.getType() == StateType.PLAYER_TURN_STATE)
        {
            // Runs after addInvestments, so the funds just placed in the account's portfolio are
            // present when applyGain runs with this quarter.
            account.getPortfolio().applyGain(this.markets, quarter);
        }

        tracker = new NewsGenerator();
        // The event list is created before addLevelNotices, which adds to it; level 0 has no
        // earlier level to compare, so it gets no notices.
        statistics = new EventList();
        // A level that opens a new tier, markets or funds starts with a notice of each.
        if(Toggles.levelIndex > 0)
            addLevelNotices(LevelTable.levelConfigs[Toggles.levelIndex - 1], LevelTable.levelConfigs[Toggles.levelIndex]);
        undoStack = new ObjectStack();
        redoStack = new ObjectStack();
    }

    /**
     * Records what the level opens compared with the level before it: the markets and fund types
     * that are new, and a change of tier. add() prepends, so the tier notice is listed first.
     */
    private void addLevelNotices(com.elvato.game.stockmarket.headlines.MarketSnapshot previous, com.elvato.game.stockmarket.headlines.MarketSnapshot level)
    {
        // Sized for the case where every market in the level is new, then trimmed by copyOf.
        // Example: previous {BOND_MARKET}, level {BOND_MARKET, LARGE_CAP_STOCK_MARKET} gives
        // marketCount 1 and an event with [LARGE_CAP_STOCK_MARKET].
        MarketType[] newMarkets = new MarketType[level.markets.length];
        int marketCount = 0;
        for(MarketType market : level.markets)
        {
            if(!Arrays.asList(previous.markets).contains(market))
                newMarkets[marketCount++] = market;
        }
        if(marketCount > 0)
            statistics.add(new NewMarketsEvent(Arrays.copyOf(newMarkets, marketCount), marketCount));

        // Funds are compared by type only, so a fund held before with a different amount does not
        // count as new; held is ORed over every earlier holding.
        StrategyType[] newFunds = new StrategyType[level.holdings.length];
        int fundCount = 0;
        for(FundHolding holding : level.holdings)
        {
            boolean held = false;
            for(FundHolding old : previous.holdings)
                held |= (old.fund == holding.fund);
            if(!held)
                newFunds[fundCount++] = holding.fund;
        }
        if(fundCount > 0)
            statistics.add(new NewFundsEvent(Arrays.copyOf(newFunds, fundCount), fundCount));

        if(level.tier != previous.tier)
            statistics.add(new RankChangeEvent(previous.tier, level.tier));
    }

    /**
     * Reads, in order, a game version int, a file version int, the turn state packet, the stock
     * record, the market snapshot, the account tag and the event batch, matching save. Returns
     * null for a null buffer, a state that is not a player turn, or a buffer that runs short; the
     * two versions are only logged.
     */
    public static StateManager load(ByteBuffer buffer)
    {
        StateManager state = null;

        if(buffer == null)
        {
            Log.e("State Manager", "Buffer is null");

            return null;
        }

        boolean loaded = false;
        Packet stockState = null;
        MarketRecord marketRecord = null;
        MarketSnapshot marketSnapshot = null;
        Tag accountSnapshot = null;
        MessageBatch eventListBatch = null;

        try
        {
            int gameVersion = buffer.getInt();
            int fileVersion = buffer.getInt();

            Log.i("Bulls and Bears", "File Info:  GameVersion = " + gameVersion + ", FileVersion = " + fileVersion);

            stockState = Packet.parse(buffer);

            // Types are compared by their codes, and only a player-turn state is restored.
            if(stockState != null && stockState.getType().getCode() == StateType.PLAYER_TURN_STATE.getCode())
            {
                TurnState playerState = (TurnState)stockState;

                // The saved level is used directly as the index into levelConfigs, so it
                // must be in range.
                Toggles.levelIndex = playerState.getLevel();
                // Toggles are set as soon as the state is parsed, before the remaining sections
                // are read.
                Toggles.quarterCount = LevelTable.levelConfigs[Toggles.levelIndex].quarterCount;

                marketRecord = MarketRecord.read(buffer);

                marketSnapshot = MarketSnapshot.read(buffer);

                accountSnapshot = Tag.read(buffer);

                eventListBatch = MessageBatch.read(buffer);

                // Reached only after all four sections are read, so an underflow in any of them
                // leaves loaded false and load returns null.
                loaded = true;
            }
            else
            {
                Log.e("State Manager", "State type is not equal to PLAYER_TURN_STATE");
            }
        }
        catch(BufferUnderflowException e)
        {
            // Only underflow is caught here; any other exception thrown while parsing leaves this
            // method.
            Log.e("State Manager", "Error loading state - Buffer Underflow (buffer size = " + buffer.capacity() + ").");
        }

        if(loaded)
        {
            // The markets share the same stock series as the manager
            PlayerTurnState turnState = new PlayerTurnState((TurnState)stockState);
            // The series is built first because the Portfolio is restored with it, and the markets
            // and the manager then share that one instance.
            StockSeries stockSeries = new StockSeries(marketRecord);
            state = new StateManager(turnState,
                                     stockSeries,
                                     new Portfolio(marketSnapshot, stockSeries),
                                     new Account(accountSnapshot),
                                     new EventList(eventListBatch));
        }

        return state;
    }

    /**
     * Adds one fund per holding whose type matches a known fund type; a null array adds nothing
     * and null entries are skipped. carryAmount starts at 0 and is handed to each fund as it is
     * constructed.
     */
    private void addInvestments(FundHolding[] initialHoldings, short quarter)
    {
        if(initialHoldings == null)
            return;

        long carryAmount = 0;
        for(int i = 0; i < initialHoldings.length; i++)
        {
            if(initialHoldings[i] == null)
                continue;

            if(initialHoldings[i].fund == StrategyType.RETIREMENT)
            {
                RetirementFund fund = new RetirementFund(markets, quarter, initialHoldings[i].amount, carryAmount);
                account.getPortfolio().addFund(fund);
            }
            if(initialHoldings[i].fund == StrategyType.BALANCED)
            {
                BalancedStrategy fund = new BalancedStrategy(markets, quarter, initialHoldings[i].amount, carryAmount);
                account.getPortfolio().addFund(fund);
            }
            if(initialHoldings[i].fund == StrategyType.COMMODITIES)
            {
                CommoditiesStrategy fund = new CommoditiesStrategy(markets, quarter, initialHoldings[i].amount, carryAmount);
                account.getPortfolio().addFund(fund);
            }
            if(initialHoldings[i].fund == StrategyType.AGGRESSIVE)
            {
                AggressiveStrategy fund = new AggressiveStrategy(markets, quarter, initialHoldings[i].amount, carryAmount);
                account.getPortfolio().addFund(fund);
            }
            if(initialHoldings[i].fund == StrategyType.AGRICULTURE)
            {
                AgricultureStrategy fund = new AgricultureStrategy(markets, quarter, initialHoldings[i].amount, carryAmount);
                account.getPortfolio().addFund(fund);
            }
            if(initialHoldings[i].fund == StrategyType.ENERGY)
            {
                EnergyStrategy fund = new EnergyStrategy(markets, quarter, initialHoldings[i].amount, carryAmount);
                account.getPortfolio().addFund(fund);
            }
            if(initialHoldings[i].fund == StrategyType.GROWTH)
            {
                GrowthPortfolio fund = new GrowthPortfolio(markets, quarter, initialHoldings[i].amount, carryAmount);
                account.getPortfolio().addFund(fund);
            }
            if(initialHoldings[i].fund == StrategyType.MANUFACTURING)
            {
                ManufacturingPortfolio fund = new ManufacturingPortfolio(markets, quarter, initialHoldings[i].amount, carryAmount);
                account.getPortfolio().addFund(fund);
            }
            if(initialHoldings[i].fund == StrategyType.MARGIN)
            {
                // Margin and short funds ignore the holding's amount; the margin account is tied
                // to the account itself.
                MarginAccount fund = new MarginAccount(account);
                account.getPortfolio().addFund(fund);
            }
            if(initialHoldings[i].fund == StrategyType.SHORT)
            {
                ShortPortfolio fund = new ShortPortfolio();
                account.getPortfolio().addFund(fund);
            }

            // Margin and short holdings leave carryAmount untouched. What the fund just added left
            // unspent (its amount plus the carry it got, less its value) carries to the next one.
            if(initialHoldings[i] != null && (initialHoldings[i].fund != StrategyType.MARGIN && initialHoldings[i].fund != StrategyType.SHORT))
            {
                // Looks the fund up by its type to read its value at this quarter. Example: amount
                // 1000 with carry 0 and a value of 950 gives carry 50; the next holding of 500
                // then gets 50, and a value of 540 leaves carry 10.
                Strategy retirementFund = account.getPortfolio().findFund(initialHoldings[i].fund);
                if(retirementFund != null)
                    carryAmount = initialHoldings[i].amount + carryAmount - retirementFund.getAmount(quarter);
                else
                    carryAmount = 0;
            }
        }
    }

    /**
     * Builds each listed market with the shared stock series and adds it to this.markets, so
     * this.portfolio must already be set. Null entries and unmatched types are skipped; the
     * constructor passes this.markets as allMarkets.
     */
    private void addMarkets(MarketType[] markets, Portfolio allMarkets, Account account)
    {
        if(markets == null)
            return;

        for(int i = 0; i < markets.length; i++)
        {
            if(markets[i] == null)
                continue;

            if(markets[i] == MarketType.BOND_MARKET)
            {
                BondMarket market = new BondMarket(portfolio);
                this.markets.addMarket(market);
            }
            else if(markets[i] == MarketType.LARGE_CAP_STOCK_MARKET)
            {
                LargeCapMarket market = new LargeCapMarket(portfolio);
                this.markets.addMarket(market);
            }
            else if(markets[i] == MarketType.COMMODITIES_MARKET)
            {
                CommoditiesMarket market = new CommoditiesMarket(portfolio);
                this.markets.addMarket(market);
            }
            else if(markets[i] == MarketType.MID_CAP_STOCK_MARKET)
            {
                MidCapMarket market = new MidCapMarket(portfolio);
                this.markets.addMarket(market);
            }
            else if(markets[i] == MarketType.SHORT_MARKET)
            {
                // Only the short market trader is given the whole market portfolio and the
                // account.
                ShortMarketTrader market = new ShortMarketTrader(portfolio, allMarkets, account);
                this.markets.addMarket(market);
            }
        }
    }

    public State getState() { return state; }

    /**
     * Adds numTurns to the turn count of the current state. A negative count gives an
     * INVALID_FORMAT error. A player-turn state returns an update with its turn counts and events,
     * while a halt state or any other state returns null.
     */
    public ServerMessage advance(int numTurns)
    {
        ServerMessage m = null;

        if(numTurns < 0)
        {
            m = new ErrorMessage(ActionError.INVALID_FORMAT);
        }
        else if(state instanceof PlayerTurnState)
        {
            int turns = ((PlayerTurnState)state).getGeneralTurns();
            // Example: 3 general turns advanced by 2 gives 5; an advance of 0 still returns an
            // update.
            turns += numTurns;
            ((PlayerTurnState)state).setGeneralTurns(turns);

            m = new TransactionUpdate(((PlayerTurnState)state).getQuarterlyTurns(), ((PlayerTurnState)state).getGeneralTurns(), statistics.toMessageList());
        }
        else if(state instanceof HaltState)
        {
            int turns = ((HaltState)state).getRemainingTurns();
            turns += numTurns;
            ((HaltState)state).setRemainingTurns(turns);
        }

        return m;
    }

    /**
     * Null gives INVALID_COMMAND; undo and redo commands are routed to undo() and redo() before
     * execute is called. Any other command supplies the new state even when it reports itself as
     * not executed, and its getResult is returned.
     */
    public ServerMessage execute(Command command)
    {
        ServerMessage m = null;

        if(command == null)
        {
            m = new ErrorMessage(ActionError.INVALID_COMMAND);

            return m;
        }

        if(command.getType() == CommandType.UNDO_COMMAND)
        {
            return undo();
        }
        else if(command.getType() == CommandType.REDO_COMMAND)
        {
            return redo();
        }

        this.state = command.execute(this);
        // Stacks change only when the command reports it ran; a failed command leaves both
        // histories as they were.
        if(command.isExecuted())
        {
            if(command.isUndoable())
                undoStack.push(command);
            else
                undoStack.clear();

            // A new executed action makes the taken-back commands invalid, so the redo history is
            // dropped.
            redoStack.clear();
        }

        m = command.getResult();

        return m;
    }

    public StockSeries getPortfolio() { return portfolio; }
    public Portfolio getMarkets() { return markets; }
    public Account getAccount() { return account; }
    public NewsGenerator getTracker() { return tracker; }
    public EventList getStatistics() { return statistics; }

    public ServerMessage undo()
    {
        ServerMessage m = null;

        // pop is expected to give null when the stack is empty, which is reported as
        // UNABLE_TO_UNDO.
        Command command = (Command)undoStack.pop();
        if(command == null)
        {
            m = new ErrorMessage(ActionError.UNABLE_TO_UNDO);

            return m;
        }

        // The command computes the state before its own action and is moved to the redo stack so
        // redo can run it again.
        this.state = command.undo(this);
        redoStack.push(command);

        m = command.getResult();

        return m;
    }

    /**
     * Pops the most recent undone command and executes it again; unlike execute, this leaves the
     * rest of the redo stack in place, so several undone commands can be redone in turn.
     */
    public ServerMessage redo()
    {
        ServerMessage m = null;

        Command command = (Command)redoStack.pop();
        if(command == null)
        {
            m = new ErrorMessage(ActionError.UNABLE_TO_REDO);

            return m;
        }

        this.state = command.execute(this);
        if(command.isExecuted())
        {
            if(command.isUndoable())
                undoStack.push(command);
            else
                undoStack.clear();
        }

        m = command.getResult();

        return m;
    }

    public boolean canUndo()
    {
        return undoStack.size() > 0;
    }

    public boolean canRedo()
    {
        return redoStack.size() > 0;
    }

    /**
     * Returns null unless the state is a player turn. Otherwise it allocates 8 header bytes plus
     * each snapshot's getSize, so each getSize must match what its write puts in the buffer.
     */
    public ByteBuffer save()
    {
            ByteBuffer buffer = null;

            if(state == null)
                    return buffer;

            if(state.getType() != StateType.PLAYER_TURN_STATE)
                    return buffer;

        Log.e("Stock Market", "Saving Game...");

            try
            {
                    // The same quarter value is passed to every snapshot so they all describe one
                    // moment.
                    short quarter = ((PlayerTurnState)state).getQuarter();

                    Packet stateSnapshot = state.toSaveState();
                    int stateBufferSize = stateSnapshot.getSize();

                    // Take a snapshot of the stocks and place it in the buffer
                    MarketRecord record = portfolio.snapshot(quarter);
                    int recordBufferSize = record.getSize();

                    MarketSnapshot marketsSnapshot = markets.snapshot(quarter);
                    int marketsBufferSize = marketsSnapshot.getSize();

                    // Take a snapshot of the account amount and place it in the buffer
                    Tag accountSnapshot = account.takeSnapshot(quarter);
                    int accountBufferSize = accountSnapshot.getSize();

                    MessageBatch statisticsBatch = statistics.toMessageList();
                    int statisticsBufferSize = statisticsBatch.getSize();

                    // The two leading 4-byte ints are the version header that load reads and logs.
                    buffer = ByteBuffer.allocate(4 + 4 + stateBufferSize + recordBufferSize + marketsBufferSize + accountBufferSize + statisticsBufferSize);
                    // Header: game version, then file version
                    buffer.putInt(4);
                    buffer.putInt(0);
                    stateSnapshot.write(buffer);
                    record.write(buffer);
                    marketsSnapshot.write(buffer);
                    accountSnapshot.write(buffer);
                    statisticsBatch.write(buffer);

                    // Rewinds to the start so the caller, or load, reads from the header onward.
                    buffer.position(0);
            }
            catch(BufferOverflowException e)
            {
                    System.out.println("Error saving state - Buffer Overflow.");
            }
            catch(ReadOnlyBufferException e)
            {
                    System.out.println("Error saving state - Read Only Buffer.");
            }

            return buffer;
    }
}
