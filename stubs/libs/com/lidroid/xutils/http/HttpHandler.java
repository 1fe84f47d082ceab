/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), written from this app's callers.
 */
package com.lidroid.xutils.http;

/**
 * Handle of one request started by {@link com.lidroid.xutils.HttpUtils#send}; the app only keeps it.
 */
public class HttpHandler<T> {
}
