/*
 * All of these methods give the same answer by calling isOffline. When the device is offline they
 * show the network-error toast and return true, whatever the method's name says.
 */
package com.cyvaza.date.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.date.R;

/**
 * 网络检查。各方法同义：没有网络时提示网络错误并返回true，有网络时返回false。
 */
public class NetworkUtils {

	/**
	 * Counts as online only when an active network exists and reports itself connected. A missing
	 * ConnectivityManager or no active network counts as offline.
	 */
	public static boolean isOffline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return false;
		}
		// The toast is shown on every offline call, so each check that fails shows the user a
		// message.
		ToastUtils.show(context, R.drawable.icon_tip_toast_net_error, context.getString(R.string.tip_toast_net_error));
		return true;
	}

	public static boolean isNetworkAvailable(Context context) {
		return isOffline(context);
	}

	public static boolean isNetworkUnavailable(Context context) {
		return isOffline(context);
	}

	public static boolean isNetworkError(Context context) {
		return isOffline(context);
	}

	public static boolean isConnected(Context context) {
		return isOffline(context);
	}

	public static boolean shouldSkip(Context context) {
		return isOffline(context);
	}
}
