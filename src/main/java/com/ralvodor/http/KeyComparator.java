/*
 * Sorts Map.Entry objects by ascending natural order of their string keys; any other element type
 * fails the casts in compare with ClassCastException.
 */
package com.ralvodor.http;

import java.util.Comparator;
import java.util.Map;

class KeyComparator implements Comparator {
    final RequestUtil requestUtil;

    KeyComparator(RequestUtil requestUtil) {
        this.requestUtil = requestUtil;
    }

    public int compareKeys(Map.Entry<String, String> key1, Map.Entry<String, String> key2) {
        return key1.getKey().compareTo(key2.getKey());
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        return compareKeys((Map.Entry<String, String>) obj1, (Map.Entry<String, String>) obj2);
    }
}
