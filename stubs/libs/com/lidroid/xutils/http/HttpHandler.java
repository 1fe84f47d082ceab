/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), written from this app's callers.
 */
package com.lidroid.xutils.http;

/**
 * Handle of one request started by {@link com.lidroid.xutils.HttpUtils#send}.
 * After {@link #cancel()} no more callbacks are delivered; the request itself still runs to its end.
 */
public class HttpHandler<T> {

    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
