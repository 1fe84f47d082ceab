/*
 * Implements every RequestListener callback as a no-op, for callers that send a request but ignore
 * its outcome.
 */
package com.ralvodor.http;

public class EmptyRequestListener implements RequestListener {

    @Override
    public void onProgress(int requestType, float progress) {

    }

    @Override
    public void onSuccess(int requestType, String result) {

    }

    @Override
    public void onError(int requestType, Throwable throwable) {

    }

}
