package com.elvato.game.stockmarket.events;

import com.elvato.game.stockmarket.market.Holding;
import com.elvato.game.stockmarket.messages.BondsMaturedMessage;
import com.elvato.game.stockmarket.state.messages.Message;

/**
 * Reports bonds that have matured. The array is kept by reference; count is stored as given and
 * never checked against the array length.
 */
public class BondsMaturedEvent extends Event {
    private Holding[] bonds;
    private int count;

    public BondsMaturedEvent(Holding bonds[], int count) {
        super(EventType.BONDS_MATURED, true);

        this.bonds = bonds;
        this.count = count;
    }

    /**
     * Builds a new Holding from each entry. The message then holds its own array of new Holding
     * objects, while count is passed through unchanged.
     */
    public BondsMaturedMessage toBondsMaturedMessage() {
        if (bonds != null) {
            Holding[] bonds = new Holding[this.bonds.length];
            for (int i = 0; i < this.bonds.length; ++i) {
                bonds[i] = new Holding(this.bonds[i]);
            }

            return new BondsMaturedMessage(bonds, count, isActive());
        } else {
            // With no array, the count given to the constructor is dropped and 0 is sent instead.
            return new BondsMaturedMessage(null, 0, isActive());
        }
    }
    
    @Override
    public Message toMessage() {
        return toBondsMaturedMessage();
    }
}
