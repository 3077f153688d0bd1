/*
 * Carries the positions hit by a margin call, each a market code with an amount, and converts the
 * list to and from a ByteBuffer. The layout is a type byte, a flag byte and a short count, then
 * for each position a packed market code short and a long amount. read rebuilds the Position
 * objects in that same order. getSize takes the length of each entry from
 * Position.getSerializedSize.
 */
package com.elvato.game.stockmarket.messages;

import com.elvato.game.stockmarket.events.EventType;
import com.elvato.game.stockmarket.headlines.NotificationMessages;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.markets.Position;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class MarginCallMessage
extends EventMessage {

    private Position[] positions;
    private int count;

    public MarginCallMessage(
        Position[] positions, int count, boolean flag)
    {
        super(EventType.MARGIN_CALL, flag);
        this.positions = positions;
        this.count = count;
    }

    /**
     * A null buffer returns null; a type byte other than MARGIN_CALL throws
     * BufferUnderflowException, and otherwise the buffer is left just past the last position.
     */
    public static MarginCallMessage read(
        ByteBuffer buffer)
    {
        MarginCallMessage value = null;

        if (buffer != null) {
            EventType type = EventType.fromCode(buffer.get());
            if (type != EventType.MARGIN_CALL) {
                throw new BufferUnderflowException();
            }

            boolean flag = (buffer.get() != 0);

            // Same layout as write: count, then a packed code and an amount per position.
            short count = buffer.getShort();
            Position[] positions = null;

            // With zero or fewer entries, positions is left null.
            if (count > 0) {
                positions = new Position[count];

                for (int idx = 0; idx < count; idx++) {
                    positions[idx] = new Position(
                        new MarketCode(buffer.getShort()), buffer.getLong());
                }
            }

            value = new MarginCallMessage(positions, count, flag);
        }

        return value;
    }


    @Override
    public int getSize() {

        // The header of type, flag and two-byte count, then one serialized Position per entry.
        return (4 + (Position.getSerializedSize() * count));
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
                buffer.putShort(positions[idx].getMarket().getPacked());
                buffer.putLong(positions[idx].getAmount());
            }

            result = buffer.position() - pos;
        }

        return result;
    }

    /**
     * Checks against the array length rather than count; a null array or an out-of-range index
     * gives null.
     */
    public Position getPosition(int index) {
        return ((positions != null) && (index >= 0) &&
            (index < positions.length)) ? positions[index] : null;
    }

    public Position[] getPositions() {
        return positions;
    }

    @Override
    public String getText() {
        return NotificationMessages.getMessage(this);
    }


    public int getCount() {
        return count;
    }

}
