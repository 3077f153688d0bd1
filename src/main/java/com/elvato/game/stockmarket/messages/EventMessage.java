/*
 * Serves as the base for the event records in this package: each holds an EventType and a boolean
 * flag, and subclasses add their own payload, a read method, getSize, write and getText. parse
 * decodes any of them by looking at the type byte without consuming it and passing the buffer to
 * the matching subclass reader. That reader reads the type byte again and checks it itself.
 */
package com.elvato.game.stockmarket.messages;

import com.elvato.game.stockmarket.events.EventType;
import com.elvato.game.stockmarket.records2.BinaryRecord;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public abstract class EventMessage
extends BinaryRecord {

    private EventType type;
    private boolean flag;

    public EventMessage(EventType type, boolean flag) {
        this.type = type;
        this.flag = flag;
    }



    /**
     * Returns null only for a null buffer; a type other than the nine handled below ends in
     * BufferUnderflowException, and on success the buffer is left just past the decoded record.
     */
    public static EventMessage parse(ByteBuffer buffer) {
        EventMessage message = null;

        if (buffer != null) {
            // Peek at the type byte, then rewind so the concrete reader sees it.
            int pos = buffer.position();
            EventType type = EventType.fromCode(buffer.get());
            ((Buffer)buffer).position(pos);

            if (type == EventType.RECEIVED_BOND_INTEREST) {
                message = ReceivedBondInterestMessage.read(buffer);
            }
            else if (type == EventType.RECEIVED_ANNUAL_INVESTMENTS) {
                message = ReceivedAnnualInvestmentsMessage.read(buffer);
            }
            else if (type == EventType.CHANGE_OF_RANK) {
                message = ChangeOfRankMessage.read(buffer);
            }
            else if (type == EventType.BONDS_MATURED) {
                message = BondsMaturedMessage.read(buffer);
            }
            else if (type == EventType.SHORT_SALE_EXPIRED) {
                message = ShortSalesExpiredMessage.read(buffer);
            }
            else if (type == EventType.FUND_OUT_OF_BALANCE) {
                message = FundOutOfBalanceMessage.read(buffer);
            }
            else if (type == EventType.NEW_FUNDS) {
                message = NewFundsMessage.read(buffer);
            }
            else if (type == EventType.NEW_MARKETS) {
                message = NewMarketsMessage.read(buffer);
            }
            else if (type == EventType.MARGIN_CALL) {
                message = MarginCallMessage.read(buffer);
            }
            else {
                throw new BufferUnderflowException();
            }

        }

        return message;
    }

    /**
     * Each subclass builds its text by passing itself to NotificationMessages.
     */
    public abstract String getText();

    public EventType getType() {
        return type;
    }

    /**
     * Each subclass writes this flag as one byte, 1 or 0, and MessageBatch.countFlagged counts the
     * messages that have it set.
     */
    public boolean isFlag() {
        return flag;
    }

}
