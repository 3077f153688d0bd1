/*
 * Carries the bonds that matured in an event as Slot records and converts them to and from a
 * ByteBuffer. The layout is a type byte, a flag byte and a short count, then for each bond a
 * packed market code short, an int count and a long value. read and write mirror each other field
 * for field, so a change to one needs the same change in the other and in getSize.
 */
package com.elvato.game.stockmarket.messages;

import com.elvato.game.stockmarket.events.EventType;
import com.elvato.game.stockmarket.headlines.NotificationMessages;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.Slot;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class BondsMaturedMessage
extends EventMessage {

    private Slot[] bonds;
    private int count;

    public BondsMaturedMessage(
        Slot[] bonds, int count, boolean flag)
    {
        super(EventType.BONDS_MATURED, flag);
        this.bonds = bonds;
        this.count = count;
    }

    /**
     * Returns null for a null buffer; otherwise consumes one whole record from the current
     * position, throwing BufferUnderflowException if the leading type byte is not BONDS_MATURED.
     */
    public static BondsMaturedMessage read(
        ByteBuffer buffer)
    {
        BondsMaturedMessage value = null;

        if (buffer != null) {
            EventType type = EventType.fromCode(buffer.get());
            if (type != EventType.BONDS_MATURED) {
                throw new BufferUnderflowException();
            }

            boolean flag = (buffer.get() != 0);

            short count = buffer.getShort();
            Slot[] bonds = null;

            // A count of zero or less leaves bonds null, so getBonds can return null.
            if (count > 0) {
                bonds = new Slot[count];

                for (int idx = 0; idx < count; idx++) {
                    bonds[idx] = new Slot(
                        new MarketCode(buffer.getShort()), buffer.getInt(),
                        buffer.getLong());
                }
            }

            value = new BondsMaturedMessage(bonds, count, flag);
        }

        return value;
    }


    @Override
    public int getSize() {
        // Four header bytes (type, flag, two-byte count) plus one Slot size per bond.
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
                buffer.putShort(bonds[idx].code.getPacked());
                buffer.putInt(bonds[idx].count);
                buffer.putLong(bonds[idx].value);
            }

            result = buffer.position() - pos;
        }

        return result;
    }

    /**
     * Only indexes below count are served, and any other index gives null.
     */
    public Slot getBond(int index) {
        return ((index >= 0) && (index < count)) ? bonds[index] : null;
    }

    public Slot[] getBonds() {
        return bonds;
    }


    @Override
    public String getText() {
        return NotificationMessages.getMessage(this);
    }


    public int getCount() {
        return count;
    }

}
