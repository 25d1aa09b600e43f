/*
 * Stand-in for the Cyan comment SDK's sign-in callback, which no registry serves.
 * CyanSdk.setAccountInfo calls it back on the main thread.
 */
package com.sohu.cyan.android.sdk.api;

import com.sohu.cyan.android.sdk.exception.CyanException;

public interface CallBack {
    void success();

    void error(CyanException e);
}
