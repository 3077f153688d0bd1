/*
 * Prices four large-cap stocks, each driven by a StructuredPriceGenerator at MarketCode level 0 to
 * 3, and answers price, payout, purchase and snapshot requests through the same findIndex lookup,
 * with -1 meaning no price. The base class receives the slot count 4 along with the market type.
 * Generators start either from settings alone or from the volumes, flags and levels of a saved
 * marketdata.StockSeries, and snapshot writes those series back in EquityMarket form for the
 * loading constructor to read.
 */
package com.elvato.game.stockmarket.markets;

import com.elvato.game.stockmarket.marketdata.EquityMarket;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.pricing.Factors;
import com.elvato.game.stockmarket.pricing.StockSeries;
import com.elvato.game.stockmarket.pricing.StructuredPriceGenerator;
import com.elvato.game.stockmarket.receipts.PurchaseReceipt;
import com.elvato.game.stockmarket.receipts.Receipt;

/**
 * A listed stockmarket with 4 stocks.
 */
public class LargeCapMarket extends FixedSlotMarket
{
    private StructuredPriceGenerator[] series = new StructuredPriceGenerator[4];
    public static final int[] BASE_PRICES = { 1000, 1800, 2750, 3800 };
    
    public LargeCapMarket( StockSeries settings ) {        
        super( MarketType.LARGE_CAP_STOCK_MARKET, 4, settings );
        
        // Fresh markets pass 1/20, 1/19, 1/18 and 1/17 as first Factors value, while loaded
        // markets below use 1/36, 1/34, 1/30 and 1/28; only the first stock has 1/6 instead of 1/5
        // as last value.
        series[0] = new StructuredPriceGenerator( 20.0f, 100.0f / 6.0f, settings, BASE_PRICES[0], new Factors( 1 / 20.0f, 0.125f, 1 / 6.0f ) );
        series[1] = new StructuredPriceGenerator( 20.0f, 100.0f / 6.0f, settings, BASE_PRICES[1], new Factors( 1 / 19.0f, 0.125f, 1 / 5.0f ) );
        series[2] = new StructuredPriceGenerator( 20.0f, 100.0f / 6.0f, settings, BASE_PRICES[2], new Factors( 1 / 18.0f, 0.125f, 1 / 5.0f ) );
        series[3] = new StructuredPriceGenerator( 20.0f, 100.0f / 6.0f, settings, BASE_PRICES[3], new Factors( 1 / 17.0f, 0.125f, 1 / 5.0f ) );
    }
    
    public LargeCapMarket( EquityMarket data, StockSeries settings ) {        
        super( MarketType.LARGE_CAP_STOCK_MARKET, 4, settings );
        
        // Null data, or data saved for another market type, rebuilds all four series from the
        // settings with the loaded factors and returns before any saved series is read.
        if( data == null || data.getMarketType() != MarketType.LARGE_CAP_STOCK_MARKET ) {
            series[0] = new StructuredPriceGenerator( 20.0f, 100.0f / 6.0f, settings, BASE_PRICES[0], new Factors( 1 / 36.0f, 0.125f, 1 / 6.0f ) );
            series[1] = new StructuredPriceGenerator( 20.0f, 100.0f / 6.0f, settings, BASE_PRICES[1], new Factors( 1 / 34.0f, 0.125f, 1 / 5.0f ) );
            series[2] = new StructuredPriceGenerator( 20.0f, 100.0f / 6.0f, settings, BASE_PRICES[2], new Factors( 1 / 30.0f, 0.125f, 1 / 5.0f ) );
            series[3] = new StructuredPriceGenerator( 20.0f, 100.0f / 6.0f, settings, BASE_PRICES[3], new Factors( 1 / 28.0f, 0.125f, 1 / 5.0f ) );
            return;
        }
        
        // Stock slots are restored independently, so a null entry gives only that stock a
        // generator without saved history while the others keep their saved volumes, flags and
        // levels.
        final com.elvato.game.stockmarket.marketdata.StockSeries stock0 = data.instrumentAt(0);
        if( stock0 != null )            
            series[0] = new StructuredPriceGenerator( 20.0f, 100.0f / 6.0f, settings, BASE_PRICES[0], new Factors( 1 / 36.0f, 0.125f, 1 / 6.0f ),
                    stock0.getVolumes(), stock0.getFlags(), stock0.getLevels() );
        else
            series[0] = new StructuredPriceGenerator( 20.0f, 100.0f / 6.0f, settings, BASE_PRICES[0], new Factors( 1 / 36.0f, 0.125f, 1 / 6.0f ) );
        
        final com.elvato.game.stockmarket.marketdata.StockSeries stock1 = data.instrumentAt(1);
        if( stock1 != null )            
            series[1] = new StructuredPriceGenerator( 20.0f, 100.0f / 6.0f, settings, BASE_PRICES[1], new Factors( 1 / 34.0f, 0.125f, 1 / 5.0f ),
                    stock1.getVolumes(), stock1.getFlags(), stock1.getLevels() );
        else
            series[1] = new StructuredPriceGenerator( 20.0f, 100.0f / 6.0f, settings, BASE_PRICES[1], new Factors( 1 / 34.0f, 0.125f, 1 / 5.0f ) );
        
        final com.elvato.game.stockmarket.marketdata.StockSeries stock2 = data.instrumentAt(2);
        if( stock2 != null )            
            series[2] = new StructuredPriceGenerator( 20.0f, 100.0f / 6.0f, settings, BASE_PRICES[2], new Factors( 1 / 30.0f, 0.125f, 1 / 5.0f ),
                    stock2.getVolumes(), stock2.getFlags(), stock2.getLevels() );
        else
            series[2] = new StructuredPriceGenerator( 20.0f, 100.0f / 6.0f, settings, BASE_PRICES[2], new Factors( 1 / 30.0f, 0.125f, 1 / 5.0f ) );
        
        final com.elvato.game.stockmarket.marketdata.StockSeries stock3 = data.instrumentAt(3);
        if( stock3 != null )            
            series[3] = new StructuredPriceGenerator( 20.0f, 100.0f / 6.0f, settings, BASE_PRICES[3], new Factors( 1 / 28.0f, 0.125f, 1 / 5.0f ),
                    stock3.getVolumes(), stock3.getFlags(), stock3.getLevels() );
        else
            series[3] = new StructuredPriceGenerator( 20.0f, 100.0f / 6.0f, settings, BASE_PRICES[3], new Factors( 1 / 28.0f, 0.125f, 1 / 5.0f ) );
    }
    
