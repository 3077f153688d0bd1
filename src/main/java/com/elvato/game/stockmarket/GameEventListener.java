/*
 * Single callback through which an activity receives untyped game messages, such as commands or
 * menu selections.
 */
package com.elvato.game.stockmarket;

public interface GameEventListener
{
	public void onMessage(Object message);
}
