/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), written from this app's callers.
 * Only the default cache expiry is kept; there is no HTTP cache.
 */
package com.lidroid.xutils.http;

/**
 * Holds the default cache expiry handed to {@link com.lidroid.xutils.HttpUtils#setCacheExpiry(long)}.
 */
public class HttpCache {

    /** Default expiry: 60 seconds. */
    private static final long DEFAULT_EXPIRY_TIME = 60 * 1000L;

    /**
     * @return the default cache expiry in milliseconds
     */
    public static long getDefaultExpiryTime() {
        return DEFAULT_EXPIRY_TIME;
    }
}
