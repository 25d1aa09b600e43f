/*
 * Holds one application-wide Context; getContext returns null until init has been called.
 */
package com.cyvaza.date.utils;

import android.content.Context;

/**
 * 保存应用的 Context，供拿不到 Context 的地方使用
 */
public class AppContextUtil {
	private static Context context;

	public static void init(Context appContext) {
		context = appContext;
	}

	public static Context getContext() {
		return context;
	}
}
