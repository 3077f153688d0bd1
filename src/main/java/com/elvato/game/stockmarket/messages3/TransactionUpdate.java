package com.elvato.game.stockmarket.messages3;

import com.elvato.game.stockmarket.messages.MessageBatch;

/**
 * Represents the update sent for a transaction.
 */
public class TransactionUpdate extends GameMessage {
    
    /**
     * Carries only the turn, timestamp and origin. No transaction details are stored.
     */
    public TransactionUpdate(int turn, long timestamp, MessageBatch origin) {
        super(turn, timestamp, MessageType.TRANSACTION_UPDATE, origin);
    }
}
