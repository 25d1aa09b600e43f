package com.cyvaza.date.utils;

/**
 * SoundPlayer 的另一个名字
 */
public class ToastUtils2 extends SoundPlayer {
}
