/*
 * Reports the result of a buy or a sell: the price, the quantity, the position and fund involved,
 * and flags for direction, margin, settlement and cancellation. The constructor passes the turn,
 * the timestamp and the originating batch to GameMessage, with the type fixed to BUY_SELL_UPDATE.
 * Each getter returns the stored value unchanged.
 */
package com.elvato.game.stockmarket.messages3;

import com.elvato.game.stockmarket.holdings.Position;
import com.elvato.game.stockmarket.marketdata.ShortMarket;
import com.elvato.game.stockmarket.messages.MessageBatch;

public class BuySellUpdate extends GameMessage {
    private long price;
    private long quantity;
    private Position security;
    private boolean buy;
    private ShortMarket fund;
    private boolean margin;
    private boolean settled;
    private boolean cancelled;
    
    public BuySellUpdate(int turn, long timestamp,
                         long price, long quantity,
                         Position security,
                         boolean buy, ShortMarket fund,
                         boolean margin,
                         boolean settled, boolean cancelled,
                         MessageBatch origin) {
        super(turn, timestamp, MessageType.BUY_SELL_UPDATE, origin);
        this.price = price;
        this.quantity = quantity;
        this.security = security;
        this.buy = buy;
        this.fund = fund;
        this.margin = margin;
        this.settled = settled;
        this.cancelled = cancelled;
    }
    
    public long getPrice() {
        return this.price;
    }
    
    public long getQuantity() {
        return this.quantity;
    }
    
    public Position getSecurity() {
        return this.security;
    }
    
    /**
     * True for a buy and false for a sell, since one message type covers both directions.
     */
    public boolean isBuy() {
        return this.buy;
    }
    
    public ShortMarket getFund() {
        return this.fund;
    }
    
    /**
     * Settled and cancelled are separate flags, and nothing in this class ties one to the other.
     */
    public boolean isSettled() {
        return settled;
    }
    
    public boolean isCancelled() {
        return cancelled;
    }
}
