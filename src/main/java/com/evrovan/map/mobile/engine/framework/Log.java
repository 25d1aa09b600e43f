/*
 * Filters messages by the level in dbglevel and forwards the ones that pass to native writers.
 * setLogLevel clamps the level and also pushes it to the native side.
 */
package com.evrovan.map.mobile.engine.framework;

public class Log {
	static native void nativeLocalLogWriteE(String logTag, String logInfo);
	static native void nativeLocalLogWriteW(String logTag, String logInfo);
	static native void nativeLocalLogWriteI(String logTag, String logInfo);
	static native void nativeLocalLogWriteD(String logTag, String logInfo);

	static native void nativeSetLogLevel(int logLevel);
	
	/**
	 * Higher values log less. e passes at 3 or below, w at 2, d at 1 and i only at 0, so the
	 * default of 4 suppresses every message. At level 2, e and w are written but d and i are not.
	 */
	private static int dbglevel = 4;
	public static boolean DEBUG_MODE = false;
	
	public static void e(String tag, String msg) {
		if(dbglevel <= 3) {
			nativeLocalLogWriteE(tag, msg);
		}
	}
	public static void w(String tag, String msg) {
		if(dbglevel <= 2) {
			nativeLocalLogWriteW(tag, msg);
		}
	}
	
	public static void i(String tag, String msg) {
		if(dbglevel <= 0) {
			nativeLocalLogWriteI(tag, msg);
		}
	}
	public static void d(String tag, String msg) {
		if(dbglevel <= 1) {
			nativeLocalLogWriteD(tag, msg);
		}
	}
	
	public static int getLogLevel() {
		return dbglevel;
	}
	
	public static void setLogLevel(int dbglevel) {
		if(dbglevel < 0) {
			Log.dbglevel = 0;
		}
		else if(dbglevel > 4) {
			Log.dbglevel = 4;
		}
		else {
			Log.dbglevel = dbglevel;
		}
		nativeSetLogLevel(Log.dbglevel);
	}
}
