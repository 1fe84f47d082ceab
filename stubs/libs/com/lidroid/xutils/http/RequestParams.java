/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), written from this app's callers.
 */
package com.lidroid.xutils.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * Extra request headers and the request body for {@link com.lidroid.xutils.HttpUtils}.
 */
public class RequestParams {

    private final List<Header> headers = new ArrayList<Header>();
    private HttpEntity bodyEntity;

    /**
     * Adds a header sent as given (a "Host" header replaces the one taken from the URL).
     */
    public void addHeader(String name, String value) {
        headers.add(new BasicHeader(name, value));
    }

    /**
     * Sets the body sent with a POST request.
     */
    public void setBodyEntity(HttpEntity entity) {
        this.bodyEntity = entity;
    }

    /**
     * Public only because HttpUtils lives in another package.
     */
    public List<Header> getHeaders() {
        return headers;
    }

    /**
     * Public only because HttpUtils lives in another package.
     */
    public HttpEntity getBodyEntity() {
        return bodyEntity;
    }
}
