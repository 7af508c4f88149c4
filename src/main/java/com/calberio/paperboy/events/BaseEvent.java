/*
 * Base for all events, fixing their EventType at construction so it cannot change.
 */
package com.calberio.paperboy.events;

public abstract class BaseEvent {
    protected final EventType type;

    public BaseEvent(EventType type) {
        this.type = type;
    }

    public EventType getType() {
        return type;
    }
}
