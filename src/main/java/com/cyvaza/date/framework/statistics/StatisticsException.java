package com.cyvaza.date.framework.statistics;

/**
 * 
 * 功能：定义统计模块异常
 */
public class StatisticsException extends Exception {

    /**
     * 构造一个没有详细信息的 StatisticsException。
     */
    public StatisticsException() {
    }

    /**
     * 构造一个带指定详细信息的Statistics Exception。
     * 
     * @param message 详细信息。
     */
    public StatisticsException(String message) {
        super(message);
    }

    /**
     * 构造一个带指定详细信息和会解释当前异常原因的嵌套 Throwable 的异常。
     * 
     * @param message 详细信息
     * @param cause 错误的原因（保存以备今后使用）
     */
    public StatisticsException(String message, Throwable cause) {
        // The cause is kept, so getCause() returns it and stack traces print it nested under this
        // exception.
        super(message, cause);
    }

}
