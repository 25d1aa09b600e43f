/*
 * Hands out one cached SimpleLogger per class simple name, so classes that share a simple name
 * share a logger; each call first switches logging off if it is on.
 */
package com.cyvaza.date.log;

import java.util.Hashtable;

public abstract class LoggerFactory {

    protected final static Hashtable<String, LogSink> loggers = new Hashtable<String, LogSink>();

    public static synchronized LogSink getLogger(Class<?> clazz) {
        LogConfig.INSTANCE.disableIfEnabled();
        String loggerName = clazz.getSimpleName();
        LogSink logger = loggers.get(loggerName);
        if (logger == null) {
            logger = new SimpleLogger(loggerName);
            loggers.put(loggerName, logger);
        }
        return logger;
    }

}
