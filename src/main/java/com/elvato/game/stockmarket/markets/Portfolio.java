/*
 * Keeps the open markets in insertion order in a six-slot array, with count marking how many
 * leading slots are filled, and allows at most one market per MarketType. The loading constructor
 * rebuilds each saved market by type through addMarket, and snapshot saves them back in array
 * order so a later load restores the same set.
 */
package com.elvato.game.stockmarket.markets;

import com.elvato.game.stockmarket.marketdata.CommodityMarket;
import com.elvato.game.stockmarket.marketdata.EquityMarket;
import com.elvato.game.stockmarket.marketdata.MarketSnapshot;
import com.elvato.game.stockmarket.marketdata.ShortMarket;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.pricing.StockSeries;

/**
 * The set of open markets, at most one of each market type
 */
public class Portfolio 
{        
    Market[] markets = new Market[6];
    int count;
    
    public Portfolio() {
        count = 0;
    }
    
    public Portfolio( MarketSnapshot data, StockSeries settings ) {
        if( data == null ) {
            count = 0;
            return;
        }
        
        ShortMarket shorts = null;
        
        // Null entries are skipped, and saved markets of any type not tested below are dropped
        // without error.
        for( int i = 0; i < data.getCount(); i++ ) {
            final com.elvato.game.stockmarket.marketdata.Market market = data.marketAt(i);
            if( market == null )
                continue;
            // Each branch casts the saved data to the class matching its market type; a repeated
            // type is refused by addMarket and lost.
            if( market.getMarketType() == MarketType.BOND_MARKET )
                addMarket( new BondMarket( ( com.elvato.game.stockmarket.marketdata.BondMarket )market, settings ) );
            else if( market.getMarketType() == MarketType.LARGE_CAP_STOCK_MARKET )
                addMarket( new LargeCapMarket( ( EquityMarket )market, settings ) );
            else if( market.getMarketType() == MarketType.COMMODITIES_MARKET )
                addMarket( new CommoditiesMarket( ( CommodityMarket )market, settings ) );
            else if( market.getMarketType() == MarketType.MID_CAP_STOCK_MARKET )
                addMarket( new MidCapMarket( ( EquityMarket )market, settings ) );
            else if( market.getMarketType() == MarketType.SHORT_MARKET )                                
                shorts = ( ShortMarket )market;    
        }
        
        // the short market refers to this portfolio, so it is added last
        if( shorts != null ) {
            addMarket( new ShortMarketTrader( shorts, settings, this ) );
        }
    }
    
    public MarketSnapshot snapshot( short time ) {
        if( markets == null )
            return null;
        
        // The array is sized to count, so empty slots never reach the saved MarketSnapshot.
        com.elvato.game.stockmarket.marketdata.Market[] snapshot = new com.elvato.game.stockmarket.marketdata.Market[count];
        for( int i = 0; i < count; i++ ) {
            snapshot[i] = markets[i].snapshot( time );
        }
        
        return new MarketSnapshot( time, snapshot, snapshot.length );
    }
    
    public Market findMarket( MarketType type ) {
        if( type == null ) {
            return null;
        }
        
        int i = 0;
        // The loop breaks with i at the first match; running on to i == count means no market of
        // that type.
        for(; i < count; i++ ) {
            if( markets[i] != null )
                if( markets[i].getMarketType() == type ) {
                    break;
                }
        }
        
        return i >= count ? null : markets[i];
    }
    
    public boolean addMarket( Market market ) {
        if( market == null ) {
            return false;
        }
        
        // A second market of a type already held is refused with false and leaves the portfolio
        // unchanged.
        for( int i = 0; i < count; i++ ) {
            if( markets[i] != null )
                if( markets[i].getMarketType() == market.getMarketType() ) {
                    return false;
                }
        }
        
        markets[count] = market;
        count++;
        return true;
    }
}
