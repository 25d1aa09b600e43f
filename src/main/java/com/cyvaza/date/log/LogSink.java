package com.cyvaza.date.log;

public interface LogSink {

    void debug(Object message);

    void error(Object message, Throwable t);

    void info(Object message);

    void warn(Object message);

}
