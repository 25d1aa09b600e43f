package com.cyvaza.date.utils;

import com.cyvaza.date.QDateApplication;

/**
 * @Description: android 屏幕大小相关单位互换
 */
public class DensityUtil {

    /**
     * 根据手机的分辨率把 dp的单位 转成为 px
     * 单位换算：px=dp×（dpi÷160）
     */
    public static int dpToPx(float dpValue) {
        QDateApplication app = QDateApplication.instance;
        float scale = app.getResources().getDisplayMetrics().density;// density=dpi÷160
        return (int) (dpValue * scale + 0.5f);
    }
}
