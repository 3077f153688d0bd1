/*
 * Holds the strategy types of out-of-balance funds as an event that cannot be dismissed.
 * EventList.removeInactive therefore removes it. The message it produces carries its own array.
 */
package com.elvato.game.stockmarket.events;

import com.elvato.game.stockmarket.portfolio.StrategyType;
import com.elvato.game.stockmarket.messages.FundOutOfBalanceMessage;
import com.elvato.game.stockmarket.messages.EventMessage;

public class FundOutOfBalanceEvent extends Event {
    private StrategyType[] funds;
    private int count;

    public FundOutOfBalanceEvent(StrategyType[] tempFunds, int count) {
        super(EventType.FUND_OUT_OF_BALANCE, false);

        this.funds = tempFunds;
        this.count = count;
    }

    public FundOutOfBalanceMessage toFundOutOfBalanceMessage() {
        // With no funds, the message has a null array and a count of 0.
        if (funds == null) return new FundOutOfBalanceMessage(null, 0, isActive());

        // A new array is built with the same references, so changes to the message's array leave
        // this event's array untouched.
        StrategyType[] tempFunds = new StrategyType[funds.length];
        for (int i = 0; i < funds.length; ++i)
            tempFunds[i] = funds[i];

        // The message count is the array length, so a 4-element array gives a count of 4 whatever
        // count was passed in.
        return new FundOutOfBalanceMessage(tempFunds, tempFunds.length, isActive());
    }

    @Override
    public EventMessage toMessage() {
        return toFundOutOfBalanceMessage();
    }
}
