/*
 * Carries a general update made of a market record, a market snapshot, a tag and a name table. It
 * has the same fields as AdvanceUpdate but is typed UPDATE, and it takes no origin argument. The
 * getters return the references as passed.
 */
package com.elvato.game.stockmarket.messages3;

import com.elvato.game.stockmarket.holdings.Tag;
import com.elvato.game.stockmarket.lists.NameTable;
import com.elvato.game.stockmarket.marketdata.MarketRecord;
import com.elvato.game.stockmarket.marketdata.MarketSnapshot;
import com.elvato.game.stockmarket.messages.MessageBatch;

public class UpdateMessage extends GameMessage {
    private MarketRecord market;
    private MarketSnapshot markets;
    private Tag account;
    private NameTable security;
    
    public UpdateMessage(int turn, long timestamp, MarketRecord market, MarketSnapshot markets, Tag account, NameTable security) {
        // A fresh batch is built from a null first argument and a zero byte, so each update
        // message gets its own batch instead of one supplied by the caller.
        super(turn, timestamp, MessageType.UPDATE, new MessageBatch(null, (byte) 0x0));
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
