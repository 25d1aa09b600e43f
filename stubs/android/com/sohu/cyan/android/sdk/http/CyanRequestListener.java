/*
 * Stand-in for the Cyan comment SDK's request listener, which no registry serves.
 * CyanSdk calls it back on the main thread.
 */
package com.sohu.cyan.android.sdk.http;

import com.sohu.cyan.android.sdk.exception.CyanException;

public interface CyanRequestListener<T> {
    void onRequestSucceeded(T data);

    void onRequestFailed(CyanException exception);
}
