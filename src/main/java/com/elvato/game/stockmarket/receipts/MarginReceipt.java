/*
 * Tracks a margin position: a quantity of an instrument bought at a unit price, with a cost basis,
 * and its instrument always stored as a margin-market code. valueAt prices the position from the
 * underlying market in a Portfolio. When the position is worth less than its cost, valueAt writes
 * the cost down and records the loss, so valuing a receipt changes its state. splitOff and absorb
 * move quantity and cost between matching receipts.
 */
package com.elvato.game.stockmarket.receipts;

import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.markets.Market;
import com.elvato.game.stockmarket.markets.Portfolio;

public class MarginReceipt extends Receipt {
    private short period;
    private int unitPrice;
    private MarketCode instrument;
    private int quantity;
    private long cost;
    private Payout payout;
    private long lastDeduction;

    
    public MarginReceipt(short period, int unitPrice, MarketCode instrument, int quantity, long cost) {
        super(ReceiptType.MARGIN_RECEIPT);
        this.period = period;
        this.unitPrice = unitPrice;
        this.instrument = instrument;
        this.quantity = quantity;
        this.cost = cost;
        // Margin receipts always carry a zero, NONE payout, so matches never rejects two of them
        // on payout.
        this.payout = new Payout(0, PayFrequency.NONE);
        if (this.instrument == null) {
            this.instrument = new MarketCode((short)0);
        }
        // Converting with toMargin keeps every stored code on the margin market, so the getPacked
        // comparisons in matches line up.
        if (this.instrument.getMarket() != MarketType.MARGIN_MARKET) {
            this.instrument = this.instrument.toMargin();
        }
    }


    @Override
    public long getStartPeriod() { return this.period; }

    public long valueAt(Portfolio port, short period) {
        long value;
        long canDeduct;

        if (port == null) {
            return Long.MIN_VALUE;
        }

        // Prices come from the underlying market, reached with fromMargin. A missing portfolio or
        // market gives Long.MIN_VALUE, bonds are valued at unitPrice, and unhandled market types
        // at 0.
        MarketCode mc = this.instrument.fromMargin();
        Market mkt = port.findMarket(mc.getMarket());
        if (mkt == null) {
            return Long.MIN_VALUE;
        }

        
        if (mkt.getMarketType() == MarketType.BOND_MARKET) {
            value = unitPrice;
        } else if (mkt.getMarketType() == MarketType.LARGE_CAP_STOCK_MARKET) {
            value = ((com.elvato.game.stockmarket.markets.LargeCapMarket) mkt).priceOf(mc, period);
        } else if (mkt.getMarketType() == MarketType.COMMODITIES_MARKET) {
            value = ((com.elvato.game.stockmarket.markets.CommoditiesMarket) mkt).priceOf(mc, period);
        } else if (mkt.getMarketType() == MarketType.MID_CAP_STOCK_MARKET) {
            value = ((com.elvato.game.stockmarket.markets.MidCapMarket) mkt).getPrice(mc, period);
        } else {
            value = 0;
        }

        value = (long)quantity * value;
        // A value below cost writes the cost down to it and records the loss
        if (value < cost) {
            canDeduct = cost - value;
            cost -= canDeduct;
            lastDeduction = canDeduct;
            value = cost;
        } else {
            lastDeduction = 0;
        }
        
        return value;
    }

    public MarginReceipt splitOff(int units) {
        MarginReceipt ret = null;

        // Units must lie strictly between 0 and quantity; otherwise null is returned and this
        // receipt is unchanged.
        if (units <= 0 || units >= quantity) { return null; }
        double frac = (double)units / (double)quantity;
        quantity -= units;
        // Cost is shared by the fraction of units, rounded half up, and taken off this receipt, so
        // the two costs still add up to the old one. For example, quantity 3, cost 100 and units 1
        // give 33 and leave 67.
        long cogs = (long)((frac * cost) + 0.5);
        cost -= cogs;
        
        ret = new MarginReceipt(period, unitPrice, instrument, units, cogs);
        
        return ret;
    }        

    public boolean absorb(Receipt rcpt) {
        if (!this.matches(rcpt)) {
            return false;
        }
        MarginReceipt other = ((MarginReceipt) rcpt);
        this.quantity += other.quantity;
        // matches does not compare cost, so the two cost bases are simply summed.
        this.cost += other.cost;
        return true;
    }
    
    
    public long getTotalCost() {
        return (long)quantity * (long)unitPrice;
    }

    public long accruedInterest(Portfolio port, short period) {
        return 0;
    }

    @Override
    public Receipt split(int units) {
        return splitOff(units);
    }
    
    public boolean matches(Receipt rcpt) {
        if (rcpt == null || getType() != rcpt.getType()) {
            return false;
        }

        MarginReceipt other = (MarginReceipt)rcpt;
        
        if (this.period == other.period && this.unitPrice == other.unitPrice && this.instrument.getPacked() == other.instrument.getPacked() && this.payout.getAmount() == other.payout.getAmount() && this.payout.getFrequency() == other.payout.getFrequency()) {
            return true;
        }
        
        return false;
    }
    
    public short getPeriod() { return this.period; }
    public int getUnitPrice() { return this.unitPrice; }
    /**
     * Uses the purchase unitPrice, not a current price; getUnrealizedGain subtracts the possibly
     * written-down cost from this.
     */
    public long getMarketValue() { return (long)quantity * unitPrice; }
    public MarketCode getInstrument() { return this.instrument; }
    public int getQuantity() { return this.quantity; }
    public long getCost() { return this.cost; }
    public long getUnrealizedGain() { return getMarketValue() - cost; }
    public long getLastDeduction() { return this.lastDeduction; }
}
