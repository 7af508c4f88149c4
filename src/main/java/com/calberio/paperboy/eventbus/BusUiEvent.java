/*
 * A bus event that carries nothing beyond its event type.
 */
package com.calberio.paperboy.eventbus;

public class BusUiEvent extends BusEvent {


    public BusUiEvent(BusEventType eventType) {
        super(eventType);
    }
}
