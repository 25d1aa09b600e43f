/*
 * Stand-in for the Cyan comment SDK's TopicCommentsResp, which no registry serves.
 * Reply to CyanSdk.getTopicComments: one page of comments, empty past the last page.
 */
package com.sohu.cyan.android.sdk.http.response;

import com.sohu.cyan.android.sdk.entity.Comment;

import java.util.List;

public class TopicCommentsResp {
    public List<Comment> comments;
}
