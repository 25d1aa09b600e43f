/*
 * Holds global mutable flags for app readiness, enabled state and debug mode, all initially false.
 */
package com.cyvaza.date.constant;

/**
 * 应用程序标识
 */
public class AppFlags {

	/**
	 * 应用是否已初始化完毕
	 */
	public static boolean isReady = false;

	public final static String placeholder = null;

	/**
	 * 是否可用
	 */
	public static boolean isEnabled = false;
	
	/**
	 * 是否为调试模式
	 */
	public static boolean isDebug = false;

}
