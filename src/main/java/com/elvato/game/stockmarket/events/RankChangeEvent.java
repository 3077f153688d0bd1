/*
 * Records a move from one rank to another as a dismissable event. Its message carries both ranks
 * and the active flag.
 */
package com.elvato.game.stockmarket.events;

import com.elvato.game.stockmarket.messages.ChangeOfRankMessage;
import com.elvato.game.stockmarket.messages.EventMessage;

public class RankChangeEvent extends Event {
    private byte oldRank;
    private byte newRank;

    public RankChangeEvent(byte oldRank, byte newRank) {
        super(EventType.CHANGE_OF_RANK, true);

        this.oldRank = oldRank;
        this.newRank = newRank;
    }

    public ChangeOfRankMessage toRankChangeMessage() {
        // The old rank is passed first and the new rank second, which matches the order the
        // constructor takes them in.
        return new ChangeOfRankMessage(oldRank, newRank, isActive());
    }

    @Override
    public EventMessage toMessage() {
        return toRankChangeMessage();
    }
}
