package com.ralvodor.reqkey;

/**
 * The request-encryption key. The key is kept out of the app's code and none is available in this
 * build, so getReqKey fails and CryptoUtil falls back on its own.
 */
public class RequestKey {

    public static String getReqKey() {
        throw new IllegalStateException("no request key is available");
    }
}
