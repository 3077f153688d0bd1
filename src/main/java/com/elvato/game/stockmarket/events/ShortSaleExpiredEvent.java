/*
 * Holds the slots of expired short sales as a dismissable event. The message it builds uses new
 * Slot objects made from the stored ones.
 */
package com.elvato.game.stockmarket.events;

import com.elvato.game.stockmarket.market.Slot;
import com.elvato.game.stockmarket.messages.EventMessage;
import com.elvato.game.stockmarket.messages.ShortSalesExpiredMessage;

public class ShortSaleExpiredEvent extends Event {
    private Slot[] shortSales;
    private int count;

    public ShortSaleExpiredEvent(Slot[] shortSales, int count) {
        super(EventType.SHORT_SALE_EXPIRED, true);

        this.shortSales = shortSales;
        this.count = count;
    }

    public ShortSalesExpiredMessage toShortSaleExpiredMessage() {
        if (shortSales != null) {
            // The local array shadows the field. It has the same length as the field and gets one
            // new Slot built from each stored slot.
            Slot[] shortSales = new Slot[this.shortSales.length];
            for (int i = 0; i < this.shortSales.length; ++i) {
                shortSales[i] = new Slot(this.shortSales[i]);
            }

            // The stored count is passed on unchanged alongside an array that has the full stored
            // length.
            return new ShortSalesExpiredMessage(shortSales, count, isActive());
        } else {
            // With no short sales, the message has a null array and a count of 0.
            return new ShortSalesExpiredMessage(null, 0, isActive());
        }
    }

    @Override
    public EventMessage toMessage() {
        return toShortSaleExpiredMessage();
    }
}
