/*
 * Announces newly available funds as StrategyType values and serializes them as a type byte, a
 * flag byte, a short count and one code byte per fund. read decodes with StrategyType.fromCode and
 * write encodes with getCode in the same order. getSize must match what write puts.
 */
package com.elvato.game.stockmarket.messages;

import com.elvato.game.stockmarket.events.EventType;
import com.elvato.game.stockmarket.headlines.NotificationMessages;
import com.elvato.game.stockmarket.portfolio.StrategyType;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class NewFundsMessage
extends EventMessage {

    private StrategyType[] funds;
    private int count;

    public NewFundsMessage(
        StrategyType[] funds, int count, boolean flag)
    {
        super(EventType.NEW_FUNDS, flag);
        this.funds = funds;
        this.count = count;
    }

    /**
     * Returns null for a null buffer; otherwise consumes one record and throws
     * BufferUnderflowException when the type byte is not NEW_FUNDS.
     */
    public static NewFundsMessage read(
        ByteBuffer buffer)
    {
        NewFundsMessage value = null;

        if (buffer != null) {
            EventType type = EventType.fromCode(buffer.get());
            if (type != EventType.NEW_FUNDS) {
                throw new BufferUnderflowException();
            }

            boolean flag = (buffer.get() != 0);

            short count = buffer.getShort();
            StrategyType[] funds = null;

            // No funds array is made for a count of zero or less, so getFunds may return null.
            if (count > 0) {
                funds = new StrategyType[count];

                for (int idx = 0; idx < count; idx++) {
                    funds[idx] = StrategyType.fromCode(buffer.get());
                }
            }

            value = new NewFundsMessage(funds, count, flag);
        }

        return value;
    }


    @Override
    public int getSize() {
        // Four header bytes plus one per fund, so two funds take 6 bytes.
        return (4 + count);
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
                buffer.put(funds[idx].getCode());
            }

            result = buffer.position() - pos;
        }

        return result;
    }

    /**
     * Guards against a null array and against indexes outside its length, returning null in both
     * cases.
     */
    public StrategyType getFund(int index) {
        return ((funds != null) && (index >= 0) && (index < funds.length)) ?
            funds[index] : null;
    }

    public StrategyType[] getFunds() {
        return funds;
    }

    @Override
    public String getText() {
        return NotificationMessages.getMessage(this);
    }


    public int getCount() {
        return count;
    }

}
