/*
 * Adapts LogSink onto a java.util.logging Logger obtained from LogConfig. Each level method checks
 * the global LogConfig flag and the logger's level, adds the prefix, and wraps the message in a
 * CallerLogRecord. debug also writes to Android's Log.d. The record fills in the calling class and
 * method from the stack only when something reads them.
 */
package com.cyvaza.date.log;

import android.util.Log;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class SimpleLogger implements LogSink {

    protected StringBuilder prefix = new StringBuilder("cyvazaQDate 2.6");

    private Logger         logger;

    public SimpleLogger(String name) {
        logger = LogConfig.INSTANCE.getLogger(name);
    }

    private void log(Level level, String msg) {
        // Any failure while logging is swallowed, so this call never throws; logWithThrowable
        // below does not catch.
        try {
            LogRecord lr = new CallerLogRecord(level, msg);
            lr.setLoggerName(logger.getName());
            logger.log(lr);
        } catch (Throwable t) {
        }
    }

    private void logWithThrowable(Level level, String msg, Throwable thrown) {
        LogRecord lr = new CallerLogRecord(level, msg);
        lr.setLoggerName(logger.getName());
        lr.setThrown(thrown);
        logger.log(lr);
    }

    protected String withPrefix(String astr) {
        // No separator is added: a message x becomes the prefix followed directly by x.
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(astr);
        return sb.toString();
    }

    @Override
    public void debug(Object message) {
        if (LogConfig.INSTANCE.isEnabled() && isDebugEnabled()) {
            Log.d( logger.getName(), withPrefix( message.toString() ) );
            log(Level.FINE, withPrefix(message.toString()));
        }
    }

    @Override
    public void error(Object message, Throwable t) {
        if (LogConfig.INSTANCE.isEnabled() && isErrorEnabled()) {
            logWithThrowable(Level.SEVERE, withPrefix(message.toString()), t);
        }
    }

    @Override
    public void error(Object message) {
        error(message, null);
    }

    @Override
    public void log(String message) {
        info(message);
    }

    @Override
    public void log(String message, Throwable t) {
        error(message, t);
    }

    @Override
    public void setDebugEnabled(boolean enabled) {
        // Debug output requires CONFIG or finer, so ALL turns it on and INFO turns it off.
        logger.setLevel(enabled ? Level.ALL : Level.INFO);
    }

    public boolean isDebugEnabled() {
        return logger.isLoggable(Level.CONFIG);
    }

    @Override
    public void info(Object message) {
        if (LogConfig.INSTANCE.isEnabled() && isInfoEnabled()) {
            log(Level.INFO, withPrefix(message.toString()));
        }
    }

    public boolean isErrorEnabled() {
        return logger.isLoggable(Level.SEVERE);
    }

    @Override
    public void warn(Object message) {
        if (LogConfig.INSTANCE.isEnabled() && isErrorEnabled()) {
            log(Level.WARNING, withPrefix(message.toString()));
        }
    }

    public boolean isInfoEnabled() {
        return logger.isLoggable(Level.INFO);
    }

    /**
     * Resolves the source class and method lazily from a fresh stack trace each time one of them
     * is read.
     */
    static class CallerLogRecord extends LogRecord {
        private static final long serialVersionUID = 1L;
        private boolean           resolved;

        public CallerLogRecord(Level level, String msg) {
            super(level, msg);
        }

        private void resolveCaller() {

            // Skips past the run of SimpleLogger frames and takes the next frame as the caller. If
            // a handler reads the record during logger.log, frames such as SimpleLogger.log,
            // SimpleLogger.info, Foo.bar give Foo.bar.
            if (!resolved) {
                StackTraceElement[] stackTrace =
                        new Throwable().getStackTrace();
                // cname stays null when no SimpleLogger frame exists; index then runs past len,
                // and nothing is set.
                String cname = null;
                int len = stackTrace.length;
                int index = 0;
                while (index < len) { // find the first SimpleLogger frame
                    String cn = stackTrace[index].getClassName();
                    if (cn.equals(SimpleLogger.class.getName())) {
                        cname = cn;
                        break;
                    }
                    index++;
                }

                while (++index < len) { // skip the SimpleLogger frames
                    String cn = stackTrace[index].getClassName();
                    if (!cn.equals(cname)) {
                        break;
                    }
                }
                if (index < len) {
                    super.setSourceClassName(stackTrace[index].getClassName());
                    super.setSourceMethodName(stackTrace[index].getMethodName());
                }

            }
        }

        /**
         * Both getters resolve before delegating, so whichever is read first fills both fields.
         */
        @Override
        public String getSourceClassName() {
            resolveCaller();
            return super.getSourceClassName();
        }

        @Override
        public String getSourceMethodName() {
            resolveCaller();
            return super.getSourceMethodName();
        }
    }
}
