package com.elvato.game.stockmarket.messages2;

import com.elvato.game.stockmarket.records2.BinaryRecord;
import com.elvato.game.stockmarket.turnstate.StateType;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * A packet is a {@link BinaryRecord} tagged with a state type.
 */
public abstract class Packet extends BinaryRecord {

    private StateType type;

    /**
     * Constructs a packet.
     * @param aType the type
     */
    public Packet(StateType aType) {
        this.type = aType;
    }


    /**
     * A generalized method to parse a packet without knowing the type.
     * @param src the buffer to read from
     * @return the parsed packet or null if the type is unknown
     */
    public static Packet parse(ByteBuffer src) {
        Packet parsed = null;
        if (src != null) {
            byte type = src.get();
            // step back so the packet reads its own type byte
            ((Buffer) src).position(src.position() - 1);
            // Only PLAYER_TURN_STATE is recognised. Any other type returns null with the position
            // left at the type byte.
            if (type == StateType.PLAYER_TURN_STATE.getCode()) {
                parsed = TurnState.read(src);
            }
        }
        return parsed;
    }

    /**
     * Gets the type.
     * @return the type
     */
    public StateType getType() {
        return type;
    }
}
