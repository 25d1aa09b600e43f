/*
 * Stand-in for the Cyan comment SDK's TopicsCountResp, which no registry serves.
 * Reply to CyanSdk.getCommentCount for a list of topic keys: one TopicCount per key asked for.
 */
package com.sohu.cyan.android.sdk.http.response;

import com.sohu.cyan.android.sdk.entity.TopicCount;

import java.util.Map;

public class TopicsCountResp {
    public Map<String, TopicCount> result;
}
