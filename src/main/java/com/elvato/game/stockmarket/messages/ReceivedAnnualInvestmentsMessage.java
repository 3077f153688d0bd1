/*
 * Reports an annual investment amount received and serializes it as a type byte, a flag byte of 1
 * or 0 and an eight-byte long amount. read accepts only the layout that write produces, and
 * getSize returns its fixed ten-byte length.
 */
package com.elvato.game.stockmarket.messages;

import com.elvato.game.stockmarket.events.EventType;
import com.elvato.game.stockmarket.headlines.NotificationMessages;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ReceivedAnnualInvestmentsMessage
extends EventMessage {

    private long amount;

    public ReceivedAnnualInvestmentsMessage(
        long amount, boolean flag)
    {
        super(EventType.RECEIVED_ANNUAL_INVESTMENTS, flag);
        this.amount = amount;
    }

    /**
     * A null buffer gives null; a type byte other than RECEIVED_ANNUAL_INVESTMENTS throws
     * BufferUnderflowException after that byte is consumed.
     */
    public static ReceivedAnnualInvestmentsMessage read(
        ByteBuffer buffer)
    {
        ReceivedAnnualInvestmentsMessage value = null;

        if (buffer != null) {
            EventType type = EventType.fromCode(buffer.get());
            if (type != EventType.RECEIVED_ANNUAL_INVESTMENTS) {
                throw new BufferUnderflowException();
            }

            boolean flag = (buffer.get() != 0);
            long amount = buffer.getLong();

            value = new ReceivedAnnualInvestmentsMessage(amount, flag);
        }

        return value;
    }


    @Override
    public int getSize() {
        // Eight bytes for the amount plus the type and flag bytes.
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
