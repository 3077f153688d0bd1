/*
 * Base type for game events. The type and the dismissable flag are fixed when the event is built,
 * every event starts active, and each subclass converts itself into its own message.
 */
package com.elvato.game.stockmarket.events;

import com.elvato.game.stockmarket.messages.EventMessage;

public abstract class Event {
    private EventType type;
    private boolean dismissable;
    private boolean active;

    public Event(EventType type, boolean dismissable) {
        this.type = type;
        this.dismissable = dismissable;
        // Only deactivate() clears this flag, and nothing in this class sets it back.
        active = true;
    }

    /**
     * Subclasses add isActive() to the message, so the flag shows up in every message that is
     * produced.
     */
    public abstract EventMessage toMessage();

    public boolean isDismissable() {
        return dismissable;
    }

    public void deactivate() {
        active = false;
    }

    public boolean isActive() {
        return active;
    }
}
