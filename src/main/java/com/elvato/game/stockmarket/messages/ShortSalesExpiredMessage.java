/*
 * Carries the short sales that expired as Slot records and converts them to and from a ByteBuffer.
 * The layout is a type byte, a flag byte and a short count, then for each sale a packed market
 * code short, an int count and a long value. read rebuilds each Slot from exactly those fields in
 * that order, so write, read and getSize must change together.
 */
package com.elvato.game.stockmarket.messages;

import com.elvato.game.stockmarket.events.EventType;
import com.elvato.game.stockmarket.headlines.NotificationMessages;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.Slot;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ShortSalesExpiredMessage
extends EventMessage {

    private Slot[] shortSales;
    private int count;

    public ShortSalesExpiredMessage(
        Slot[] shortSales, int count, boolean flag)
    {
        super(EventType.SHORT_SALE_EXPIRED, flag);
        this.shortSales = shortSales;
        this.count = count;
    }

    /**
     * Returns null for a null buffer; otherwise consumes one record, throwing
     * BufferUnderflowException when the leading type byte is not SHORT_SALE_EXPIRED.
     */
    public static ShortSalesExpiredMessage read(
        ByteBuffer buffer)
    {
        ShortSalesExpiredMessage value = null;

        if (buffer != null) {
            EventType type = EventType.fromCode(buffer.get());
            if (type != EventType.SHORT_SALE_EXPIRED) {
                throw new BufferUnderflowException();
            }

            boolean flag = (buffer.get() != 0);

            short count = buffer.getShort();
            Slot[] shortSales = null;

            // A count of zero or less leaves shortSales null, so getShortSales can return null.
            if (count > 0) {
                shortSales = new Slot[count];

                for (int idx = 0; idx < count; idx++) {
                    shortSales[idx] = new Slot(
                        new MarketCode(buffer.getShort()), buffer.getInt(),
                        buffer.getLong());
                }
            }

            value = new ShortSalesExpiredMessage(shortSales, count, flag);
        }

        return value;
    }


    @Override
    public int getSize() {
        // Four header bytes (type, flag, two-byte count) plus one Slot size per sale.
        return (4 + (Slot.byteSize() * count));
    }

    @Override
    public int write(ByteBuffer buffer) {
        int result = -1;

        if (buffer != null) {
            int pos = buffer.position();
            buffer.put(getType().getCode());

            if (isFlag()) {
                buffer.put((byte)1);
            }
            else {
                buffer.put((byte)0);
            }

            buffer.putShort((short)count);
            for (int idx = 0; idx < count; idx++) {
                buffer.putShort(shortSales[idx].code.getPacked());
                buffer.putInt(shortSales[idx].count);
                buffer.putLong(shortSales[idx].value);
            }

            result = buffer.position() - pos;
        }

        return result;
    }

    /**
     * Checks against the array length rather than count; a null array or an out-of-range index
     * gives null.
     */
    public Slot getShortSale(int index) {
        return ((shortSales != null) && (index >= 0) &&
            (index < shortSales.length)) ? shortSales[index] : null;
    }

    public Slot[] getShortSales() {
        return shortSales;
    }

    @Override
    public String getText() {
        return NotificationMessages.getMessage(this);
    }

    public int getCount() {
        return count;
    }

}
