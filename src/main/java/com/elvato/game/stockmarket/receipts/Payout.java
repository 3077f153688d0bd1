/*
 * Holds a per-unit payout amount and frequency; the constructor clamps a negative amount to 0 and
 * replaces a null frequency with NONE.
 */
package com.elvato.game.stockmarket.receipts;

public class Payout {
    private int amount;
    private PayFrequency freq;

    public Payout(int amount, PayFrequency freq) {
        this.amount = amount;
        if (this.amount < 0) {
            this.amount = 0;
        }
        this.freq = freq;
        if (this.freq == null) {
            this.freq = PayFrequency.NONE;
        }
    }
    
    public int getAmount() {
        return amount;
    }
    
    public PayFrequency getFrequency() {
        return freq;
    }
    
}
