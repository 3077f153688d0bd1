/*
 * Records a short sale: a quantity sold at unitPrice, with the instrument always held as a
 * short-market code. The gain is the sale proceeds minus what it would cost now to buy the
 * quantity back. Short receipts are never merged or split.
 */
package com.elvato.game.stockmarket.receipts;

import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.markets.Market;
import com.elvato.game.stockmarket.markets.Portfolio;

public class ShortReceipt extends Receipt {
    private short period;
    private int unitPrice;
    /**
     * Stored and returned by getCoverPeriod; valuation does not read it.
     */
    private short coverPeriod;
    private MarketCode instrument;
    private int quantity;
    
    public ShortReceipt(short period, int unitPrice, short coverPeriod, MarketCode instrument, int quantity) {
        super(ReceiptType.SHORT_RECEIPT);

        this.period = period;
        this.unitPrice = unitPrice;
        this.coverPeriod = coverPeriod;
        this.instrument = instrument;
        this.quantity = quantity;

        if (this.instrument == null) {
            this.instrument = new MarketCode((short)0);
        }
        // Codes not already on the short market are converted with toShort.
        if (this.instrument.getMarket() != MarketType.SHORT_MARKET) {
            this.instrument = this.instrument.toShort();
        }
    }

    @Override
    public long getStartPeriod() { return this.period; }

    public long valueAt(Portfolio port, short period) {
        long coverPrice;
        
        if ((coverPrice = getCoverCost(port, period)) == Long.MIN_VALUE) {
            return Long.MIN_VALUE;
        }

        // Example: 10 units shorted at 50 with a current price of 40 give 500 - 400 = 100; a price
        // rise makes this negative.
        return ((long)quantity * (long)unitPrice) - coverPrice;
    }

    public boolean absorb(Receipt rcpt) {
        return false; // Never allow them to stack
    }
    
    public long getTotalCost() {
        return (long)quantity * (long)unitPrice;
    }

    public long accruedInterest(Portfolio port, short period) {
        return 0;
    }

    /**
     * Always null, so a short position cannot be split.
     */
    public Receipt split(int units) {
        return null;
    }
    
    public long getCoverCost(Portfolio port, short period) {
        long res = 0;

        if (port == null) {
            return Long.MIN_VALUE;
        }
        
        MarketCode newCode;
        Market mkt;
        // Prices come from the underlying market, reached with fromShort. Long.MIN_VALUE marks a
        // missing portfolio or market, and valueAt passes it on.
        newCode = instrument.fromShort();
        mkt = port.findMarket(newCode.getMarket());
        if (mkt == null) {
            return Long.MIN_VALUE;
        }

        // Bonds are covered at the original unitPrice, so a bond short values at 0. Unhandled
        // market types price at 0, which makes the cover cost 0.
        if (mkt.getMarketType() == MarketType.BOND_MARKET) {
            res = unitPrice;
        } else if (mkt.getMarketType() == MarketType.LARGE_CAP_STOCK_MARKET) {
            res = ((com.elvato.game.stockmarket.markets.LargeCapMarket) mkt).priceOf(newCode, period);
        } else if (mkt.getMarketType() == MarketType.COMMODITIES_MARKET) {
            res = ((com.elvato.game.stockmarket.markets.CommoditiesMarket) mkt).priceOf(newCode, period);
        } else if (mkt.getMarketType() == MarketType.MID_CAP_STOCK_MARKET) {
            res = ((com.elvato.game.stockmarket.markets.MidCapMarket) mkt).getPrice(newCode, period);
        }

        res = (long)quantity * res;

        return res;
    }

    
    public short getPeriod() { return this.period; }
    public int getUnitPrice() { return this.unitPrice; }
    public short getCoverPeriod() { return this.coverPeriod; }
    public MarketCode getInstrument() { return this.instrument; }
    public int getQuantity() { return this.quantity; }
}
