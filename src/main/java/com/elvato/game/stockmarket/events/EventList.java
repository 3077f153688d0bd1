/*
 * Keeps game events in a singly linked list of EventNode cells, with the newest event at the head,
 * and converts the list to and from a MessageBatch. The batch constructor maps each message's type
 * to the matching Event subclass and prepends it. toMessageList walks from the head to rebuild a
 * batch, so a batch that goes in comes back out in the same order. size counts the linked nodes
 * and sets the length of the output array. add, removeInactive and clear each update size as they
 * link or unlink nodes.
 */
package com.elvato.game.stockmarket.events;

import com.elvato.game.stockmarket.messages.BondsMaturedMessage;
import com.elvato.game.stockmarket.messages.ChangeOfRankMessage;
import com.elvato.game.stockmarket.messages.FundOutOfBalanceMessage;
import com.elvato.game.stockmarket.messages.MarginCallMessage;
import com.elvato.game.stockmarket.messages.EventMessage;
import com.elvato.game.stockmarket.messages.MessageBatch;
import com.elvato.game.stockmarket.messages.NewFundsMessage;
import com.elvato.game.stockmarket.messages.NewMarketsMessage;
import com.elvato.game.stockmarket.messages.ReceivedAnnualInvestmentsMessage;
import com.elvato.game.stockmarket.messages.ReceivedBondInterestMessage;
import com.elvato.game.stockmarket.messages.ShortSalesExpiredMessage;

public class EventList {
    private EventNode head = null;
    private int size = 0;

    public EventList() {
    }

    /**
     * A null or empty batch leaves the list empty. Each message is cast to the subclass its type
     * implies, so getType must match the message's real class or the cast throws
     * ClassCastException. A null message, or one whose type matches no branch, leaves event null;
     * add() then skips it, so size ends up below the batch count.
     */
    public EventList(MessageBatch messages) {
        if (messages != null && messages.getCount() > 0) {
            // Added in reverse because add() prepends, which keeps the batch order.
            for (int i = messages.getCount() - 1; i >= 0; --i) {
                Event event = null;
                EventMessage message = messages.getMessage(i);
                if (message != null) {
                    if (message.getType() == EventType.BONDS_MATURED) {
                        BondsMaturedMessage typedMessage = (BondsMaturedMessage)message;
                        event = new BondsMaturedEvent(typedMessage.getBonds(), typedMessage.getCount());
                    } else if (message.getType() == EventType.CHANGE_OF_RANK) {
                        ChangeOfRankMessage typedMessage = (ChangeOfRankMessage)message;
                        event = new RankChangeEvent(typedMessage.getFromRank(), typedMessage.getToRank());
                    } else if (message.getType() == EventType.FUND_OUT_OF_BALANCE) {
                        FundOutOfBalanceMessage typedMessage = (FundOutOfBalanceMessage)message;
                        event = new FundOutOfBalanceEvent(typedMessage.getFunds(), typedMessage.getCount());
                    } else if (message.getType() == EventType.MARGIN_CALL) {
                        MarginCallMessage typedMessage = (MarginCallMessage)message;
                        event = new MarginCallEvent(typedMessage.getPositions(), typedMessage.getCount());
                    } else if (message.getType() == EventType.NEW_FUNDS) {
                        NewFundsMessage typedMessage = (NewFundsMessage)message;
                        event = new NewFundsEvent(typedMessage.getFunds(), typedMessage.getCount());
                    } else if (message.getType() == EventType.NEW_MARKETS) {
                        NewMarketsMessage typedMessage = (NewMarketsMessage)message;
                        event = new NewMarketsEvent(typedMessage.getMarkets(), typedMessage.getCount());
                    } else if (message.getType() == EventType.RECEIVED_ANNUAL_INVESTMENTS) {
                        ReceivedAnnualInvestmentsMessage typedMessage = (ReceivedAnnualInvestmentsMessage)message;
                        event = new AnnualInvestmentsEvent(typedMessage.getAmount());
                    } else if (message.getType() == EventType.RECEIVED_BOND_INTEREST) {
                        ReceivedBondInterestMessage typedMessage = (ReceivedBondInterestMessage)message;
                        event = new BondInterestEvent(typedMessage.getAmount());
                    } else if (message.getType() == EventType.SHORT_SALE_EXPIRED) {
                        ShortSalesExpiredMessage typedMessage = (ShortSalesExpiredMessage)message;
                        event = new ShortSaleExpiredEvent(typedMessage.getShortSales(), typedMessage.getCount());
                    }
                }

                add(event);
            }
        }
    }

    /**
     * Every node stays linked, so size does not change. Only the flags that later messages report
     * are affected.
     */
    public void deactivateAll() {
        EventNode current = head;

        while (current != null) {
            current.event.deactivate();
            current = current.next;
        }
    }

    /**
     * A null event is ignored. Otherwise the new node becomes the head in constant time, so
     * iteration runs newest first: adding A and then B gives the order B, A.
     */
    public void add(Event event) {
        if (event != null) {
            EventNode node = new EventNode(this);
            node.event = event;

            node.next = head;
            head = node;
            ++size;
        }
    }

    // Removes every event that is not dismissable.
    public void removeInactive() {
        EventNode current = head;
        EventNode prev = null;

        while (current != null) {
            EventNode delete = null;
            // The active flag is not checked here. A dismissable event that has been deactivated
            // stays in the list.
            if (current.event.isDismissable() == false) {
                delete = current;
            }

            if (delete != null) {
                // current moves ahead before the node is unlinked. prev stays where it is, because
                // the node after the removed one now follows prev directly.
                current = current.next;
                delete.event = null;
                // When the head itself is removed there is no predecessor to relink, so head moves
                // forward instead.
                if (prev != null)
                    prev.next = delete.next;
                else
                    head = delete.next;
                --size;
            } else {
                prev = current;
                current = current.next;
            }
        }
    }

    /**
     * next is saved first because node.next is cleared, and that breaks each link as the walk
     * proceeds.
     */
    public void clear() {
        EventNode node = head;
        while (node != null) {
            EventNode next = node.next;
            node.event = null;
            node.next = null;
            node = next;
        }

        head = null;
        size = 0;
    }

    public MessageBatch toMessageList() {
        if (head != null) {
            // The array length is taken from size, which matches the number of linked nodes.
            EventMessage[] list = new EventMessage[size];

            EventNode current = head;
            int index = 0;

            while (current != null) {
                // A node without an event is skipped, and its slot is left null at the end of the
                // array.
                if (current.event != null) {
                    list[index] = current.event.toMessage();
                    ++index;
                }

                current = current.next;
            }

            // The batch count is size. An empty list returns a batch with a null array and a count
            // of 0.
            return new MessageBatch(list, size);
        }

        return new MessageBatch(null, 0);
    }
}
