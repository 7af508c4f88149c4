/*
 * An event that carries one int value with its type; the value starts at zero.
 */
package com.calberio.paperboy.events;

public class ValueEvent extends BaseEvent {
    private int value;

    public ValueEvent(EventType type) {
        super(type);
    }

    public int getValue() {
        return value;
    }
}
