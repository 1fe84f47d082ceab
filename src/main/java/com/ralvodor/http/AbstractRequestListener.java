/*
 * Provides a listener base for callers that want the params-aware callbacks onSuccessParams and
 * onErrorParams, while the plain RequestListener callbacks are left empty and may be overridden.
 */
package com.ralvodor.http;

public abstract class AbstractRequestListener implements RequestListener {

    @Override
    public void onProgress(int requestType, float progress) {

    }

    public abstract void onSuccessParams(int requestType, RequestParams params, String result);

    public abstract void onErrorParams(int requestType, RequestParams params, Throwable throwable);

    @Override
    public void onSuccess(int requestType, String result) {
    }

    @Override
    public void onError(int requestType, Throwable throwable) {
    }
}
