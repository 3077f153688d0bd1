/*
 * Holds the strategy types of newly available funds as a dismissable event and turns them into a
 * message.
 */
package com.elvato.game.stockmarket.events;

import com.elvato.game.stockmarket.portfolio.StrategyType;
import com.elvato.game.stockmarket.messages.EventMessage;
import com.elvato.game.stockmarket.messages.NewFundsMessage;

public class NewFundsEvent extends Event {
    private StrategyType[] funds;
    private int count;

    public NewFundsEvent(StrategyType[] funds, int count) {
        super(EventType.NEW_FUNDS, true);

        this.funds = funds;
        this.count = count;
    }

    public NewFundsMessage toNewFundsMessage() {
        // The stored array and count are passed straight through without copying, so the message
        // and this event share the same array object.
        return new NewFundsMessage(funds, count, isActive());
    }

    @Override
    public EventMessage toMessage() {
        return toNewFundsMessage();
    }
}
