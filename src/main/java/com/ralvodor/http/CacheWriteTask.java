/*
 * Writes one key/value pair to the RequestUtil config store on a background thread and skips null
 * or empty values.
 */
package com.ralvodor.http;

import android.os.AsyncTask;
import android.text.TextUtils;

class CacheWriteTask extends AsyncTask<String, Void, String> {
    final RequestUtil requestUtil;

    CacheWriteTask(RequestUtil requestUtil) {
        super();
        this.requestUtil = requestUtil;
    }

    private String key;
    private String value;

    protected String saveCache(String... params) {
        // The caller must pass at least two strings, the key first and the value second.
        key = params[0];
        value = params[1];
        if (!TextUtils.isEmpty(value)) {
            requestUtil.config.put(key, value);
        }
        return null;
    }

    @Override
    protected String doInBackground(String... params) {
        return saveCache(params);
    }
}
