/*
 * Holds the positions caught by a margin call as a dismissable event and builds a message from the
 * first count of them.
 */
package com.elvato.game.stockmarket.events;

import com.elvato.game.stockmarket.markets.Position;
import com.elvato.game.stockmarket.messages.MarginCallMessage;
import com.elvato.game.stockmarket.messages.EventMessage;

public class MarginCallEvent extends Event {
    private Position[] calls;
    private int count;

    public MarginCallEvent(Position calls[], int count) {
        super(EventType.MARGIN_CALL, true);

        this.calls = calls;
        this.count = count;
    }

    public MarginCallMessage toMarginCallMessage() {
        if (calls != null) {
            // Only the first count references are copied, into an array exactly count long. count
            // must lie between 0 and calls.length; for example, calls of length 5 with count 2
            // gives a 2-element array.
            Position[] positions = new Position[count];
            for (int i = 0; i < count; ++i) {
                positions[i] = calls[i];
            }

            return new MarginCallMessage(positions, count, isActive());
        } else {
            // With no positions, the message has a null array and a count of 0.
            return new MarginCallMessage(null, 0, isActive());
        }
    }

    @Override
    public EventMessage toMessage() {
        return toMarginCallMessage();
    }
}
