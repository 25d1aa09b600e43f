/*
 * Stand-in for the Cyan comment SDK's TopicLoadResp, which no registry serves.
 * Reply to CyanSdk.loadTopic: the topic id and the first page of its comments.
 */
package com.sohu.cyan.android.sdk.http.response;

import com.sohu.cyan.android.sdk.entity.Comment;

import java.util.List;

public class TopicLoadResp {
    public long topic_id;
    public List<Comment> comments;
}
