/*
 * Reports a change from one rank byte to another and serializes it as four bytes: the type code, a
 * flag byte of 1 or 0, then the old rank and the new rank. read expects exactly the layout that
 * write produces, and getSize returns that fixed length.
 */
package com.elvato.game.stockmarket.messages;

import com.elvato.game.stockmarket.events.EventType;
import com.elvato.game.stockmarket.headlines.NotificationMessages;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ChangeOfRankMessage
extends EventMessage {

    private byte fromRank;
    private byte toRank;

    public ChangeOfRankMessage(
        byte fromRank, byte toRank, boolean flag)
    {
        super(EventType.CHANGE_OF_RANK, flag);
        this.fromRank = fromRank;
        this.toRank = toRank;
    }

    /**
     * A null buffer gives null; a leading type other than CHANGE_OF_RANK throws
     * BufferUnderflowException after that byte has already been consumed.
     */
    public static ChangeOfRankMessage read(
        ByteBuffer buffer)
    {
        ChangeOfRankMessage value = null;

        if (buffer != null) {
            EventType type = EventType.fromCode(buffer.get());
            if (type != EventType.CHANGE_OF_RANK) {
                throw new BufferUnderflowException();
            }

            boolean flag = (buffer.get() != 0);
            byte fromRank = buffer.get();
            byte toRank = buffer.get();

            value = new ChangeOfRankMessage(fromRank, toRank, flag);
        }

        return value;
    }


    @Override
    public int getSize() {
        // Type and flag bytes, then one byte for each of the two ranks.
        return (2 + 1 + 1);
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

            buffer.put(fromRank);
            buffer.put(toRank);

            result = buffer.position() - pos;
        }

        return result;
    }

    public byte getFromRank() {
        return fromRank;
    }

    @Override
    public String getText() {
        return NotificationMessages.getMessage(this);
    }

    public byte getToRank() {
        return toRank;
    }

}
