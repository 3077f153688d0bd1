/*
 * Prices four listed commodities, each driven by its own MixedPriceGenerator indexed by MarketCode
 * level 0 to 3, and serves prices, payouts, purchase receipts and snapshots from them. Generators
 * are created either from the settings alone or seeded with the changes, flags and prices of a
 * saved CommodityQuote, which snapshot produces. priceOf, payout and createOffer all read
 * findIndex for the requested time as the price and treat -1 as no price. The two constructors
 * pass different first Factors values, so a loaded market does not use the same factors as a fresh
 * one.
 */
package com.elvato.game.stockmarket.markets;

import com.elvato.game.stockmarket.marketdata.CommodityMarket;
import com.elvato.game.stockmarket.marketdata.CommodityQuote;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.pricing.Factors;
import com.elvato.game.stockmarket.pricing.MixedPriceGenerator;
import com.elvato.game.stockmarket.pricing.StockSeries;
import com.elvato.game.stockmarket.receipts.PurchaseReceipt;
import com.elvato.game.stockmarket.receipts.Receipt;

/**
 * A listed commodities market with 4 commodities
 */
public class CommoditiesMarket extends Market
{
    /**
     * One generator per commodity; the slot index equals the commodity's MarketCode level.
     */
    private MixedPriceGenerator[] series = new MixedPriceGenerator[4];
    public static final int[] BASE_PRICES = { 1150, 1875, 3325, 5140 };
    
    public CommoditiesMarket( StockSeries settings ) {        
        super( MarketType.COMMODITIES_MARKET, settings );
        
        // Fresh markets use the ratios 1000 / 500 = 2.0, 1500 / 700 ≈ 2.14, 2100 / 900 ≈ 2.33 and
        // 2400 / 900 ≈ 2.67 as first Factors value; only the fourth commodity passes 2 as the last
        // value.
        series[0] = new MixedPriceGenerator( 0.0f, 100.0f / 6.0f, settings, BASE_PRICES[0], new Factors( 1000 / 500.0f, 0.0f, 1 ) );
        series[1] = new MixedPriceGenerator( 0.0f, 100.0f / 6.0f, settings, BASE_PRICES[1], new Factors( 1500 / 700.0f, 0.0f, 1 ) );
        series[2] = new MixedPriceGenerator( 0.0f, 100.0f / 6.0f, settings, BASE_PRICES[2], new Factors( 2100 / 900.0f, 0.0f, 1 ) );
        series[3] = new MixedPriceGenerator( 0.0f, 100.0f / 6.0f, settings, BASE_PRICES[3], new Factors( 2400 / 900.0f, 0.0f, 2 ) );
    }
    
