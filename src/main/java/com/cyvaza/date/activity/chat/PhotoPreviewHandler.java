/*
 * Handler for PhotoPreview that closes the preview when a message with what 50 arrives.
 * super.handleMessage runs for every message, and other codes do nothing more.
 */
package com.cyvaza.date.activity.chat;

import android.os.Handler;
import android.os.Message;

class PhotoPreviewHandler extends Handler {
    final PhotoPreview preview;

    PhotoPreviewHandler(PhotoPreview c) {
        this.preview = c;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 50:
                this.preview.finish();
                break;
        }
    }
}
