package com.cyvaza.date.log;

/**
 * LoggerFactory 的另一个名字
 */
public abstract class LogSinkFactory extends LoggerFactory {
}
