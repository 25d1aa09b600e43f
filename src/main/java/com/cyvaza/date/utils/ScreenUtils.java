package com.cyvaza.date.utils;

/**
 * 屏幕尺寸，即 CommonUtils2 的 getScreenWidth
 */
public class ScreenUtils extends CommonUtils2 {
}
