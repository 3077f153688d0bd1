/*
 * Holds one player's end-of-game result as an END_OF_GAME server message, which has no turn or
 * timestamp. The constructor stores the player id, score, rank, status, bonus, per-holding values,
 * share counts and ratio. getTotalWorth derives a single figure from the holdings and the bonus.
 */
package com.elvato.game.stockmarket.messages3;

import com.elvato.game.stockmarket.messages.MessageBatch;

/**
 * Represents the End of Game message.
 */
public class EndOfGame extends ServerMessage {
    private int playerId;
    private short score;
    private byte rank;
    private byte status;
    private long bonus;
    private long[] holdings;
    private short[] shares;
    private float ratio;
    
    public EndOfGame(int playerId, short score, byte rank, byte status, long bonus, 
                     long[] holdings, short[] shares, float ratio,
                     MessageBatch origin) {
        super(MessageType.END_OF_GAME, origin);
        this.playerId = playerId;
        this.score = score;
        this.rank = rank;
        this.status = status;
        this.bonus = bonus;
        this.holdings = holdings;
        this.shares = shares;
        this.ratio = ratio;
    }
    
    public int getPlayerId() {
        return this.playerId;
    }
    
    /** Sum of the holdings plus the bonus, or Long.MIN_VALUE when there are no holdings. */
    public long getTotalWorth() {
        // A null array gives the sentinel below, while an empty array gives just the bonus; for
        // example, holdings {100, 250} with a bonus of 50 give 400.
        if (this.holdings != null) {
            long worth = 0;
            
            for(int i = 0; i < this.holdings.length; ++i) {
                worth += this.holdings[i];
            }
            worth += bonus;
            return worth;
        }
        
        return Long.MIN_VALUE;
    }
    
    public short[] getShares() {
        return this.shares;
    }
}
