/*
 * Announces newly opened markets as MarketType values and serializes them as a type byte, a flag
 * byte, a short count and one MarketType code byte per market. read decodes each byte with
 * MarketType.fromCode, and write emits getCode in the same order. getSize counts exactly those
 * bytes.
 */
package com.elvato.game.stockmarket.messages;

import com.elvato.game.stockmarket.events.EventType;
import com.elvato.game.stockmarket.headlines.NotificationMessages;
import com.elvato.game.stockmarket.market.MarketType;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class NewMarketsMessage
extends EventMessage {

    private MarketType[] markets;
    private int count;

    public NewMarketsMessage(
        MarketType[] markets, int count, boolean flag)
    {
        super(EventType.NEW_MARKETS, flag);
        this.markets = markets;
        this.count = count;
    }

    /**
     * A null buffer gives null; otherwise one record is consumed, and BufferUnderflowException is
     * thrown when the type byte is not NEW_MARKETS.
     */
    public static NewMarketsMessage read(
        ByteBuffer buffer)
    {
        NewMarketsMessage value = null;

        if (buffer != null) {
            EventType type = EventType.fromCode(buffer.get());
            if (type != EventType.NEW_MARKETS) {
                throw new BufferUnderflowException();
            }

            boolean flag = (buffer.get() != 0);

            short count = buffer.getShort();
            MarketType[] markets = null;

            // A count of zero or less leaves markets null, so getMarkets can return null.
            if (count > 0) {
                markets = new MarketType[count];

                for (int idx = 0; idx < count; idx++) {
                    markets[idx] = MarketType.fromCode(buffer.get());
                }
            }

            value = new NewMarketsMessage(markets, count, flag);
        }

        return value;
    }


    @Override
    public int getSize() {
        // Four header bytes plus one byte per market, so four markets take 8 bytes.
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
                buffer.put(markets[idx].getCode());
            }

            result = buffer.position() - pos;
        }

        return result;
    }

    /**
     * Bounds are checked against the array length rather than count, and a null array yields null.
     */
    public MarketType getMarket(int index) {
        return ((markets != null) && (index >= 0) && (index < markets.length)) ?
            markets[index] : null;
    }

    public MarketType[] getMarkets() {
        return markets;
    }

    @Override
    public String getText() {
        return NotificationMessages.getMessage(this);
    }

    public int getCount() {
        return count;
    }

}
