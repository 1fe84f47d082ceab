package com.ralvodor.log;

import com.google.gson.Gson;

/**
 * JSON to and from objects, on Gson.
 */
public class JsonUtil {
    private static final Gson gson = new Gson();

    /**
     * Returns null for text that is not JSON of the given type.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            LogUtil.warn("fromJson failed: " + e.getMessage());
            return null;
        }
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
