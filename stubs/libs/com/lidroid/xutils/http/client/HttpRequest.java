/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), written from this app's callers.
 */
package com.lidroid.xutils.http.client;

/**
 * Holds the request methods understood by {@link com.lidroid.xutils.HttpUtils}.
 */
public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
