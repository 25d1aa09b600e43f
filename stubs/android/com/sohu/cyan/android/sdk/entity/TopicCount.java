/*
 * Stand-in for the Cyan comment SDK's TopicCount, which no registry serves.
 * The comment count of one topic in a TopicsCountResp.
 */
package com.sohu.cyan.android.sdk.entity;

public class TopicCount {
    public int comments;
}
