package com.elvato.game.stockmarket.messages3;

import com.elvato.game.stockmarket.holdings.Tag;
import com.elvato.game.stockmarket.lists.NameTable;
import com.elvato.game.stockmarket.marketdata.MarketRecord;
import com.elvato.game.stockmarket.marketdata.MarketSnapshot;
import com.elvato.game.stockmarket.messages.MessageBatch;

public class UpdateMessage extends GameMessage {
    private MarketRecord market;
    private MarketSnapshot player;
    private Tag fund;
    private NameTable security;
    
    /**
     * Unlike AdvanceUpdate, this takes no origin. Each update builds its own MessageBatch from
     * null and a zero byte, so getOrigin never returns null and no two updates share a batch.
     */
    public UpdateMessage(int turn, long timestamp, MarketRecord market, MarketSnapshot player, Tag fund, NameTable security) {
        super(turn, timestamp, MessageType.UPDATE, new MessageBatch(null, (byte) 0x0));
        this.market = market;
        this.player = player;
        this.fund = fund;
        this.security = security;
    }
    
    public MarketRecord getMarket() {
        return this.market;
    }
    
    public MarketSnapshot getPlayer() {
        return this.player;
    }
    
    public Tag getFund() {
        return this.fund;
    }
    
    public NameTable getSecurity() {
        return this.security;
    }
}
