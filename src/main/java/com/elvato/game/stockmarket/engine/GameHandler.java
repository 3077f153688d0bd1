/*
 * Runs on the game thread's looper and routes each message code to the GameThread: 1 runs the
 * command in obj, 2 saves under the file name in obj, 3 advances by arg1, and 4 quits; other codes
 * are ignored.
 */
package com.elvato.game.stockmarket.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class GameHandler extends Handler {
	
	private GameThread owner;
		
	public GameHandler(Looper looper, GameThread thread)
	{
		super(looper);
		owner = thread;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		case 1:
			owner.handleCommand(msg.obj);
		break;
		
		case 3:
			owner.advance(msg.arg1);
		break;

		case 4:
			owner.shutdown();
		break;

		case 2:
			owner.saveGame((String)msg.obj);
		break;
		
		default:
		break;
		}
	}
}
