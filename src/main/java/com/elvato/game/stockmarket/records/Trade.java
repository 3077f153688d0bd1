package com.elvato.game.stockmarket.records;

import com.elvato.game.stockmarket.records2.BinaryRecord;

import java.nio.ByteBuffer;

/**
 * A Trade is a {@link BinaryRecord} storing a single trade.
 */
public class Trade extends BinaryRecord {

    private int orderId;
    private int accountId;
    private int price;
    private long timestamp;
    private int quantity;
    private boolean taxable;
    private short market;


    public Trade(int orderId, int accountId, int price,
            long timestamp, int quantity, boolean taxable, short market) {
        this.orderId = orderId;
        this.accountId = accountId;
        this.price = price;
        this.timestamp = timestamp;
        this.quantity = quantity;
        this.taxable = taxable;
        this.market = market;
    }


    /**
     * Tries to read a Trade object from the buffer.
     * @return Trade
     */
    public static Trade read(ByteBuffer src) {
        Trade record = null;
        if (src == null) {
            record = null;
        } else {
            // The order must match write: three ints, a long, an int, a flag byte and a short.
            int orderId = src.getInt();
            int accountId = src.getInt();
            int price = src.getInt();
            long timestamp = src.getLong();
            int quantity = src.getInt();
            // Any nonzero byte reads as true, although write only emits 1 or 0.
            boolean taxable = src.get() != 0;
            short market = src.getShort();
            record = new Trade(orderId, accountId, price, timestamp,
                    quantity, taxable, market);
        }
        return record;
    }

    /**
     * Gets the size of this record in bytes.
     * @return the size in bytes
     */
    @Override
    public int getSize() {
        // This is 4 + 4 + 4 + 8 + 4 + 1 + 2 = 27, and it must stay equal to what write emits.
        return 27;
    }


    /**
     * Tries to write this record to the buffer.
     * @param dst the buffer to write to
     * @return
     * The amount of bytes written or -1 if the buffer is null.
     */
    @Override
    public int write(ByteBuffer dst) {
        int written = -1;
        if (dst == null) {
            // written = -1 and return value = -1
        } else {
            int start = dst.position();
            dst.putInt(orderId);
            dst.putInt(accountId);
            dst.putInt(price);
            dst.putLong(timestamp);
            dst.putInt(quantity);
            // The boolean is stored as one byte, which keeps the record at its fixed 27 bytes.
            if (taxable) {
                dst.put((byte) 1);
            } else {
                dst.put((byte) 0);
            }
            dst.putShort(market);
            written = dst.position() - start;
        }
        return written;
    }


    /**
     * Gets the price.
     * @return the price
     */
    public int getPriceCents() {
        return price;
    }


    /**
     * Gets the quantity.
     * @return the quantity
     */
    public int getQuantity() {
        return quantity;
    }


    /**
     * @return the taxable
     */
    public boolean isTaxable() {
        return taxable;
    }


    /**
     * Gets the market.
     * @return the market
     */
    public short getMarket() {
        return market;
    }



}
