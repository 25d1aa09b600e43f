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

    /**
     * The id of the last login, which getCurrentUser() resolves.
     */
    public abstract String getCurrentUserId();

    /**
     * Makes this id the last login, so it is current again after a restart.
     */
    public abstract void setCurrentUserId(String s);

    /**
     * Remembers this id for auto-login on the next start.
     */
    public abstract void saveUserId(String s);

    /**
     * Stores the user and makes it current.
     */
    public abstract void saveUser(UserInfo userinfo);

    public abstract void saveUserInfo(UserInfo userinfo);

    public abstract void update(UserInfo userinfo);

    public abstract UserInfo getUserInfo();

    public abstract UserInfo getUser();

    public abstract UserInfo getInfo();
}
