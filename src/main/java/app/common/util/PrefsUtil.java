/*
 * Reads and writes app-wide settings in one private SharedPreferences file held in a static field.
 * init sets that field and every get and put goes through it, so a call made before init throws
 * NullPointerException. The String and int overloads and the getString/putString names all reach
 * the same file.
 */
package app.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide key/value settings over one SharedPreferences file. init must run before any get or
 * put; MyApplication and BaseActivity call it first.
 */
public class PrefsUtil {
    private static final String PREFS_NAME = "busattence";

    private static SharedPreferences prefs;

    public static void init(Context context) {
        // The application context lives as long as the process, so the static field keeps no
        // activity alive.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static String get(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static int get(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public static void put(String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a get
        // right after sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public static void put(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public static void putString(String key, String value) {
        put(key, value);
    }
}
