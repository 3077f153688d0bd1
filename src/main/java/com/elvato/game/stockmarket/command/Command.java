package com.elvato.game.stockmarket.command;

import com.elvato.game.stockmarket.messages.MessageBatch;
import com.elvato.game.stockmarket.portfolio.AllocatedFund;
import com.elvato.game.stockmarket.portfolio.ExposureType;
import com.elvato.game.stockmarket.portfolio.PlayerPortfolio;
import com.elvato.game.stockmarket.portfolio.Strategy;
import com.elvato.game.stockmarket.messages3.ServerMessage;
import com.elvato.game.stockmarket.state.StateManager;
import com.elvato.game.stockmarket.turnstate.State;

/**
 * A command that is executed against the state of the game.
 * Failure in commands usually results in no change to the player state,
 * and an error message is kept as the result.
 * 
 * Depending on the command, an undo operation might be present.
 */

public abstract class Command {
  /**
   * Set by subclasses during execute and read back by undo; null until then.
   */
  private MessageBatch observer;
  CommandType type;
  ServerMessage result;
  boolean executed;
  
  
  /** Creates a new command.
   * 
   * @param type the type of the command, the receiver type.
   */
  public Command(CommandType type) {
    this.type = type;
    this.result = null;
    // A new command has no result and is not executed until a subclass sets them.
    this.executed = false;
  }
  
  
  /**
   * Executes the command. 
   * 
   * @param stateManager the state manager to get the state of the game. 
   * @return the next state after executing this command. If it results
   * in no change, it should keep the same state. 
   */
  public abstract State execute(StateManager stateManager);

  /**
   * Sets the observer for the command to send its messages
   * 
   * @param observer the observer
   */
  public void setObserver(MessageBatch observer) {
    this.observer = observer;
  }
  
  /**
   * Sets the result from the command
   * 
   * @param result the result of this command
   */
  public void setResult(ServerMessage result) {
    this.result = result;
  }
  
  /**
   * Sets the status of the command
   * 
   * @param executed if the command was executed
   */
  public void setExecuted(boolean executed) {
    this.executed = executed;
  }

  /** Represents if the command is undoable.
   * The implementation in the base command is as if it is not.
   * 
   * @return a value indicating if the command is to be undone or redone. False, in this case.
   */
  public boolean isUndoable() {
    // Subclasses that support undo must override this and undo.
    return false;
  }
  
  /**
   * Checks whether the portfolio holds a proportional fund that is not balanced.
   * 
   * @param portfolio the portfolio to check
   * @return true if an unbalanced proportional fund exists
   */
  protected boolean hasProportionalFund(PlayerPortfolio portfolio) {
  	boolean hasProportionalFund = false;
  	// A null portfolio, or one with no unbalanced proportional fund, gives false.
  	if (portfolio != null) {
  		for (int i = 0; i < portfolio.getFundCount(); i++) {
        Strategy fund = portfolio.getFundAt(i);
        // Only funds with PROPORTIONAL exposure are cast to AllocatedFund; null entries are
        // skipped.
        if (fund != null && fund.getExposureType() == ExposureType.PROPORTIONAL &&
        		!((AllocatedFund) fund).isBalanced()) {
        	hasProportionalFund = true;
        	// The first unbalanced proportional fund is enough; the rest are not checked.
        	break;
        }
      }
  	}
  	
  	return hasProportionalFund;
  }

  /**
   * Undoes the command. 
   * 
   * @param stateManager the state manager to get the state of the game.
   * @return the next state after undoing this command. If it results
   * in no change, it should keep the same state. 
   */
  public State undo(StateManager stateManager) {
    // If unable to undo, then the state is unchanged
    return stateManager == null ? null : stateManager.getState();
  }

  public CommandType getType() {
    return this.type;
  }
  
  public ServerMessage getResult() {
    return this.result;
  }
  
  public MessageBatch getObserver() {
    return this.observer;
  }
  
  public boolean isExecuted() {
    return this.executed;
  }
}
