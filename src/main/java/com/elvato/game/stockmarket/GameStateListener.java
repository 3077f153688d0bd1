/*
 * Callbacks an activity implements; GameMessageHandler delivers state changes and results, and the
 * load tasks replay results through onResultChanged.
 */
package com.elvato.game.stockmarket;

import com.elvato.game.stockmarket.messages3.ServerMessage;
import com.elvato.game.stockmarket.messages3.UpdateMessage;

public interface GameStateListener
{
	public void onGameStateChanged(ServerMessage gameMessage);
	public void onResultChanged(boolean success, UpdateMessage result);
	public void onReady();
}
