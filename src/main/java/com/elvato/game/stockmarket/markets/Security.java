/*
 * Abstract tranche that stores a code, tier and pricing context; subclasses report quantity, yield
 * and a BondQuote for each time, which BondMarket reads for payouts, offers and snapshots.
 */
package com.elvato.game.stockmarket.markets;

import com.elvato.game.stockmarket.marketdata.BondQuote;
import com.elvato.game.stockmarket.pricing.StockSeries;
import com.elvato.game.stockmarket.pricing.TieredPriceGenerator;

/**
 * A tradable instrument held as one tranche of a market
 */
public abstract class Security 
{
    private short code;
    private byte tier;
    private StockSeries context;
    
    public Security( short code, byte tier, StockSeries context ) {
        this.code = code;
        this.tier = tier;
        this.context = context;
    }
    
    public byte getTier() {
        return tier;
    }
    
    public abstract int quantityAt( short time );
    public abstract float yieldAt( short time );    
    public abstract BondQuote quoteAt( short time );
    
    public TieredPriceGenerator getCalendar() {
        // Returns null instead of failing when the security has no pricing context.
        return context != null ? context.tiered : null;
    }    
}
