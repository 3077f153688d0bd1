/*
 * Lists the nine event kinds. Each kind is tied to a fixed byte code so that event types can be
 * converted to and from single bytes.
 */
package com.elvato.game.stockmarket.events;

public enum EventType {
    RECEIVED_BOND_INTEREST((byte)0),
    RECEIVED_ANNUAL_INVESTMENTS((byte)1),
    CHANGE_OF_RANK((byte)2),
    BONDS_MATURED((byte)3),
    SHORT_SALE_EXPIRED((byte)4),
    FUND_OUT_OF_BALANCE((byte)5),
    NEW_FUNDS((byte)6),
    NEW_MARKETS((byte)7),
    MARGIN_CALL((byte)8);

    /**
     * Codes run from 0 to 8 in declaration order, and each code is unique.
     */
    private byte code;
    private EventType(byte code) {
        this.code = code;
    }

    /**
     * Compares the code with each constant in turn and returns the first match, so 3 gives
     * BONDS_MATURED. Any code outside 0 to 8 gives null, which callers must handle.
     */
    public static EventType fromCode(byte code) {
        return (code == RECEIVED_BOND_INTEREST.code ? RECEIVED_BOND_INTEREST :
                (code == RECEIVED_ANNUAL_INVESTMENTS.code ? RECEIVED_ANNUAL_INVESTMENTS :
                 (code == CHANGE_OF_RANK.code ? CHANGE_OF_RANK :
                  (code == BONDS_MATURED.code ? BONDS_MATURED :
                   (code == SHORT_SALE_EXPIRED.code ? SHORT_SALE_EXPIRED :
                    (code == FUND_OUT_OF_BALANCE.code ? FUND_OUT_OF_BALANCE :
                     (code == NEW_FUNDS.code ? NEW_FUNDS :
                      (code == NEW_MARKETS.code ? NEW_MARKETS :
                       (code == MARGIN_CALL.code ? MARGIN_CALL :
                        null)))))))));
    }

    /**
     * This is the inverse of fromCode for every constant.
     */
    public byte getCode() {
        return code;
    }
}
