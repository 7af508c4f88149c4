/*
 * An event that pairs its type with message text and a count. The one-argument constructor leaves
 * the text null and the count zero.
 */
package com.calberio.paperboy.events;

public class MessageEvent extends BaseEvent {
    private String text;
    private int count;

    public MessageEvent(EventType type) {
        super(type);
    }

    public MessageEvent(EventType type, String message, int count) {
        super(type);
        this.text = message;
        this.count = count;
    }

    public String getText() {
        return text;
    }
}
