/*
 * Loads typefaces from the app's assets and keeps them in a static map keyed by asset path, so
 * later calls for the same path return the cached instance. getFont is the fixed-path shortcut
 * that TextFont uses.
 */
package com.ralvodor.busattence.view;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontManager {
    private static HashMap<String, Typeface> typefaceCache = new HashMap<String, Typeface>();

    public static Typeface getFont(Context context) {
        return getTypeface(context, "fonts/" + "image_font.ttf");
    }

    public static Typeface getTypeface(Context context, String name) {
        Typeface tf = typefaceCache.get(name);
        if (tf == null) {
            tf = Typeface.createFromAsset(context.getAssets(), name);
            typefaceCache.put(name, tf);
        }
        return tf;
    }
}
