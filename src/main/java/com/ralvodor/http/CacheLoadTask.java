/*
 * Reads a cached response on a background thread, then sends the network request from the main
 * thread. doInBackground stores the cached string on the shared RequestCallback. onPostExecute
 * passes that string to the listener as a CACHE result if no response has arrived yet. It then
 * starts the HTTP call and records its handler in requestHandles, keyed by the listener. Because
 * the request is sent only after the cache read finishes, cached data reaches the listener first.
 */
package com.ralvodor.http;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

class CacheLoadTask extends AsyncTask<Void, Void, Void> {
    final RequestCallback requestCallback;
    final HttpMethod method;
    final String url;
    final com.lidroid.xutils.http.RequestParams xutilsParams;
    final RequestCallBack callback;

    CacheLoadTask(RequestCallback requestCallback, HttpMethod method, String url, com.lidroid.xutils.http.RequestParams xutilsParams, RequestCallBack callback) {
        super();
        this.requestCallback = requestCallback;
        this.method = method;
        this.url = url;
        this.xutilsParams = xutilsParams;
        this.callback = callback;
    }

    protected Void loadCache(Void... params) {
        // Looks up the cache only when caching was requested and a config store exists; otherwise
        // cacheStr becomes null, so finish skips the cached delivery.
        requestCallback.cacheStr = (requestCallback.loadCache && requestCallback.requestUtil.config != null)
                ? requestCallback.requestUtil.config.get(requestCallback.cacheKey)
                : null;
        return null;
    }

    protected void finish(Void value) {
        // The responseStr == null test keeps a cached result from being delivered after a real
        // response has already been stored.
        if (requestCallback.loadCache && requestCallback.listener != null && !TextUtils.isEmpty(requestCallback.cacheStr) && requestCallback.responseStr == null) {
            requestCallback.requestUtil.handleResponse(requestCallback.listener, requestCallback.requestType, requestCallback.cacheStr,
                    true, CallStatus.CACHE, requestCallback.params);
            // Marks that the listener has received data, using the cached text.
            requestCallback.responseStr = requestCallback.cacheStr;
        }
        requestCallback.requestUtil.httpHandler = requestCallback.requestUtil.httpUtils.send(method, url, xutilsParams,
                callback);
        requestCallback.requestUtil.requestHandles.put(requestCallback.listener,requestCallback.requestUtil.httpHandler);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadCache(params);
    }

    @Override
    protected void onPostExecute(Void value) {
        finish(value);
    }
}
