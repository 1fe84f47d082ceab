/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), written from this app's callers.
 */
package com.lidroid.xutils.exception;

/**
 * A failed request. The code is the HTTP status, or 0 when no response came back.
 */
public class HttpException extends Exception {

    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(int exceptionCode, String message, Throwable cause) {
        super(message, cause);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
