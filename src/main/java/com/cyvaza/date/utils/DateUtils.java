package com.cyvaza.date.utils;

/**
 * DateUtil 的另一个名字
 */
public class DateUtils extends DateUtil {
}
