/*
 * Stand-in for the Cyan comment SDK's TopicCountResp, which no registry serves.
 * Reply to CyanSdk.getCommentCount for one topic.
 */
package com.sohu.cyan.android.sdk.http.response;

public class TopicCountResp {
    public int count;
}
