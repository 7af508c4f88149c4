/*
 * A mutable sidebar heading. Setters fill the id, label, unread count and priority, and the
 * children list starts out empty.
 */
package com.calberio.paperboy.dataobjs;

import java.util.ArrayList;

/**
 * A heading of the sidebar list (a category or a filter group) with its children. Groups sort by
 * priority, highest first.
 */
public class SidebarGroup implements Comparable<SidebarGroup> {
    private String id;
    private String label;
    private String unreadCount;
    private float priority;
    /**
     * Starts as an empty list, so a group that was never given children can still be iterated.
     * setChildren swaps in the caller's own list, and getChildren returns the live list.
     */
    private ArrayList<SidebarChild> children = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(String unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setPriority(float priority) {
        this.priority = priority;
    }

    public ArrayList<SidebarChild> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<SidebarChild> children) {
        this.children = children;
    }

    @Override
    public int compareTo(SidebarGroup other) {
        // Descending by priority, so 3.0 comes before 1.0; equal priorities compare as 0.
        return Float.compare(other.priority, priority);
    }
}
