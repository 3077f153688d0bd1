/*
 * Pairs each reason a transfer can fail with a byte code. getCode gives the byte, and fromCode
 * converts a byte back into its constant.
 */
package com.elvato.game.stockmarket.messages3;

public enum TransferError {
    CANNOT_TRANSFER_FROM_MARGIN                 ((byte) 0x00),
    CANNOT_TRANSFER_TO_MARGIN                   ((byte) 0x01),
    CANNOT_TRANSFER_FROM_SHORT                  ((byte) 0x02),
    CANNOT_TRANSFER_TO_SHORT                    ((byte) 0x03),
    SOURCE_CANNOT_ACCEPT_SECURITY               ((byte) 0x04),
    DESTINATION_CANNOT_ACCEPT_SECURITY          ((byte) 0x05),
    SECURITY_NOT_IN_FUND                        ((byte) 0x06);
    
    private byte code;
    
    TransferError(byte code) {
        this.code = code;
    }
    
    /**
     * Codes 0x00 to 0x06 map one to one onto the constants in declaration order; for example, 0x05
     * gives DESTINATION_CANNOT_ACCEPT_SECURITY, and any byte outside that range gives null.
     */
    public static TransferError fromCode(byte code) {
        return code == CANNOT_TRANSFER_FROM_MARGIN.code ? CANNOT_TRANSFER_FROM_MARGIN :
               code == CANNOT_TRANSFER_TO_MARGIN.code ? CANNOT_TRANSFER_TO_MARGIN :
               code == CANNOT_TRANSFER_FROM_SHORT.code ? CANNOT_TRANSFER_FROM_SHORT :
               code == CANNOT_TRANSFER_TO_SHORT.code ? CANNOT_TRANSFER_TO_SHORT :
               code == SOURCE_CANNOT_ACCEPT_SECURITY.code ? SOURCE_CANNOT_ACCEPT_SECURITY :
               code == DESTINATION_CANNOT_ACCEPT_SECURITY.code ? DESTINATION_CANNOT_ACCEPT_SECURITY :
               code == SECURITY_NOT_IN_FUND.code ? SECURITY_NOT_IN_FUND :
               null;
    }
    
    public byte getCode() {
        return this.code;
    }
};
