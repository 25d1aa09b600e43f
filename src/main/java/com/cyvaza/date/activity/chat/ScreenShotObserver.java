/*
 * Content observer for PhotoPreview that sends a screenshot message for the preview's msgId
 * through dataAccess on each change notification. It does so only while readToDestroyMode is on
 * and isSend is false; selfChange plays no part in the check.
 */
package com.cyvaza.date.activity.chat;

import android.database.ContentObserver;
import android.os.Handler;

class ScreenShotObserver extends ContentObserver {
    final PhotoPreview preview;

    ScreenShotObserver(PhotoPreview c, Handler handler) {
        super(handler);
        this.preview = c;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if ((!this.preview.isSend) && this.preview.readToDestroyMode)
            this.preview.dataAccess.sendScreenShotedMsg(this.preview.msgId);
    }
}
