/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics); records nothing off the machine.
 * It only logs what it is told (tag "MobclickAgent") and sends nothing.
 * Keeps the obfuscated method names the app calls.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Session and page events of the app, written to the log only.
 */
public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    /** Start with the given configuration. */
    public static void a(c config) {
        if (config == null) {
            Log.i(TAG, "start: no config");
            return;
        }
        Log.i(TAG, "start: appkey=" + config.appkey + ", channel=" + config.channel
                + ", context=" + name(config.context));
    }

    /** The page/session of the given context was paused. */
    public static void a(Context context) {
        Log.i(TAG, "pause: " + name(context));
    }

    /** The page/session of the given context was resumed. */
    public static void b(Context context) {
        Log.i(TAG, "resume: " + name(context));
    }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getName();
    }
}
