/*
 * Collects a request's form parameters and its per-request options: cache loading, progress or
 * dialog display tied to an activity, and encryption. The url, requestType, listener, flags and
 * encrypt fields are package-visible so that the request code can fill them in. getParams returns
 * the map encrypted through CryptoUtil when encrypt is set. toNameValuePairs always uses the plain
 * map. The xUtils params object is created lazily and shared with any copies made afterward.
 */
package com.ralvodor.http;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 请求参数
 */
public class RequestParams {
    private boolean loadCache = false;

    String url;

    int requestType;

    RequestListener listener;

    int flags;

    /**
     * A ConcurrentHashMap rejects null keys and values, which is why put drops null names and
     * values.
     */
    private Map<String, String> paramMap = new ConcurrentHashMap<String, String>();
    private boolean showProgress = false;
    private boolean showDialog = false;

    private Activity activity;

    private com.lidroid.xutils.http.RequestParams xutilsParams;

    boolean encrypt;

    public RequestParams() {
    }

    /**
     * The copy gets its own parameter map but shares the xUtils params reference; url,
     * requestType, listener and flags are not copied.
     */
    public RequestParams(RequestParams param) {
        if (param != null) {
            this.loadCache = param.loadCache;
            this.activity = param.activity;
            this.showProgress = param.showProgress;
            this.showDialog = param.showDialog;
            paramMap.putAll(param.paramMap);
            xutilsParams = param.xutilsParams;
            encrypt = param.encrypt;
        }
    }

    public void setProgressActivity(Activity activity, boolean autoShowProgress) {
        this.activity = activity;
        showProgress = autoShowProgress;
    }

    public void put(String name, Object value) {
        // String.valueOf turns a null value into the text "null", so this overload never drops an
        // entry for a null value.
        put(name, String.valueOf(value));
    }

    public void put(String name, String value) {
        if (name != null && value != null) {
            paramMap.put(name, value);
        }
    }

    public void putAll(Map<String, String> map) {
        // Unlike put, this passes entries through unfiltered, so the map must contain no null keys
        // or values.
        paramMap.putAll(map);
    }

    public void setLoadCache(boolean loadCache) {
        this.loadCache = loadCache;
    }

    public boolean isLoadCache() {
        return loadCache;
    }

    public void setDialogActivity(Activity activity, boolean autoShowDialog) {
        // Shares the activity field with setProgressActivity, so the later call decides which
        // activity is used.
        this.activity = activity;
        showDialog = autoShowDialog;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean isShowDialog() {
        return showDialog;
    }

    public Map<String, String> getParams() {
        // Encryption depends on url, so url must be set before this is called on an encrypting
        // request.
        return encrypt ? CryptoUtil.encryptParams(url, paramMap) : paramMap;
    }

    public List<NameValuePair> toNameValuePairs() {
        List<NameValuePair> nvlist = new ArrayList<NameValuePair>();
        for (String key : paramMap.keySet()) {
            nvlist.add(new BasicNameValuePair(key, paramMap.get(key)));
        }
        return nvlist;
    }

    public com.lidroid.xutils.http.RequestParams getRequestParams() {
        if (xutilsParams == null) {
            xutilsParams = new com.lidroid.xutils.http.RequestParams();
        }
        return xutilsParams;
    }

    @Override
    public String toString() {
        return "ReqParam{" +
                "loadCache=" + loadCache +
                ", url='" + url + '\'' +
                ", paramMap=" + paramMap +
                '}';
    }
}
