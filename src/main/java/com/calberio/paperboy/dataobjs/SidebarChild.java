/*
 * An immutable sidebar row: the label, unread count, id and parent id are all fixed at
 * construction.
 */
package com.calberio.paperboy.dataobjs;

/**
 * An item row of the sidebar list (a subscription or a filter). Children sort by label.
 */
public class SidebarChild implements Comparable<SidebarChild> {
    private final String label;
    private final String unreadCount;
    private final String id;
    private final String parent_id;

    public SidebarChild(String label, String unreadCount, String id, String parent_id) {
        this.label = label;
        this.unreadCount = unreadCount;
        this.id = id;
        this.parent_id = parent_id;
    }

    public String getLabel() {
        return label;
    }

    public String getUnreadCount() {
        return unreadCount;
    }

    public String getId() {
        return id;
    }

    public String getParent_id() {
        return parent_id;
    }

    @Override
    public int compareTo(SidebarChild other) {
        // Case-insensitive, so "apple" sorts before "Banana"; a null label throws
        // NullPointerException.
        return label.compareToIgnoreCase(other.label);
    }
}
