/*
 * Abstract base for each market kind: it stores the market type and pricing settings, and
 * subclasses supply tranche count, payouts, snapshots and purchase offers for a given time.
 */
package com.elvato.game.stockmarket.markets;

import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.pricing.StockSeries;
import com.elvato.game.stockmarket.receipts.Receipt;

/**
 * A market with securities to be bought
 */
public abstract class Market 
{
    private MarketType marketType;
    private StockSeries settings;
    
    public Market( MarketType marketType, StockSeries settings ) {
        this.marketType = marketType;
        this.settings = settings;
    }
    
    public abstract int trancheCount();
    public abstract long payout( MarketCode position, int settlePrice, short time );
    
    public abstract com.elvato.game.stockmarket.marketdata.Market snapshot( short time );    
    public abstract Receipt offer( MarketCode position, int units, short time );

    /**
     * Portfolio compares this value to keep at most one market per type.
     */
    public MarketType getMarketType() {
        return marketType;
    }

}
