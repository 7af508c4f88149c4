/*
 * Holds shared HTTP settings: string keys for request extras and results, the int verb codes that
 * APICalls uses, and timeout and connection-pool limits.
 */
package com.calberio.paperboy.datatypes;

public class HttpConstants {

    public static final String OPERATION = "OPERATION";
    public static final String ACTION = "ACTION";
    public static final String EXTRA_PARAMS = "EXTRA_PARAMS";
    public static final String EXTRA_HTTP_VERB = "EXTRA_HTTP_VERB";
    public static final String EXTRA_MODE = "EXTRA_MODE";
    public static final String EXTRA_RESULT_RECEIVER = "EXTRA_RESULT_RECEIVER";
    public static final String REST_RESULT = "REST_RESULT";

    /**
     * APICalls stores these codes in its type field; only GET, POST and DELETE appear there.
     */
    public static final int GET = 1;
    public static final int POST = 2;
    public static final int PUT = 3;
    public static final int DELETE = 4;

    /**
     * 15 * 1000 works out to 15000.
     */
    public final static int TIMEOUT_CONNECT = 15 * 1000;
    public final static int TIMEOUT_READ = 15 * 1000;
    public final static int MAX_CONNECTIONS_PER_ROUTE = 20;
    public final static int MAX_TOTAL_CONNECTIONS = 20;

}
