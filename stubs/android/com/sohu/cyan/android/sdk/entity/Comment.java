/*
 * Stand-in for the Cyan comment SDK's Comment, which no registry serves.
 * A stored comment; for a reply, comments holds the comment it answers.
 */
package com.sohu.cyan.android.sdk.entity;

import java.util.List;

public class Comment {
    public long comment_id;
    public String content;
    public long create_time;
    public Passport passport;
    public List<Comment> comments;
}
