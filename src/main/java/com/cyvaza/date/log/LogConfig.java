/*
 * Holds the single logging switch: a root java.util.logging Logger that every named logger is
 * parented to, a volatile enabled flag that SimpleLogger reads, and an optional file handler that
 * disable flushes, closes and detaches.
 */
package com.cyvaza.date.log;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class LogConfig {

    public static final LogConfig INSTANCE          = new LogConfig();

    public static String         tag                = null;

    /**
     * 日志文件最大值，5M
     */
    public static int            maxLogSize         = 5 * 1024 * 1024;

    /**
     * 日志文件最大存放数量
     */
    public static int            maxFileCount       = 5;

    private Logger               rootLogger         = Logger.global;

    private Handler              fileHandler;

    private LogConfig() {

    }

    private void removeFileHandler() {
        if (fileHandler != null) {
            fileHandler.flush();
            fileHandler.close();
            rootLogger.removeHandler(fileHandler);
            fileHandler = null;
        }
    }

    private volatile boolean enabled;

    public Logger getLogger(String loggerName) {
        Logger log = Logger.getLogger(loggerName);
        // Parenting each logger to rootLogger lets its OFF level apply to loggers that have no
        // level of their own.
        log.setParent(rootLogger);
        return log;
    }

    public boolean disable() {
        enabled = false;
        rootLogger.setLevel(Level.OFF);
        removeFileHandler();
        return true;
    }

    /**
     * Does nothing when logging is already disabled.
     */
    public void disableIfEnabled() {
        if (enabled) {
            disable();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }
}
