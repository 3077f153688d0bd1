/*
 * Carries the state a client gets after an advance: a market record, a market snapshot, a tag and
 * a name table, stamped with a turn and a timestamp by GameMessage. Each getter returns the
 * reference the constructor stored, and nothing is recomputed.
 */
package com.elvato.game.stockmarket.messages3;

import com.elvato.game.stockmarket.holdings.Tag;
import com.elvato.game.stockmarket.lists.NameTable;
import com.elvato.game.stockmarket.marketdata.MarketRecord;
import com.elvato.game.stockmarket.marketdata.MarketSnapshot;
import com.elvato.game.stockmarket.messages.MessageBatch;

/**
 * Represents the updates that follow an advance.
 */
public class AdvanceUpdate extends GameMessage {
    private MarketRecord market;
    private MarketSnapshot markets;
    private Tag account;
    private NameTable security;
    
    public AdvanceUpdate(int turn, long timestamp, MarketRecord market, MarketSnapshot markets, Tag account, NameTable security, MessageBatch origin) {
        // The type is fixed to ADVANCE_UPDATE here, so callers pass only the turn, the timestamp
        // and the originating batch.
        super(turn, timestamp, MessageType.ADVANCE_UPDATE, origin);
        this.market = market;
        this.markets = markets;
        this.account = account;
        this.security = security;
    }
    
    public MarketRecord getMarket() {
        return this.market;
    }
    
    public MarketSnapshot getMarkets() {
        return this.markets;
    }
    
    public Tag getAccount() {
        return this.account;
    }
    
    public NameTable getSecurity() {
        return this.security;
    }
}
