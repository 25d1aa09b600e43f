/*
 * Receives load results on the Handler's thread and shows each one in the view of the request at
 * the head of the owning ImageLoader2's queue. The bitmap is shown only if the view's tag still
 * equals the request URL, so a view rebound to another URL keeps its content. Every message, shown
 * or not, marks the loader idle and then runs its pending task if one is set.
 */
package com.cyvaza.date.activity.photoalbum.b;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

class ImageLoadHandler extends Handler {
    final ImageLoader2 owner;

    ImageLoadHandler(ImageLoader2 loader) {
        this.owner = loader;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg != null) {
            switch (msg.what) {
                case 2: {
                    // Each message 2 removes exactly one request, so results must arrive in the
                    // same order the requests were queued.
                    ImageLoader2.ImageLoadRequest request = (ImageLoader2.ImageLoadRequest) this.owner.requestQueue.remove();
                    boolean valid = request != null && request.view != null && request.view.getTag() != null && request.url != null;
                    if (valid && msg.obj instanceof Bitmap && msg.obj != null) {
                        Bitmap bitmap = (Bitmap) msg.obj;
                        String tag = (String) request.view.getTag();
                        // The tag check drops stale bitmaps when a view was reused for a different
                        // URL in the meantime.
                        if (request.url.equals(tag)) {
                            this.owner.showImage(request.view, bitmap, this.owner.useFade);
                            // Fade applies only to the first image shown after the flag was set.
                            this.owner.useFade = false;
                        }
                    }
                }

                default:
                    break;
            }
        }

        // Runs for null and non-2 messages as well, so the loader never stays busy after a
        // message.
        this.owner.idle = true;
        if (this.owner.pendingTask != null) {
            this.owner.processNextTask();
        }

    }
}
