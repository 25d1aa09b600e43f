/*
 * Stand-in for the Cyan comment SDK's SubmitResp, which no registry serves.
 * Reply to CyanSdk.submitComment; the callers read nothing from it.
 */
package com.sohu.cyan.android.sdk.http.response;

public class SubmitResp {
}
