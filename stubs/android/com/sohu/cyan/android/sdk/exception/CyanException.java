/*
 * Stand-in for the Cyan comment SDK's CyanException, which no registry serves.
 * Carries the error text the callers show (error_msg).
 */
package com.sohu.cyan.android.sdk.exception;

public class CyanException extends Exception {
    public String error_msg;

    public CyanException(String message) {
        super(message);
        this.error_msg = message;
    }
}
