/*
 * Login-related settings are kept in the default SharedPreferences. Account and socket port are
 * aliases for the inherited user-name and host-port methods. The invite flag, login type and uid
 * are read and written here directly, each write committed at once.
 */
package com.cyvaza.date.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cyvaza.date.QDateApplication;

/**
 * 登录相关的设置，即 AppPreferences；账号是其中的用户名
 */
public class PrefUtils extends AppPreferences {

	/**
	 * A null context falls back to the application instance, which lets the context-free
	 * login-type methods reach the same preferences file.
	 */
	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context == null ? QDateApplication.getInstance() : context);
	}

	public static String getAccount(Context context) {
		return getUserName(context);
	}

	public static void setAccount(Context context, String account) {
		setUserName(context, account);
	}

	public static String getSocketPort() {
		return getSocketHostPort();
	}

	public static void setSocketPort(String port) {
		setSocketHostPort(port);
	}

	public static String getShowInviteActivity(Context context) {
		// Returns null until the flag has been written once.
		return prefs(context).getString("showInviteActivity", null);
	}

	public static void setShowInviteActivity(Context context, String shown) {
		// commit() writes synchronously and its success result is ignored. The same applies to the
		// other setters here.
		prefs(context).edit().putString("showInviteActivity", shown).commit();
	}

	public static int getLoginType() {
		// Returns 0 when no login type has been stored yet.
		return prefs(null).getInt("loginType", 0);
	}

	public static void setLoginType(int loginType) {
		prefs(null).edit().putInt("loginType", loginType).commit();
	}

	public static void setUid(Context context, String uid) {
		prefs(context).edit().putString("uid", uid).commit();
	}
}
