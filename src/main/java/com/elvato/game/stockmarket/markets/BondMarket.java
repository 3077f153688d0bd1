/*
 * Holds bond tranches as Security objects and answers valuation, snapshot and purchase requests
 * against them by tranche level. Tranches are built fresh from the pricing settings or rebuilt
 * from saved BondQuote data. payout and createOffer both index the tranche array with the
 * MarketCode level and read quantityAt for the given time, treating -1 as no value. snapshot
 * writes one BondQuote per tranche in the form the second constructor reads back.
 */
package com.elvato.game.stockmarket.markets;

import com.elvato.game.stockmarket.marketdata.BondQuote;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.pricing.StockSeries;
import com.elvato.game.stockmarket.receipts.Payout;
import com.elvato.game.stockmarket.receipts.PayFrequency;
import com.elvato.game.stockmarket.receipts.PurchaseReceipt;
import com.elvato.game.stockmarket.receipts.Receipt;

/**
 * The bond market with three tranches. Every tranche except the first
 * pays a quarterly coupon on purchase offers.
 */
public class BondMarket extends Market
{
    Security[] tranches;
    public static final short[] COUPON_RATES = new short[] { 4000, 4400, 4800 };
    
    public BondMarket( StockSeries settings ) {
        super( MarketType.BOND_MARKET, settings );
        
        tranches = new Security[3];
        tranches[0] = new TreasuryBill( settings );
        tranches[1] = new TreasuryNote( settings );
        tranches[2] = new TreasuryBond( settings );
    }
    
    public BondMarket( com.elvato.game.stockmarket.marketdata.BondMarket data, StockSeries settings ) {
        super( MarketType.BOND_MARKET, settings );
        
        // Missing data, or data saved for another market type, falls back to the same three fresh
        // tranches as the settings-only constructor.
        if( data == null || data.getMarketType() != MarketType.BOND_MARKET ) {
            tranches = new Security[3];
            tranches[0] = new TreasuryBill( settings );
            tranches[1] = new TreasuryNote( settings );
            tranches[2] = new TreasuryBond( settings );
        }
        else {
            // The array length follows the saved slot count, and slot i is restored from quote i.
            tranches = new Security[data.getSlot()];
            for( int i = 0; i < data.getSlot(); i++ ) {
                final BondQuote quote = data.getQuote( i );
                // The saved security level picks the tranche class; any level other than 0 to 2
                // gets a fresh TreasuryBill instead of the saved quote.
                if( quote.getSecurity().getLevel() == 0 ) tranches[i] = new TreasuryBill( quote, settings );
                else if( quote.getSecurity().getLevel() == 1 ) tranches[i] = new TreasuryNote( quote, settings );
                else if( quote.getSecurity().getLevel() == 2 ) tranches[i] = new TreasuryBond( quote, settings );
                else tranches[i] = new TreasuryBill( settings );
            }
        }
    }    

    @Override
    public int trancheCount() {
        return 3;
    }

    @Override
    public long payout( MarketCode position, int settlePrice, short time ) {
        // Only a bond code with level 0 to 2, and a non-negative price and time, is valued; every
        // rejected case, including quantityAt returning -1, ends in Long.MIN_VALUE, so callers
        // must test for that value rather than for zero.
        if( position != null && settlePrice >= 0 && time >= 0 && position.getMarket() == MarketType.BOND_MARKET
                && position.getLevel() >= 0 && position.getLevel() < 3 ) {
            
            int publicPrice = tranches[position.getLevel()].quantityAt( time );
            if( publicPrice != -1 ) {
                // Widening to long before multiplying keeps large products exact: 100000 times
                // 50000 is 5,000,000,000, past the int range.
                return ( ( long )settlePrice ) * publicPrice;
            }            
        }
        
        return Long.MIN_VALUE;
    }

    @Override
    public com.elvato.game.stockmarket.marketdata.Market snapshot( short time ) {
        
        if( tranches == null  )
                return null;
        
        BondQuote[] quotes = { tranches[0].quoteAt(time),
            tranches[1].quoteAt(time), tranches[2].quoteAt(time) };        

        return new com.elvato.game.stockmarket.marketdata.BondMarket( 3, quotes );
    }
    
    public PurchaseReceipt createOffer( MarketCode position, int quantity, short time ) {
        PurchaseReceipt receipt = null;
        Payout dividend = null;
        
        // A null code, a non-positive quantity, a negative time or a level outside 0 to 2 returns
        // null instead of a receipt.
        if( position == null || quantity <= 0 || time < 0 || position.getLevel() < 0 || position.getLevel() >= 3 )
                return receipt;
            
        final int publicPrice = tranches[position.getLevel()].quantityAt( time );
        if( publicPrice == -1 ) return receipt;
        
        if( position.getLevel() != 0 ) {
            // The coupon is rounded twice: yield 4.0 on quantity 1000 gives 4.0 / 100 * 1000 + 0.5
            // = 40.5, then 40.5 / 4 + 0.5 = 10.625, which the int cast truncates to 10.
            final float quarterlyDiv = tranches[position.getLevel()].yieldAt(time) / 100.0f *
                    tranches[position.getLevel()].quantityAt(time) + 0.5f;

            dividend = new Payout( ( int )( quarterlyDiv / 4 + 0.5f ), PayFrequency.QUARTERLY );
        }
        
        receipt = new PurchaseReceipt( time, publicPrice, position, quantity, dividend );
        return receipt;
    }

    @Override
    public Receipt offer( MarketCode position, int units, short time ) {
        return createOffer(position, units, time);
    }

}
