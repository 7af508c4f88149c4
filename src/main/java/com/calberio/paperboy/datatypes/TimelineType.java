/*
 * Eight timeline kinds, from POPULAR and SUBS through DEVICE_SEARCH and FILTER to ALL.
 */
package com.calberio.paperboy.datatypes;

public enum TimelineType {
    POPULAR,
    SUBS,
    SAVED,
    DEVICE_SEARCH,
    FILTER,
    CATEGORY,
    TOPIC,
    ALL
}
