package com.ralvodor.log;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The response cache: the last good answer of a request, keyed by the request's cache key.
 */
public class Config {
    private static Config instance;

    private final Context appContext;
    private final SharedPreferences cache;

    private Config(Context context) {
        appContext = context.getApplicationContext();
        cache = appContext.getSharedPreferences("request_cache", Context.MODE_PRIVATE);
    }

    /**
     * One cache for the application it was made for.
     */
    public static synchronized Config getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new Config(context);
        }
        return instance;
    }

    public void put(String key, String value) {
        cache.edit().putString(key, value).apply();
    }

    public String get(String key) {
        return cache.getString(key, null);
    }
}
