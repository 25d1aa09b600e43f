/*
 * Stand-in for the Cyan comment SDK's AccountInfo, which no registry serves.
 * The app's own user that comments are written under (see CyanSdk.setAccountInfo).
 */
package com.sohu.cyan.android.sdk.entity;

public class AccountInfo {
    public String isv_refer_id;
    public String nickname;
    public String img_url;
}
