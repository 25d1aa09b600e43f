/*
 * Reflects an image load only in PhotoPreview's progress bar: visible when loading starts, gone
 * when it completes. Unlike PhotoPreviewLoadListener, it leaves the bitmap, tip layout and
 * countdown alone. A cancelled or failed load leaves the bar showing.
 */
package com.cyvaza.date.activity.chat;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class PhotoPreviewProgressListener implements ImageLoadingListener {
    final PhotoPreview preview;

    PhotoPreviewProgressListener(PhotoPreview c) {
        this.preview = c;
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        preview.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        preview.progressBar.setVisibility(View.VISIBLE);
    }
}
