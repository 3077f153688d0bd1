/*
 * Base type for every message: it holds a message type and the batch the message came from, both
 * fixed by the constructor and read back through the two getters.
 */
package com.elvato.game.stockmarket.messages3;

import com.elvato.game.stockmarket.messages.MessageBatch;

/**
 * Represents the root abstract class used for every message.  Each message
 * contains the <b>type</b> of the message and the <b>origin</b>, the batch of
 * messages it came from.
 */
public abstract class ServerMessage {
    /**
     * These fields are package-private and have no setters, so only classes in this package can
     * change them after construction.
     */
    MessageType type;
    MessageBatch origin;
    
    /**
     * Stores both values as given, with no null check, so getType and getOrigin return null if a
     * subclass passes null.
     */
    public ServerMessage(MessageType type, MessageBatch origin) {
        this.type = type;
        this.origin = origin;
    }
    
    public MessageType getType() {
        return this.type;
    }
    
    public MessageBatch getOrigin() {
        return this.origin;
    }
}
