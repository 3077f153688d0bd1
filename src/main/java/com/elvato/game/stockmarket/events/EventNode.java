/*
 * A link cell for EventList. It holds one event, the next node, and the list that created it.
 */
package com.elvato.game.stockmarket.events;

class EventNode {
    Event event;
    EventNode next;
    final EventList owner;
    
    EventNode(EventList owner) {
        this.owner = owner;
    }
}
