/*
 * Fixed text labels for analytics events and their attributes. As plain strings, editing one
 * changes the name under which later data is recorded.
 */
package com.calberio.paperboy.datatypes;

public class AnalyticsEvent {

    // Event types
    public static final String TRANSLATION_INTENT = "Translate article";
    public static final String TRANSLATION_LIMIT_REACHED = "Reached translation limit";
    public static final String PURCHASE_INTENT = "Tried to purchase";

    // Attributes
    public static final String ATTRIBUTE_CHAR_COUNT = "Char count";
    public static final String OFFLINE_USER = "Offline user";
    public static final String ONLINE_USER = "Online user";
    public static final String ATTRIBUTE_PAID_USER = "Paid user";
}
