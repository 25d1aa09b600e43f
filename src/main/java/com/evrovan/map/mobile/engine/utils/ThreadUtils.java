/*
 * Builds debug strings for the calling thread: a stack dump with one "at" line per frame, and its
 * id and name in braces.
 */
package com.evrovan.map.mobile.engine.utils;

public class ThreadUtils {
	
	public static String currentStackTrace() {
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		StringBuilder sb = new StringBuilder();
		for (StackTraceElement e : elements) {
			sb.append("  at " + e + "\n");
		}
		return sb.toString();
	}
	
	public static String currentThreadInfo() {
		Thread thread = Thread.currentThread();
		StringBuilder sb = new StringBuilder();
		// Output looks like {TID:1 TNAME:main}.
		sb.append("{TID:").append(thread.getId());
		sb.append(" TNAME:" + thread.getName());
		sb.append("}");
		return sb.toString();
	}
}
