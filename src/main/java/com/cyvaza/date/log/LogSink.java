/*
 * Logging calls by level, including an error form that also carries a Throwable.
 */
package com.cyvaza.date.log;

public interface LogSink extends Logger {

    void debug(Object message);

    void error(Object message, Throwable t);

    void error(Object message);

    void info(Object message);

    void warn(Object message);

}
