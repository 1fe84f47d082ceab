/*
 * Receives xUtils HTTP events for one request and passes them to a RequestListener through
 * RequestUtil, while managing dialogs, the cache and handler bookkeeping. sendRequest starts the
 * flow. With caching on, CacheLoadTask first fills cacheStr, possibly delivers it, and then sends
 * this object as the HTTP callback. onSuccess and onFailure then remove the handler from
 * requestHandles, hide dialogs and record a diagnostic string in requestUtil.tag. cacheStr and
 * responseStr are written by CacheLoadTask and by this class.
 */
package com.ralvodor.http;

import android.text.TextUtils;
import android.util.Log;

import com.ralvodor.log.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

class RequestCallback extends RequestCallBack<String> {
    final RequestUtil requestUtil;
    final int requestType;
    final RequestParams params;
    final RequestListener listener;
    final String cacheKey;
    final boolean loadCache;
    String cacheStr;
    String responseStr;

    public RequestCallback(RequestUtil requestUtil, int requestType, RequestParams params, RequestParams reqParams, RequestListener listener) {
        super();
        this.requestUtil = requestUtil;
        this.requestType = requestType;
        this.params = params;
        this.listener = listener;
        // The cache flag and key come from reqParams, while callbacks receive params; the two may
        // differ.
        this.loadCache = reqParams != null && reqParams.isLoadCache();
        this.cacheKey = requestUtil.buildUrl(this.requestType, reqParams);
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
        if (listener != null) {
            // Reports a percentage from 0 to 100, for example 50 of 200 bytes gives 25; an unknown
            // or inconsistent total reports 0.
            float progress = (current >= 0 && current <= total && total > 0) ? 100f * current / total : 0;
            listener.onProgress(requestType, progress);
        }
    }

    @Override
    public void onFailure(HttpException e, String s) {
        int code = e.getExceptionCode();
        if (listener != null) {
            // When cached text is available, a network failure is reported to the listener as a
            // FAILURE-status response carrying that text, not as an error.
            if (loadCache && !TextUtils.isEmpty(cacheStr)) {
                LogUtil.d("网络请求失败，isLoadCache=" + loadCache + ",eCode=" + code);
                requestUtil.handleResponse(listener, requestType, cacheStr, true, CallStatus.FAILURE, params);
            } else {
                LogUtil.w("网络请求失败，eCode=" + code + ",s=" + s);
                requestUtil.handleFailure(listener, requestType, cacheStr, false, e,
                        CallStatus.FAILURE, params);
            }
        }
        requestUtil.requestHandles.remove(listener);
        requestUtil.dismissLoadingDialog();
        requestUtil.showProgressDialog(params);
        requestUtil.tag = params + ",eCode=" + code + ",e=" + Log.getStackTraceString(e);
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        // A null responseInfo is treated as an empty body; encrypted requests are decrypted before
        // any use.
        String resultStr = (responseInfo != null) ? responseInfo.result : "";
        if (params != null && params.encrypt) {
            responseStr = CryptoUtil.decryptResponse(resultStr);
        } else {
            responseStr = resultStr;
        }
        requestUtil.dismissProgressDialog();
        requestUtil.dismissLoadingDialog();
        // Text equal to the cache is not delivered again, since CacheLoadTask passes non-empty
        // cached text to the listener before the request is sent.
        if (loadCache && cacheStr != null && cacheStr.equals(responseStr)) {
            LogUtil.i("网络请求返回数据与缓存一致。cacheStr=" + cacheStr);
        } else {
            requestUtil.handleResponse(listener, requestType, responseStr, false, CallStatus.SUCCESS, params);
        }
        // The shared RequestUtil callback receives every successful response, including one equal
        // to the cache.
        if (requestUtil.callback != null) {
            requestUtil.callback.onResult(responseStr);
        }

        // The fresh response is written back under the same cacheKey used for loading.
        requestUtil.cacheResponse(cacheKey, requestType, params, responseStr);
        requestUtil.requestHandles.remove(listener);
        requestUtil.tag = params + ",result=" + responseStr;
    }

    public void sendRequest(HttpRequest.HttpMethod method, String uri, com.lidroid.xutils.http.RequestParams xparams) {
        // Any dialog left open by an earlier request is closed before this request's loading
        // dialog is shown.
        requestUtil.dismissLoadingDialog();
        requestUtil.dismissProgressDialog();
        requestUtil.showLoadingDialog(params);
        if (!loadCache) {
            requestUtil.httpHandler = requestUtil.httpUtils.send(method, uri, xparams, this);
            requestUtil.requestHandles.put(listener,requestUtil.httpHandler);
        } else {
            // 先异步读取缓存，再发起网络请求
            new CacheLoadTask(this, method, uri, xparams, this).execute();
        }
    }
}
