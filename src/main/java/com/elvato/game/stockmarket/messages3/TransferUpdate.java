/*
 * Describes the outcome of moving shares from one position to another. It carries both positions,
 * a market code, the share count, a flag for each side and a margin flag. The turn, the timestamp
 * and the origin go to GameMessage, with the type fixed to TRANSFER_UPDATE. The getters return
 * what the constructor stored, and the source and destination flags are kept separately so that
 * each side reports its own result.
 */
package com.elvato.game.stockmarket.messages3;

import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.holdings.Position;
import com.elvato.game.stockmarket.messages.MessageBatch;

/**
 *
 * Specifies the data that should be updated when transferring market positions
 * in a player's portfolio.
 */
public class TransferUpdate extends GameMessage {
    private Position source;
    private Position destination;
    private MarketCode reason;
    private int shares;
    private boolean sourceOk;
    private boolean destinationOk;
    private boolean margin;
    
    public TransferUpdate(int turn, long timestamp, 
                          Position source, Position destination, MarketCode reason, 
                          int shares, 
                          boolean sourceOk, boolean destinationOk,
                          boolean margin,
                          MessageBatch origin) {
        super(turn, timestamp, MessageType.TRANSFER_UPDATE, origin);
        this.source = source;
        this.destination = destination;
        this.reason = reason;
        this.shares = shares;
        this.sourceOk = sourceOk;
        this.destinationOk = destinationOk;
        this.margin = margin;
    }
    
    public Position getSource() {
        return this.source;
    }
    
    public Position getDestination() {
        return this.destination;
    }
    
    /**
     * This flag is independent of isDestinationOk, and the constructor accepts any combination of
     * the two.
     */
    public boolean isSourceOk() {
        return this.sourceOk;
    }
    
    public boolean isDestinationOk() {
        return this.destinationOk;
    }
    
    public boolean isMargin() {
        return this.margin;
    }
}
