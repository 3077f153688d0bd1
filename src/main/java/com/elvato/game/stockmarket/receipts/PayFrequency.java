/*
 * Lists how often a Payout pays, each with a byte code; fromCode maps any unknown code to NONE.
 */
package com.elvato.game.stockmarket.receipts;

public enum PayFrequency {
    NONE((byte)0),
    QUARTERLY((byte)1), // 4X p/y
    SEMI_ANNUALLY((byte)2),
    ANNUALLY((byte)3);

    private byte code;

    
    PayFrequency(byte code) { this.code = code; }

    public static PayFrequency fromCode(byte code) { return code == NONE.code ? NONE : (code == QUARTERLY.code ? QUARTERLY : (code == SEMI_ANNUALLY.code ? SEMI_ANNUALLY : (code == ANNUALLY.code ? ANNUALLY : NONE))); }
    public byte getCode() { return this.code; }
}
