/*
 * Stand-in for the xUtils library's ResponseInfo, which no registry serves.
 * A finished download: result is the file written.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
