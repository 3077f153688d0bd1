/*
 * Wraps the bond interest that was received as a dismissable event, and turns it into a message
 * that carries that interest and the active flag as it stands at conversion time.
 */
package com.elvato.game.stockmarket.events;

import com.elvato.game.stockmarket.messages.EventMessage;
import com.elvato.game.stockmarket.messages.ReceivedBondInterestMessage;

public class BondInterestEvent extends Event {
    private long interest;

    public BondInterestEvent(long interest) {
        super(EventType.RECEIVED_BOND_INTEREST, true);

        this.interest = interest;
    }

    /**
     * The interest is passed to the message as-is, with no change of value.
     */
    public ReceivedBondInterestMessage toBondInterestMessage() {
        return new ReceivedBondInterestMessage(interest, isActive());
    }

    @Override
    public EventMessage toMessage() {
        return toBondInterestMessage();
    }
}
