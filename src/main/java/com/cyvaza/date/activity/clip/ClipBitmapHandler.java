/*
 * Runs ClipBitmapActivity's delayed steps. What 0 puts the loaded bitmap on the image view again,
 * as tag and image, and opens the crop screen in auto mode; what 1 reopens it without auto after a
 * rotation. Other codes are ignored.
 */
package com.cyvaza.date.activity.clip;

import android.os.Handler;
import android.os.Message;

class ClipBitmapHandler extends Handler {
    final ClipBitmapActivity activity;

    ClipBitmapHandler(ClipBitmapActivity c) {
        this.activity = c;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            activity.imageView.setTag(activity.bitmap);
            activity.imageView.setImageBitmap(activity.bitmap);
            activity.startClipActivity(true);
        } else if (msg.what == 1) {
            activity.startClipActivity(false);
        }
    }
}
