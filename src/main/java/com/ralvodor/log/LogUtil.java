/*
 * Sends messages to android.util.Log at the info, debug, warn, verbose or error level, under one
 * default tag or a given one. The short names d, i, v, w and e only call the long ones, and every
 * path checks the shared enabled flag first.
 */
package com.ralvodor.log;

import android.util.Log;

/**
 * Log output to android.util.Log under one tag, written only while enabled is true.
 */
public class LogUtil {
    /**
     * Public and mutable, so any caller can switch all output off or on at run time. It starts on.
     */
    public static boolean enabled = true;

    private static final String TAG = "busattence";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            // String.valueOf turns a null message into the text "null" before it reaches Log.
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        // info writes at info level under the default tag, exactly like log(msg).
        log(TAG, msg);
    }

    public static void warn(String msg) {
        if (enabled) {
            Log.w(TAG, String.valueOf(msg));
        }
    }

    public static void verbose(String msg) {
        if (enabled) {
            Log.v(TAG, String.valueOf(msg));
        }
    }

    /**
     * Only error takes a Throwable, which Log.e prints with the message.
     */
    public static void error(String msg, Throwable tr) {
        if (enabled) {
            Log.e(TAG, String.valueOf(msg), tr);
        }
    }

    public static void d(String msg) {
        debug(msg);
    }

    public static void i(String msg) {
        info(msg);
    }

    public static void v(String msg) {
        verbose(msg);
    }

    public static void w(String msg) {
        warn(msg);
    }

    public static void e(String msg, Throwable tr) {
        error(msg, tr);
    }
}
