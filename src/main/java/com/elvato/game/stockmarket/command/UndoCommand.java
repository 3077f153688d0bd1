package com.elvato.game.stockmarket.command;

import com.elvato.game.stockmarket.messages3.ActionError;
import com.elvato.game.stockmarket.messages3.ErrorMessage;
import com.elvato.game.stockmarket.state.StateManager;
import com.elvato.game.stockmarket.turnstate.State;

/**
 * UndoCommand
 *
 * Description: This command represents an undo command.
 * Executing it only returns an invalid command message.
 * 
 */

public class UndoCommand extends Command 
{
	public UndoCommand()
	{
		super(CommandType.UNDO_COMMAND);
	}
	
	@Override
	public State execute(StateManager manager)	
	{
		setExecuted(false);
		
		if(manager == null) return null;
		
		setResult(new ErrorMessage(ActionError.INVALID_COMMAND));
		return manager.getState();
	}
}
