/*
 * Turns a received annual investment amount into a dismissable event, and turns that event into a
 * message that carries the amount and the event's current active flag.
 */
package com.elvato.game.stockmarket.events;

import com.elvato.game.stockmarket.messages.EventMessage;
import com.elvato.game.stockmarket.messages.ReceivedAnnualInvestmentsMessage;

public class AnnualInvestmentsEvent extends Event {
    private long amount;

    public AnnualInvestmentsEvent(long amount) {
        super(EventType.RECEIVED_ANNUAL_INVESTMENTS, true);

        this.amount = amount;
    }

    /**
     * The active flag is read when this is called, so a call made after deactivate() produces a
     * message marked inactive.
     */
    public ReceivedAnnualInvestmentsMessage toAnnualInvestmentsMessage() {
        return new ReceivedAnnualInvestmentsMessage(amount, isActive());
    }

    @Override
    public EventMessage toMessage() {
        return toAnnualInvestmentsMessage();
    }
}
