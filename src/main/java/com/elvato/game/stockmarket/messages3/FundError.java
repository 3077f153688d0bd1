package com.elvato.game.stockmarket.messages3;

/**
 * Represents a specific set of internal issues that could occur in a fund.
 */
public enum FundError {
    FUND_NOT_BALANCED       ((byte) 0x00),
    
    CASH_IS_LESS_THAN_ZERO  ((byte) 0x01);
    
    private byte code;
    
    FundError(byte code) {
        this.code = code;
    }
    
    /**
     * Maps a byte back to its constant. Only 0x00 and 0x01 are known, and any other byte returns
     * null.
     */
    public static FundError fromCode(byte code) {
        return code == FUND_NOT_BALANCED.code ? FUND_NOT_BALANCED :
               code == CASH_IS_LESS_THAN_ZERO.code ? CASH_IS_LESS_THAN_ZERO :
               null;
    }
    
    public byte getCode() {
        return this.code;
    }
};
