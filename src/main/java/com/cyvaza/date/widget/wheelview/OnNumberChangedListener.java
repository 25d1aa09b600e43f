/*
 * Receives the pick id and "whole.fraction" text when NumberWheelMain's OK is pressed.
 */
package com.cyvaza.date.widget.wheelview;

/**
 * 数字滚轮选择器的回掉
 */
public interface OnNumberChangedListener {
    void onNumberChanged(int index, String number);
}
