/*
 * Maps each removal error to a byte code and back; fromCode returns null for any byte other than
 * 0x00 or 0x01, so callers must check for null.
 */
package com.elvato.game.stockmarket.messages3;

public enum RemovalError {
    SECURITY_NOT_IN_FUND                ((byte) 0x00),
    INSUFFICIENT_TRANSACTIONS           ((byte) 0x01);
    
    private byte code;
    
    RemovalError(byte code) {
        this.code = code;
    }
    
    public static RemovalError fromCode(byte code) {
        return code == SECURITY_NOT_IN_FUND.code ? SECURITY_NOT_IN_FUND :
               code == INSUFFICIENT_TRANSACTIONS.code ? INSUFFICIENT_TRANSACTIONS :
               null;
    }
    
    public byte getCode() {
        return this.code;
    }
};
