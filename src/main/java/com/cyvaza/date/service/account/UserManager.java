package com.cyvaza.date.service.account;

import android.content.Context;

/**
 * Storage of known users and of the auto-login and last-login ids.
 */
public interface UserManager
{

    /**
     * Must run before any other method.
     */
    public abstract void init(Context context);

    public abstract UserInfo getCurrentUser();

    public abstract void setCurrentUser(UserInfo userinfo);

    public abstract void release();

    public abstract UserInfo getUser(String s);

    public abstract String getAutoLogin();

    public abstract void setAutoLogin(String s);

    public abstract String getLastLogin();

    public abstract void setLastLogin(String s);
}
