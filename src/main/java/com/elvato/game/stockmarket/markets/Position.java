/*
 * Pairs a market code, normalized through fromMargin or set to code 0 when null, with a held
 * amount; getSerializedSize reports a fixed size of 10.
 */
package com.elvato.game.stockmarket.markets;

import com.elvato.game.stockmarket.market.MarketCode;

/**
 * An amount held in one security
 */
public class Position 
{
    private MarketCode market;
    private long amount;
    
    public Position( MarketCode market, long amount ) {
        if( market != null )
            this.market = market.fromMargin();
        else
            this.market = new MarketCode( ( short )0 );
        
        this.amount = amount;
    }
    
    public static int getSerializedSize() {
        return 10;
    }

    public MarketCode getMarket() {
        return market;
    }

    public long getAmount() {
        return amount;
    }   
}
