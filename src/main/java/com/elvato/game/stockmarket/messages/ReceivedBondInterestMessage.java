/*
 * Reports bond interest received as a single long amount and serializes it as a type byte, a flag
 * byte of 1 or 0, then the eight-byte amount. read and write use the same order, and getSize
 * returns the fixed ten bytes.
 */
package com.elvato.game.stockmarket.messages;

import com.elvato.game.stockmarket.events.EventType;
import com.elvato.game.stockmarket.headlines.NotificationMessages;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ReceivedBondInterestMessage
extends EventMessage {

    private long amount;

    public ReceivedBondInterestMessage(
        long amount, boolean flag)
    {
        super(EventType.RECEIVED_BOND_INTEREST, flag);
        this.amount = amount;
    }

    /**
     * A null buffer returns null; if the type byte is not RECEIVED_BOND_INTEREST,
     * BufferUnderflowException is thrown with that byte already consumed.
     */
    public static ReceivedBondInterestMessage read(
        ByteBuffer buffer)
    {
        ReceivedBondInterestMessage value = null;

        if (buffer != null) {
            EventType type = EventType.fromCode(buffer.get());
            if (type != EventType.RECEIVED_BOND_INTEREST) {
                throw new BufferUnderflowException();
            }

            boolean flag = (buffer.get() != 0);
            long amount = buffer.getLong();

            value = new ReceivedBondInterestMessage(amount, flag);
        }

        return value;
    }


    @Override
    public int getSize() {
        // The long amount plus the type and flag bytes.
        return (8 + 2);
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

            buffer.putLong(amount);

            result = buffer.position() - pos;
        }

        return result;
    }

    public long getAmount() {
        return amount;
    }


    @Override
    public String getText() {
        return NotificationMessages.getMessage(this);
    }

}
