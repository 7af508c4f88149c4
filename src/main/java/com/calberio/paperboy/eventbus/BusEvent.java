/*
 * Base of every bus event, fixing one event type at construction that receivers read back.
 */
package com.calberio.paperboy.eventbus;

public abstract class BusEvent {

    protected final BusEventType eventType;

    public BusEvent(BusEventType eventType) {
        this.eventType = eventType;
    }

    public BusEventType getEventType() {
        return eventType;
    }

}
