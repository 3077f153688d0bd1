package com.elvato.game.stockmarket.command;

import com.elvato.game.stockmarket.messages3.ActionError;
import com.elvato.game.stockmarket.messages3.ErrorMessage;
import com.elvato.game.stockmarket.state.StateManager;
import com.elvato.game.stockmarket.turnstate.State;

/**
 * The redo command is not supported: executing it always results in an
 * invalid command message and keeps the current state.
 */
public class RedoCommand extends Command {

  public RedoCommand() {
    super(CommandType.REDO_COMMAND);
  }

  /* (non-Javadoc)
   * @see com.elvato.game.stockmarket.command.Command#execute(com.elvato.game.stockmarket.state.StateManager)
   */
  @Override
  public State execute(StateManager stateManager) {
    this.setExecuted(false); // Redo never executes
    State nextState;
    if (stateManager == null) {
      // None possible to execute with
      nextState = null;
    } else {
      // Any state manager gets INVALID_COMMAND and its state back unchanged; a null one returns
      // null and sets no result.
      this.setResult(new ErrorMessage(ActionError.INVALID_COMMAND));
      nextState = stateManager.getState();
    }

    return nextState;
  }

}
