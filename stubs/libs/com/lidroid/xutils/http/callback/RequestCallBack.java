/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), written from this app's callers.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Result of a request, called on the Android main thread.
 */
public abstract class RequestCallBack<T> {

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /**
     * @param e   its code is the HTTP status, or 0 when no response came back
     * @param msg a short reason
     */
    public abstract void onFailure(HttpException e, String msg);

    /**
     * Called once after the response body was read, before {@link #onSuccess}.
     *
     * @param total   the content length (-1 when the server did not send one)
     * @param current the bytes read
     */
    public void onLoading(long total, long current, boolean isUploading) {
    }
}
