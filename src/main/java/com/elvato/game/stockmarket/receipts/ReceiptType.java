/*
 * Tags each Receipt subclass with a byte code; fromCode maps a code back to its constant and
 * returns null for any unknown code.
 */
package com.elvato.game.stockmarket.receipts;

public enum ReceiptType {
    PURCHASE_RECEIPT((byte)0),
    MARGIN_RECEIPT((byte)1),
    SHORT_RECEIPT((byte)2),
    SALES_RECEIPT((byte)3);

    private byte code;


    ReceiptType(byte b) {
        code = b;
    }

    public static ReceiptType fromCode(byte code) { return (code == PURCHASE_RECEIPT.code ? PURCHASE_RECEIPT : (code == MARGIN_RECEIPT.code ? MARGIN_RECEIPT : (code == SHORT_RECEIPT.code ? SHORT_RECEIPT : (code == SALES_RECEIPT.code ? SALES_RECEIPT : null)))); }
    public byte getCode() { return this.code; }
}
