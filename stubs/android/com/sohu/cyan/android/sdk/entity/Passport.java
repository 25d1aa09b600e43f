/*
 * Stand-in for the Cyan comment SDK's Passport, which no registry serves.
 * The author of a Comment, copied from the AccountInfo that was signed in when it was written.
 */
package com.sohu.cyan.android.sdk.entity;

public class Passport {
    public String isv_refer_id;
    public String nickname;
    public String img_url;
}
