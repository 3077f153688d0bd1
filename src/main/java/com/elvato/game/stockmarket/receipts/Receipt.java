/*
 * Base type for holdings: each subclass supplies valuation, interest, splitting and merging, and
 * carries a ReceiptType that matches checks before casting another receipt.
 */
package com.elvato.game.stockmarket.receipts;

import com.elvato.game.stockmarket.markets.Portfolio;
import com.elvato.game.stockmarket.market.MarketCode;

public abstract class Receipt {
    ReceiptType type;
    
    public Receipt(ReceiptType type) {
        this.type = type;
    }
    
    public abstract long getStartPeriod();

    public abstract long valueAt(Portfolio port, short period);
    public abstract boolean absorb(Receipt rcpt);
    public abstract long getTotalCost();
    
    public abstract long accruedInterest(Portfolio port, short period);

    public abstract Receipt split(int units);
    
    public abstract MarketCode getInstrument();
    public abstract int getQuantity();
    
    public ReceiptType getType() {
        return type;
    }
}
