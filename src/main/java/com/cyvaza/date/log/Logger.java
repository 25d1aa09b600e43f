/*
 * Declares logging calls: debug messages, errors with a Throwable, plain log lines, and a switch
 * for debug output.
 */
package com.cyvaza.date.log;

/**
 * 旧版本代码使用的日志接口；LogSink 即 Logger，由 LoggerFactory 创建
 */
public interface Logger {

    void debug(Object message);

    void error(Object message, Throwable t);

    void log(String message);

    void log(String message, Throwable t);

    void setDebugEnabled(boolean enabled);
}
