/*
 * Callback that reports an item index and a time as text.
 */
package com.cyvaza.date.widget.wheelview;

/**
 * 时间滚轮选择器的回调方法
 */
public interface OnTimeChangedListener {
    void onTimeChanged(int item, String time);
}
