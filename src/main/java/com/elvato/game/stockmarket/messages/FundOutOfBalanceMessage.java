/*
 * Lists the funds that are out of balance as StrategyType values and encodes them as a type byte,
 * a flag byte, a short count and one StrategyType code byte per fund. read rebuilds each entry
 * with StrategyType.fromCode and write emits getCode for each one, so these two methods and
 * getSize must stay in step.
 */
package com.elvato.game.stockmarket.messages;

import com.elvato.game.stockmarket.events.EventType;
import com.elvato.game.stockmarket.headlines.NotificationMessages;
import com.elvato.game.stockmarket.portfolio.StrategyType;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class FundOutOfBalanceMessage
extends EventMessage {

    private StrategyType[] funds;
    private int count;

    public FundOutOfBalanceMessage(
        StrategyType[] funds, int count, boolean flag)
    {
        super(EventType.FUND_OUT_OF_BALANCE, flag);
        this.funds = funds;
        this.count = count;
    }

    /**
     * A null buffer yields null; otherwise one full record is read from the current position, and
     * BufferUnderflowException is thrown if the type byte is not FUND_OUT_OF_BALANCE.
     */
    public static FundOutOfBalanceMessage read(
        ByteBuffer buffer)
    {
        FundOutOfBalanceMessage value = null;

        if (buffer != null) {
            EventType type = EventType.fromCode(buffer.get());
            if (type != EventType.FUND_OUT_OF_BALANCE) {
                throw new BufferUnderflowException();
            }

            boolean flag = (buffer.get() != 0);

            short count = buffer.getShort();
            StrategyType[] funds = null;

            // With a count of zero or less, funds stays null while the message keeps that count.
            if (count > 0) {
                funds = new StrategyType[count];

                for (int idx = 0; idx < count; idx++) {
                    funds[idx] = StrategyType.fromCode(buffer.get());
                }
            }

            value = new FundOutOfBalanceMessage(funds, count, flag);
        }

        return value;
    }


    @Override
    public int getSize() {
        // Four header bytes plus one byte per fund, so three funds take 7 bytes.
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
     * Bounds are checked against the array length, not against count, and a null array gives null.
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
