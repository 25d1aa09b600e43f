/*
 * Stand-in for the xUtils library's HttpException, which no registry serves.
 * Why a download failed: the HTTP status (0 when no reply came) and the cause.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private final int exceptionCode;

    public HttpException(int exceptionCode, String message, Throwable cause) {
        super(message, cause);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
