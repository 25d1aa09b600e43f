/*
 * Static front to one logger, named after this class and shared by all callers.
 */
package com.cyvaza.date.utils;

import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;

/**
 * 静态的错误日志
 */
public class LogUtils {
	private static LogSink logger = LoggerFactory.getLogger(LogUtils.class);

	public static void error(String message, Throwable t) {
		// The message and throwable are passed on as given.
		logger.error(message, t);
	}
}
