/*
 * Holds the slots of matured bonds as a dismissable event and builds a message from them.
 */
package com.elvato.game.stockmarket.events;

import com.elvato.game.stockmarket.market.Slot;
import com.elvato.game.stockmarket.messages.BondsMaturedMessage;
import com.elvato.game.stockmarket.messages.EventMessage;

public class BondsMaturedEvent extends Event {
    private Slot[] bonds;
    private int count;

    public BondsMaturedEvent(Slot bonds[], int count) {
        super(EventType.BONDS_MATURED, true);

        this.bonds = bonds;
        this.count = count;
    }

    public BondsMaturedMessage toBondsMaturedMessage() {
        if (bonds != null) {
            // The local array shadows the field. It is filled with a new Slot built from each
            // stored slot, one for one.
            Slot[] bonds = new Slot[this.bonds.length];
            for (int i = 0; i < this.bonds.length; ++i) {
                bonds[i] = new Slot(this.bonds[i]);
            }

            // The stored count is passed on unchanged, even though the array sent with it has the
            // stored array's full length.
            return new BondsMaturedMessage(bonds, count, isActive());
        } else {
            // With no slots, the message carries a null array and a count of 0.
            return new BondsMaturedMessage(null, 0, isActive());
        }
    }
    
    @Override
    public EventMessage toMessage() {
        return toBondsMaturedMessage();
    }
}
