/*
 * Records a plain holding: a quantity of an instrument bought in a period at a unit price, with an
 * optional Payout. valueAt prices the holding from the instrument's market in a Portfolio.
 * accruedInterest pays the payout in periods chosen by its frequency. splitOff and absorb move
 * quantity between receipts that match on period, price, instrument and payout.
 */
package com.elvato.game.stockmarket.receipts;

import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.markets.Market;
import com.elvato.game.stockmarket.markets.Portfolio;

public class PurchaseReceipt extends Receipt {
    private short period;
    private int unitPrice;
    private MarketCode instrument;
    private int quantity;
    private Payout payout;
    
    
    public PurchaseReceipt(short period, int unitPrice, MarketCode instrument, int quantity) {
        super(ReceiptType.PURCHASE_RECEIPT);
        this.period = period;
        this.unitPrice = unitPrice;
        this.instrument = instrument;
        this.quantity = quantity;
        this.payout = new Payout(0, PayFrequency.NONE);
        if (this.instrument == null) {
            this.instrument = new MarketCode((short)0);
        }
    }

    public PurchaseReceipt(short period, int unitPrice, MarketCode instrument, int quantity, Payout payout) {
        super(ReceiptType.PURCHASE_RECEIPT);
        this.period = period;
        this.unitPrice = unitPrice;
        this.instrument = instrument;
        this.quantity = quantity;
        this.payout = payout;
        if (this.instrument == null) {
            this.instrument = new MarketCode((short)0);
        }
        // A null payout becomes a zero, NONE payout, so matches and accruedInterest can read it
        // without null checks.
        if (this.payout == null) {
            this.payout = new Payout(0, PayFrequency.NONE);
        }
    }

    @Override
    public long getStartPeriod() { return this.period; }

    
    public long valueAt(Portfolio port, short period) {
        if (port == null) {
            return Long.MIN_VALUE;
        }

        // Long.MIN_VALUE is returned when there is no portfolio or the instrument's market is not
        // in it.
        Market mkt = port.findMarket(this.instrument.getMarket());
        if (mkt == null) {
            return Long.MIN_VALUE;
        }

        if (mkt.getMarketType() == MarketType.BOND_MARKET) {
            // Bond value depends on the instrument level. Level 0 is worth its unitPrice until
            // four periods have passed and a fixed 2080 per unit from then on. Levels 1 and 2 are
            // fixed at 5000 and 10000 per unit, and any other level falls through to 0. Example: a
            // bond bought in period 3 and valued in period 7 gives 7 >= 7, so it is worth 2080 per
            // unit.
            if (this.instrument.getLevel() == 0) {
                return (period >= (this.period + 4) ? (long)1040 * 2 * quantity : (long)unitPrice * quantity);
            } else if (this.instrument.getLevel() == 1) {
                return 5000L * quantity;
            } else if (this.instrument.getLevel() == 2) {
                return 10000L * quantity;
            }
        } else if (mkt.getMarketType() == MarketType.LARGE_CAP_STOCK_MARKET) {
            int mPrice = ((com.elvato.game.stockmarket.markets.LargeCapMarket)mkt).priceOf(instrument, period);
            return (long)mPrice * quantity;
        } else if (mkt.getMarketType() == MarketType.COMMODITIES_MARKET) {
            int mPrice = ((com.elvato.game.stockmarket.markets.CommoditiesMarket)mkt).priceOf(instrument, period);
            return (long)mPrice * quantity;
        } else if (mkt.getMarketType() == MarketType.MID_CAP_STOCK_MARKET) {
            int mPrice = ((com.elvato.game.stockmarket.markets.MidCapMarket)mkt).getPrice(instrument, period);
            return (long)mPrice * quantity;
        }

        // Reached for unhandled market types and bond levels.
        return 0;
    }

    public PurchaseReceipt splitOff(int units) {
        PurchaseReceipt ret = null;

        // Only a strict part can be split off; otherwise null is returned and nothing changes. The
        // new receipt gets the same payout object.
        if (units <= 0 || units >= quantity) { return null; }
        
        quantity -= units;
        ret = new PurchaseReceipt(period, unitPrice, instrument, units, payout);
        
        return ret;
    }        

    public boolean absorb(Receipt rcpt) {
        if (!matches(rcpt)) {
            return false;
        }
        PurchaseReceipt other = ((PurchaseReceipt) rcpt);
        // There is no cost field here, so only quantity is added.
        this.quantity += other.quantity;
        return true;
    }
    
    /**
     * Quantity times the unit price paid.
     */
    public long getTotalCost() {
        return (long)quantity * (long)unitPrice;
    }

    public long accruedInterest(Portfolio port, short period) {
        long ret = 0;

        // Periods outside 0 to Toggles.quarterCount are rejected with Long.MIN_VALUE.
        if (port == null || period < 0 || period > com.elvato.game.stockmarket.headlines.Toggles.quarterCount) { return Long.MIN_VALUE; }

        if (payout == null) { return 0; }
        // Periods before the purchase pay nothing. The purchase period itself counts as a payout
        // period, since 0 divides evenly.
        int periodsFromStart = period - this.period;
        if (periodsFromStart < 0) {
            return 0;
        }
        boolean pay;

        
        // Annual payouts fall every fourth period from purchase, semi-annual ones every second,
        // and quarterly ones every period. Example: an annual payout bought in period 2 and asked
        // for period 10 gives 8 % 4 == 0, so amount times quantity is paid.
        pay = payout.getFrequency() == PayFrequency.ANNUALLY && (periodsFromStart % 4) == 0;
        pay = pay || payout.getFrequency() == PayFrequency.SEMI_ANNUALLY && (periodsFromStart % 2) == 0;
        pay = pay || payout.getFrequency() == PayFrequency.QUARTERLY;

        if (pay) {
            ret = payout.getAmount() * quantity;
        }

        return ret;
    }

    public Receipt split(int units) {
        return splitOff(units);
    }
    
    public boolean matches(Receipt rcpt) {
        if (rcpt == null || getType() != rcpt.getType()) { return false; }

        PurchaseReceipt other = (PurchaseReceipt)rcpt;
        if (this.period == other.period && this.unitPrice == other.unitPrice && this.instrument.getPacked() == other.instrument.getPacked() && this.payout.getAmount() == other.payout.getAmount() && this.payout.getFrequency() == other.payout.getFrequency()) { return true; }

        return false;
    }

    public short getPeriod() { return this.period; }
    public int getUnitPrice() { return this.unitPrice; }
    
    public Payout getPayout() { return this.payout; }
    
    public com.elvato.game.stockmarket.market.MarketCode getInstrument() { return instrument; }
    public int getQuantity() { return this.quantity; }

}
