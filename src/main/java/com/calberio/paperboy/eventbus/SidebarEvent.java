/*
 * A bus event carrying a sidebar selection id, which reads 0 until setSelectionId is called.
 */
package com.calberio.paperboy.eventbus;

public class SidebarEvent extends BusEvent {
    private int selectionId;

    public SidebarEvent(BusEventType eventType) {
        super(eventType);
    }

    public int getSelectionId() {
        return selectionId;
    }

    public void setSelectionId(int selectionId) {
        this.selectionId = selectionId;
    }
}
