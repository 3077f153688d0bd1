/*
 * Handler that passes messages on its thread's looper to a GameStateListener: what 1 reports a
 * result with success set to true, and what 2 reports a state change; other codes, and any message
 * when the listener is null, are ignored.
 */
package com.elvato.game.stockmarket;

import android.os.Handler;
import android.os.Message;

import com.elvato.game.stockmarket.messages3.ServerMessage;
import com.elvato.game.stockmarket.messages3.UpdateMessage;

public class GameMessageHandler extends Handler
{
	private GameStateListener listener;
	
	public GameMessageHandler(GameStateListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg)
	{
		if (listener != null)
		{
			switch (msg.what)
			{
				case 1:
					listener.onResultChanged(true, (UpdateMessage) msg.obj);
					break;
				case 2:
					listener.onGameStateChanged((ServerMessage) msg.obj);
					break;
				default:
					break;
			}
		}
	}
}