    public CommoditiesMarket( CommodityMarket data, StockSeries settings ) {        
        super( MarketType.COMMODITIES_MARKET, settings );
        
        // Without usable saved data all four generators are rebuilt from the settings with the
        // loaded-market factors 0.75, 1.0, 1.25 and 1.25, and the constructor returns early.
        if( data == null || data.getMarketType() != MarketType.COMMODITIES_MARKET ) {
            series[0] = new MixedPriceGenerator( 0.0f, 100.0f / 6.0f, settings, BASE_PRICES[0], new Factors( 0.75f, 0.0f, 1 ) );
            series[1] = new MixedPriceGenerator( 0.0f, 100.0f / 6.0f, settings, BASE_PRICES[1], new Factors( 1500 / 1500.0f, 0.0f, 1 ) );
            series[2] = new MixedPriceGenerator( 0.0f, 100.0f / 6.0f, settings, BASE_PRICES[2], new Factors( 1.25f, 0.0f, 1 ) );
            series[3] = new MixedPriceGenerator( 0.0f, 100.0f / 6.0f, settings, BASE_PRICES[3], new Factors( 1.25f, 0.0f, 2 ) );
            return;
        }
        
        // Each slot is restored separately: a null quote for one commodity gives only that
        // generator no saved history, while the others still get theirs.
        final CommodityQuote commodity0 = data.getQuote(0);
        if( commodity0 != null )            
            series[0] = new MixedPriceGenerator( 0.0f, 100.0f / 6.0f, settings, BASE_PRICES[0], new Factors( 0.75f, 0.0f, 1 ),
                    commodity0.getChanges(), commodity0.getFlags(), commodity0.getPrices() );
        else
            series[0] = new MixedPriceGenerator( 0.0f, 100.0f / 6.0f, settings, BASE_PRICES[0], new Factors( 0.75f, 0.0f, 1 ) );
        
        final CommodityQuote commodity1 = data.getQuote(1);
        if( commodity1 != null )            
            series[1] = new MixedPriceGenerator( 0.0f, 100.0f / 6.0f, settings, BASE_PRICES[1], new Factors( 1500 / 1500.0f, 0.0f, 1 ),
                    commodity1.getChanges(), commodity1.getFlags(), commodity1.getPrices() );
        else
            series[1] = new MixedPriceGenerator( 0.0f, 100.0f / 6.0f, settings, BASE_PRICES[1], new Factors( 1500 / 1500.0f, 0.0f, 1 ) );
        
        final CommodityQuote commodity2 = data.getQuote(2);
        if( commodity2 != null )            
            series[2] = new MixedPriceGenerator( 0.0f, 100.0f / 6.0f, settings, BASE_PRICES[2], new Factors( 1.25f, 0.0f, 1 ),
                    commodity2.getChanges(), commodity2.getFlags(), commodity2.getPrices() );
        else
            series[2] = new MixedPriceGenerator( 0.0f, 100.0f / 6.0f, settings, BASE_PRICES[2], new Factors( 1.25f, 0.0f, 1 ) );
        
        final CommodityQuote commodity3 = data.getQuote(3);
        if( commodity3 != null )            
            series[3] = new MixedPriceGenerator( 0.0f, 100.0f / 6.0f, settings, BASE_PRICES[3], new Factors( 1.25f, 0.0f, 2 ),
                    commodity3.getChanges(), commodity3.getFlags(), commodity3.getPrices() );
        else
            series[3] = new MixedPriceGenerator( 0.0f, 100.0f / 6.0f, settings, BASE_PRICES[3], new Factors( 1.25f, 0.0f, 2 ) );
    }
    
    private boolean isSupported( MarketCode code ) {
        // Accepts only commodities codes with level 0 to 3, the same range as the series array.
        if( code == null || code.getMarket() != MarketType.COMMODITIES_MARKET || code.getLevel() < 0 || code.getLevel() > 3 ) {
            return false;
        }
        
        return true;
    }
    
    @Override
    public int trancheCount() {
        return 4;
    }
    
    public int priceOf( MarketCode code, short time ) {
        if( !isSupported( code ) ) {
            // An unsupported code yields Byte.MIN_VALUE, -128, which differs from the -1 that
            // findIndex uses for no price.
            return Byte.MIN_VALUE;
        }
        
        return series[code.getLevel()].findIndex( time );
    }
    
    @Override
    public long payout( MarketCode security, int units, short time ) {
        // isSupported runs before priceOf, so unsupported codes end here with Long.MIN_VALUE and
        // never reach the -128 path.
        if( security == null || units < 0 || time < 0 || !isSupported( security ) )
            return Long.MIN_VALUE;
        
        int priceAt = priceOf( security, time );
        
        if( priceAt != -1 ) {
            // Casting units to long first keeps units times price from overflowing int.
            return ( ( long )units ) * priceAt;
        }
        
        return Long.MIN_VALUE;
    }

    @Override
    public com.elvato.game.stockmarket.marketdata.Market snapshot( short time ) {
        CommodityQuote[] quotes = new CommodityQuote[4];
        
        for( int i = 0; i < 4; i++ ) {
            // The return value is dropped, so this call counts only through what it does inside
            // the generator before the four reads below at the same time.
            series[i].findIndex(time);
            
            MarketCode code = new MarketCode( MarketType.COMMODITIES_MARKET, ( byte )i );
            byte[] changes = series[i].getBytes(time);
            short[] prices = series[i].getPrices(time);
            int[] flags = series[i].getCounts(time);
            byte[] series_back = series[i].generate(time);
                        
            // The constructor takes flags, prices, changes and series_back in that order; the
            // loading constructor reads them back through getChanges, getFlags and getPrices.
            quotes[i] = new CommodityQuote( code, flags, prices, changes, series_back );
        }
        
        return new CommodityMarket( 4, quotes );
    }
    
    public PurchaseReceipt createOffer( MarketCode code, int quantity, short time ) {
        // Invalid requests return null rather than a receipt; a -1 from findIndex below does the
        // same.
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
