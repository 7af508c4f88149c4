/*
 * Holds query key names: q for search, plus error and code.
 */
package com.calberio.paperboy.datatypes;

public class QueryParameters {
    public final static String SEARCH_QUERY = "q";

    public static String ERROR = "error";
    public static String CODE = "code";
}
