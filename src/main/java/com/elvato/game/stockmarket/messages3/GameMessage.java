package com.elvato.game.stockmarket.messages3;

import com.elvato.game.stockmarket.messages.MessageBatch;

/**
 * Represents any message that can be used to track the progress of the game,
 * carrying a <b>turn</b> and a <b>timestamp</b>.
 */
public abstract class GameMessage extends ServerMessage {
    private int turn;
    private long timestamp;
    
    /**
     * Turn and timestamp are stored as given, with no check on sign or on order across messages.
     */
    public GameMessage(int turn, long timestamp, MessageType type, MessageBatch origin) {
        super(type, origin);
        this.turn = turn;
        this.timestamp = timestamp;
    }
    
    public int getTurn() {
        return this.turn;
    }
    
    public long getTimestamp() {
        return this.timestamp;
    }
}
