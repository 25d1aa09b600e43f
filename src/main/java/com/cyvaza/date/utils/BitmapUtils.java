package com.cyvaza.date.utils;

/**
 * 图片处理，即 CommonUtils2 的 centerCropScale、toRoundedCorners
 */
public class BitmapUtils extends CommonUtils2 {
}
