/*
 * Runs the game engine on its own looper thread. When the looper is ready, it loads the saved file
 * or starts a new game in a StateManager, then sends an initial price update. After that, messages
 * posted through postMessage reach GameHandler, which calls handleCommand, advance, saveGame or
 * shutdown here. Each command and advance result goes to the Frame listener and back to the reply
 * handler as code 2, and the game is then rewritten to disk. The save file holds a Trade header,
 * then the finished-level Quote records kept in ActionQueue, then the market state only while a
 * turn is active.
 */
package com.elvato.game.stockmarket.engine;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.elvato.game.stockmarket.state.StateManager;
import com.elvato.game.stockmarket.chart.Frame;
import com.elvato.game.stockmarket.command.Command;
import com.elvato.game.stockmarket.command.UpdateCommand;
import com.elvato.game.stockmarket.headlines.LevelTable;
import com.elvato.game.stockmarket.headlines.PlayerTitles;
import com.elvato.game.stockmarket.headlines.Toggles;
import com.elvato.game.stockmarket.messages3.ActionError;
import com.elvato.game.stockmarket.messages3.AdvanceUpdate;
import com.elvato.game.stockmarket.messages3.BuySellUpdate;
import com.elvato.game.stockmarket.messages3.ErrorMessage;
import com.elvato.game.stockmarket.messages3.ServerMessage;
import com.elvato.game.stockmarket.messages3.MessageType;
import com.elvato.game.stockmarket.messages3.TransactionUpdate;
import com.elvato.game.stockmarket.messages3.TransferUpdate;
import com.elvato.game.stockmarket.messages3.UpdateMessage;
import com.elvato.game.stockmarket.records.Quote;
import com.elvato.game.stockmarket.records.Trade;
import com.elvato.game.stockmarket.turnstate.HaltState;
import com.elvato.game.stockmarket.turnstate.PlayerTurnState;
import com.elvato.game.stockmarket.turnstate.State;
import com.elvato.game.stockmarket.turnstate.StateType;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class GameThread extends HandlerThread {
	/**
	 * Receives results: code 1 for the initial update, and code 2 for command and advance results.
	 */
	private Handler replyHandler;
	private Frame listener;
	private Context context;
	
	private StateManager marketState;
	private int day=0;
	private int initialStage=0;
	private String fileName;
	/**
	 * When false, loadGame still reads the records but never resumes the saved market state.
	 */
	private boolean loadSaved;
	private int saveSlot;
	private Trade header;
	private ActionQueue actionQueue;

	private volatile GameHandler messageHandler;	
	
	public GameThread(Handler replyHandler, Frame listener, String fileName, int slot)
	{
		super("StockMarketGameThread");
		this.replyHandler = replyHandler;
		this.listener = listener;
		context = this.listener.getHost().getContext();
		this.fileName = fileName;
		saveSlot = slot;
		// Default header, replaced once a file is loaded or a game is saved.
		header = new Trade(4, 0, 0, day, 0, false, (short)0);
		actionQueue = new ActionQueue();
		loadSaved = true;			
	}

	/**
	 * Same as the first constructor, except that loadSaved is given rather than set to true.
	 */
	public GameThread(Handler replyHandler, Frame listener, String fileName, int slot, boolean loadSaved)
	{
		super("StockMarketGameThread");
		this.replyHandler = replyHandler;
		this.listener = listener;
		context = this.listener.getHost().getContext();
		this.fileName = fileName;
		saveSlot = slot;
		header = new Trade(4, 0, 0, day, 0, false, (short)0);
		actionQueue = new ActionQueue();
		this.loadSaved = loadSaved;
	}
	
	/**
	 * Returns the last milestone index whose factor the balance-to-goal ratio reaches, stopping at
	 * the first one missed; it returns -1 if none is reached or playerId is out of range. For
	 * example, with goal 1000, factors {0.5, 1.0, 1.5} and balance 1200, the ratio 1.2 passes
	 * indexes 0 and 1 and fails 2, giving 1.
	 */
	private byte stageIndex(long balance, int playerId){
		byte index = -1;

		if(playerId >= 0 && playerId < LevelTable.levelConfigs.length) {
			long greedGoal = LevelTable.levelConfigs[playerId].goal;
			float[] greedStageGoal = LevelTable.levelConfigs[playerId].milestoneFactors;

			for(int i = 0; i < greedStageGoal.length && (float)balance / (float)greedGoal >= greedStageGoal[i]; ++i) {
				index = (byte)i;
			}
		}

		return index;
	}

	/**
	 * Returns false for a null fileName, a missing or unreadable file, or a record that reads as
	 * null or runs short; onLooperPrepared then starts a new game. Otherwise marketState is set.
	 * newGameLevel is the requested level, and songValue allows the saved state to be resumed.
	 */
	private boolean loadGame(int newGameLevel, boolean songValue)
	{		
		if(null != fileName)
		{
			FileInputStream stream;

			// first load all actions
			try
			{
				stream = context.openFileInput(fileName);
			}
			catch(FileNotFoundException fnfe)
			{
				return false;
			}
			
			// The whole file is read into memory in 1 KB chunks so that every record can be parsed
			// from one ByteBuffer.
			ByteArrayOutputStream outbuffer = new ByteArrayOutputStream();
			byte [] inbuffer = new byte[1024];
			boolean eof = false;
			int count;
			
			while(!eof)
			{
				try
				{
					count = stream.read(inbuffer);
				}
				catch(IOException ioe)
				{
					try
					{
						stream.close();
					}
					catch(IOException ioee)
					{
						// ignore
					}						
					return false;
				}

				if(count == -1)
					eof = true;
				else
					outbuffer.write(inbuffer, 0, count);
			}			
			
			ByteBuffer buffer = ByteBuffer.wrap(outbuffer.toByteArray());
			
			try
			{
				stream.close();
			}
			catch(IOException ioe)
			{
				
			}
			
			// read actions
			try
			{
				header = Trade.read(buffer);
				
				if(null == header)
				{
					return false;
				}

				Quote action;

				// The header's getMarket() value is the number of Quote records that follow it.
				for(int i = 0; i < header.getMarket(); ++i)
				{
					action = Quote.read(buffer);

					if(null == action)
					{
						return false;
					}
					
					actionQueue.add(action);
				}
			}
			catch(BufferUnderflowException bue)
			{
				return false;
			}
			
			// A requested level outside the level table falls back to the saved level held in the
			// header.
			if(newGameLevel < 0 || newGameLevel >= LevelTable.levelConfigs.length)
				newGameLevel = header.getPriceCents();
			// Past the last level (all passed) a new game starts at the first, as the level screen
			// shows, keeping the records and bought transactions.
			if(newGameLevel < 0 || newGameLevel >= LevelTable.levelConfigs.length)
				newGameLevel = 0;
			
			// Saved state is resumed only when this is allowed, the header marks the game as
			// active (saveGame writes the state blob only then), and the level matches; the state
			// follows the records in the buffer.
			if(songValue && header.isTaxable() && newGameLevel == header.getPriceCents())
			{
				// load state, only if we can start at the same state as saved
				// otherwise, cannot load saved state
				marketState = StateManager.load(buffer);
				
				if(null == marketState)
				{
					return false;
				}				
			}
			else
			{
				// otherwise, do not continue, but recompute state
				
				// timestamp defaults to 0
				// if possible, take it from the record of the previous level
				Quote quoteLastUnderSoiMark = actionQueue.findByIndex( newGameLevel - 1 );
				long timestamp = (quoteLastUnderSoiMark != null ?
						quoteLastUnderSoiMark.getTimestamp() :
						0L);

				// Builds a fresh turn state for the chosen level, passing header.getQuantity()
				// where a new game passes 0.
				PlayerTurnState state = new PlayerTurnState(newGameLevel, (short)0, PlayerTitles.quarterlyTransactions, header.getQuantity());
				marketState = new StateManager(state, LevelTable.levelConfigs[newGameLevel].markets, LevelTable.levelConfigs[newGameLevel].holdings, timestamp);
			}
		}
		else
			return false;
		return true;
	}
	
	protected void shutdown()
	{
		quit();
	}

	// Advances the game by the given duration, reports the result and saves the game.
	protected void advance(int duration)
	{
		// Handler messages run on this looper only after onLooperPrepared returns, so marketState
		// is set by then.
		ServerMessage msg = marketState.advance(duration);
		if(null != msg)
		{
			if(msg instanceof TransactionUpdate)
			{
				listener.handleMarketUpdate( (TransactionUpdate)msg );
			}
			
			Message message = new Message();
			message.what = 2;
			message.obj = msg;
			replyHandler.sendMessage(message);
		}
		// The game is saved even when advance returned no message.
		saveGame(fileName);
	}
	
	public void postMessage(Message message)
	{
		// Before onLooperPrepared has run the handler is made here; getLooper() waits for the
		// looper, and queued messages run after loading. The field is volatile.
		if(null == messageHandler)
			messageHandler = new GameHandler(getLooper(),this);
		messageHandler.sendMessage(message);
	}
	
	protected void handleCommand(Object cmd)
	{
		Message message = new Message();
		message.what = 2;

		// Objects that are not Commands get an INVALID_COMMAND error and never reach the market
		// state.
		if(cmd instanceof Command)
			message.obj = marketState.execute((Command)cmd);
		else
			message.obj = new ErrorMessage(ActionError.INVALID_COMMAND);
		
		// results are passed to the listener as well as sent back to the reply handler
		if(null != listener)
		{
			// Each result type goes to its own listener callback; any other type reaches only the
			// reply handler.
			if( ((ServerMessage)message.obj).getType() == MessageType.UPDATE )
			{
				listener.handlePriceUpdate( (UpdateMessage)message.obj );
			}
			else if( ((ServerMessage)message.obj).getType() == MessageType.ADVANCE_UPDATE )
			{
				listener.handleFundUpdate( (AdvanceUpdate)message.obj );
			}
			else if( ((ServerMessage)message.obj).getType() == MessageType.BUY_SELL_UPDATE )
			{
				listener.handleTransactionUpdate( (BuySellUpdate)message.obj );
			}
			else if( ((ServerMessage)message.obj).getType() == MessageType.TRANSFER_UPDATE )
			{
				listener.handleSecurityUpdate( (TransferUpdate)message.obj );
			}
			else if( ((ServerMessage)message.obj).getType() == MessageType.ERROR )
			{
				listener.handleError( (ErrorMessage)message.obj );
			}
		}

		replyHandler.sendMessage(message);
		// Every command is saved, as every advance is.
		saveGame(fileName);
	}
	
	protected boolean saveGame(String fileName)
	{
		// Without a file name (the tutorial) nothing is saved, as loadGame reads nothing.
		if(null == fileName)
			return false;
		// The state decides what is saved: a player turn stores its turn count and level, while a
		// halt stores its remaining turns and may record the finished level.
		com.elvato.game.stockmarket.turnstate.State state = marketState.getState();
		boolean active = true;
		int nextLevel = 0;
		long timestamp = 0;
		int lastLevel = 0;
		
		if(StateType.PLAYER_TURN_STATE == state.getType())
		{
			day = ((PlayerTurnState)state).getGeneralTurns();
			nextLevel = ((PlayerTurnState)state).getLevel();
		}
		else if(StateType.HALT_STATE == state.getType())
		{
			active = false;

			HaltState halt = (HaltState)state;

			int playerId = halt.getPlayerId();

			long balance = halt.getBalance();
			long greedGoal = LevelTable.levelConfigs[playerId].goal;

			// record the finished level once its goal has been reached
			if(balance - greedGoal >= 0) {
				byte tier = LevelTable.levelConfigs[playerId].tier;
				short difficulty = (short)LevelTable.levelConfigs[playerId].priceIndex;

				float interestRate = halt.getInterestRate();
				byte greedStageRating = stageIndex(halt.getBalance(), playerId);
				// The surplus over the goal is stored in the record's timestamp field; for
				// example, balance 1500 against goal 1000 stores 500. Because the record's id is
				// playerId, adding it again for the same level updates the earlier record.
				long timestampFinish = balance - greedGoal;

				Quote action = new Quote(playerId, tier, timestampFinish, greedStageRating, difficulty, interestRate);

				actionQueue.add(action);
			}
			day = halt.getRemainingTurns();
		}

		if(actionQueue.size() > 0)
		{
			// A halted game saves the level after the highest finished one (records for 0, 1 and 2
			// give 3) and takes its timestamp from that highest record.
			lastLevel = actionQueue.nextIndex();
			timestamp = actionQueue.lastTime();
		}

		// An active game saves its current level instead, and the record count is passed as the
		// last argument.
		header = new Trade(4, 0, active ? nextLevel : lastLevel, timestamp, day, active, (short)actionQueue.size());
		
		ByteBuffer buffer = null;
		
		// Sized for the header plus 20 bytes per record, and the whole capacity is written, not
		// just the bytes filled.
		buffer = ByteBuffer.allocate(header.getSize()+actionQueue.size()*20);
		
		if(null != buffer)
		{
			header.write(buffer);

			Quote action;
			
			for(int i = 0; i < actionQueue.size(); ++i)
			{
				action = actionQueue.get(i);
				
				if(null == action)
					return false;
				
				action.write(buffer);
			}
			
			ByteBuffer stateBuffer = null;

			// The state blob follows the records only when the game is active, mirroring the
			// isTaxable check in loadGame.
			if(active)
			{
				stateBuffer = marketState.save();
				if(null == stateBuffer)
					return false;
			}
			
			FileOutputStream stream;
			
			try
			{
				// Without an append flag, MODE_PRIVATE replaces any existing file, so each save
				// rewrites it whole.
				stream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			}
			catch(FileNotFoundException fnfe)
			{
				return false;
			}
			
			try
			{
				stream.write(buffer.array(), 0, buffer.capacity());
				if(null != stateBuffer)
					stream.write(stateBuffer.array(), 0, stateBuffer.capacity());
			}
			catch(IOException ioe)
			{
				try
				{
					stream.close();
				}
				catch(IOException ioee)
				{
					// ignore
				}
				return false;
			}
			
			try
			{
				stream.close();
			}
			catch(IOException ioe)
			{
				
			}

		}
		else
			return false;
				
		return true;
	}
	
	@Override
	protected void onLooperPrepared()
	{
		// postMessage may already have made a handler on this same looper; messages sent through
		// either one run here.
		messageHandler = new GameHandler(getLooper(),this);
		
		// start a new game when no saved game could be loaded
		if(! loadGame(saveSlot, loadSaved))
		{			
			// New games start at initialStage, which stays 0 in this class; the level is also
			// stored in Toggles.levelIndex.
			Toggles.levelIndex = initialStage;
			PlayerTurnState state =
				new PlayerTurnState(Toggles.levelIndex,(short)0,
						PlayerTitles.quarterlyTransactions,0);
			marketState =
				new StateManager(state,LevelTable.levelConfigs[Toggles.levelIndex].markets,LevelTable.levelConfigs[Toggles.levelIndex].holdings, 0L);
		}
		
		// The initial update is sent as code 1, unlike the code 2 used for later results, and its
		// prices also go straight to the listener.
		ServerMessage msg = marketState.execute(new UpdateCommand(0));
		if(msg instanceof UpdateMessage)
		{
			listener.handlePriceUpdate( (UpdateMessage)msg );
		}
		Message message = new Message();
		message.obj = msg;
		message.what = 1;
		replyHandler.sendMessage(message);
	}
}
