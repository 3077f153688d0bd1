/*
 * Holds newly opened market types as a dismissable event and builds a message from a new array
 * holding the same entries.
 */
package com.elvato.game.stockmarket.events;

import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.messages.EventMessage;
import com.elvato.game.stockmarket.messages.NewMarketsMessage;

public class NewMarketsEvent extends Event {
    private MarketType[] markets;
    private int count;

    public NewMarketsEvent(MarketType markets[], int count) {
        super(EventType.NEW_MARKETS, true);

        this.markets = markets;
        this.count = count;
    }

    public NewMarketsMessage toNewMarketsMessage() {
        if (markets != null) {
            // The local array shadows the field. It takes the same references, and its length, not
            // the stored count, becomes the message count.
            MarketType[] markets = new MarketType[this.markets.length];
            for (int i = 0; i < this.markets.length; ++i) {
                markets[i] = this.markets[i];
            }

            return new NewMarketsMessage(markets, markets.length, isActive());
        } else {
            // With no markets, the message has a null array and a count of 0.
            return new NewMarketsMessage(null, 0, isActive());
        }
    }

    @Override
    public EventMessage toMessage() {
        return toNewMarketsMessage();
    }
}