    private boolean isSupported( MarketCode code ) {
        // The accepted level range 0 to 3 matches the four series slots, so a passing code can
        // index series directly.
        if( code == null || code.getMarket() != MarketType.LARGE_CAP_STOCK_MARKET 
                || code.getLevel() < 0 || code.getLevel() > 3 ) {
            return false;
        }
        
        return true;
    }
    
    public int priceOf( MarketCode code, short time ) {
        if( !isSupported( code ) ) {
            // Byte.MIN_VALUE, -128, marks an unsupported code and is a different failure value
            // from findIndex's -1.
            return Byte.MIN_VALUE;
        }
        
        return series[code.getLevel()].findIndex( time );
    }
    
    @Override
    public long payout( MarketCode security, int units, short time ) {
        // Any rejection returns Long.MIN_VALUE, while a price of 0 gives a real payout of 0, so
        // callers must compare against Long.MIN_VALUE, not zero.
        if( security == null || units < 0 || time < 0 || !isSupported( security ) )
            return Long.MIN_VALUE;
        
        int priceAt = priceOf( security, time );
        
        if( priceAt != -1 ) {
            // units is widened to long first: 200000 units at 15000 gives 3,000,000,000, beyond
            // int.
            return ( ( long )units ) * priceAt;
        }
        
        return Long.MIN_VALUE;
    }

    @Override
    public com.elvato.game.stockmarket.marketdata.Market snapshot( short time ) {
        com.elvato.game.stockmarket.marketdata.StockSeries[] quotes = new com.elvato.game.stockmarket.marketdata.StockSeries[4];
        
        for( int i = 0; i < 4; i++ ) {
            // Its result is dropped, so the call matters only through its effect inside the
            // generator, made before the reads below for the same time.
            series[i].findIndex(time);
            
            MarketCode code = new MarketCode( MarketType.LARGE_CAP_STOCK_MARKET, ( byte )i );
            byte[] changes = series[i].getBytes(time);
            short[] prices = series[i].getPrices(time);
            int[] flags = series[i].getCounts(time);
            byte[] series_back = series[i].generate(time);
                        
            // The saved series takes flags, prices, changes and series_back in that order; the
            // loading constructor reads volumes, flags and levels back from it.
            quotes[i] = new com.elvato.game.stockmarket.marketdata.StockSeries( code, flags, prices, changes, series_back );
        }
        
        // The snapshot is tagged LARGE_CAP_STOCK_MARKET so the loading constructor accepts it
        // instead of falling back to fresh series.
        return new EquityMarket( MarketType.LARGE_CAP_STOCK_MARKET, 4, quotes );
    }
    
    public PurchaseReceipt createOffer( MarketCode code, int quantity, short time ) {
        // A null code, a non-positive quantity, a negative time or a level outside 0 to 3 gives
        // null rather than a receipt.
        if( code == null || quantity <= 0 || time < 0 || code.getLevel() < 0 || code.getLevel() >= 4 ) {
            return null;
        }
        
        final int publicPrice = series[code.getLevel()].findIndex(time);
        if( publicPrice == -1 ) return null;
        
        return new PurchaseReceipt( time, publicPrice, code, quantity );
    }

    @Override
    public Receipt offer( MarketCode position, int units, short time ) {
        return createOffer(position, units, time);
    }
}
