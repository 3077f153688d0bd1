/*
 * Pairs each transaction error with a byte code: getCode gives the byte, and fromCode turns a byte
 * back into its constant.
 */
package com.elvato.game.stockmarket.messages3;

/**
 *
 * Represents certain issues that could happen when processing transactions.
 */
public enum TransactionError {
    NOT_ENOUGH_MONEY                                ((byte) 0x00),
    SECURITY_DOES_NOT_MATCH_FUND_REQUIREMENTS       ((byte) 0x01),
    CANT_CREATE_RECEIPT                             ((byte) 0x02),
    SECURITY_IS_BANKRUPT                            ((byte) 0x03),
    MARGIN_NOT_AVAILABLE                            ((byte) 0x04),
    INSUFFICIENT_TRANSACTIONS                       ((byte) 0x05);
    
    private byte code;
    
    TransactionError(byte code) {
        this.code = code;
    }
    
    /**
     * The codes run from 0x00 to 0x05 in declaration order, and the chain tests them in that
     * order. For example, 0x03 gives SECURITY_IS_BANKRUPT, while 0x06 or any negative byte matches
     * nothing and returns null, so callers must handle null.
     */
    public static TransactionError fromCode(byte code) {
        return code == NOT_ENOUGH_MONEY.code ? NOT_ENOUGH_MONEY :
               code == SECURITY_DOES_NOT_MATCH_FUND_REQUIREMENTS.code ? SECURITY_DOES_NOT_MATCH_FUND_REQUIREMENTS :
               code == CANT_CREATE_RECEIPT.code ? CANT_CREATE_RECEIPT :
               code == SECURITY_IS_BANKRUPT.code ? SECURITY_IS_BANKRUPT :
               code == MARGIN_NOT_AVAILABLE.code ? MARGIN_NOT_AVAILABLE :
               code == INSUFFICIENT_TRANSACTIONS.code ? INSUFFICIENT_TRANSACTIONS :
               null;
    }
    
    public byte getCode() {
        return this.code;
    }
};
