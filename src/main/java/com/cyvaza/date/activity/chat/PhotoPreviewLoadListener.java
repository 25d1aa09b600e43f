/*
 * Drives PhotoPreview from an image load. Loading shows the progress bar; completion hides it,
 * keeps the bitmap as sourceBitmap, reveals the read-mode tip, builds the puzzle views and
 * schedules the countdown. Cancel and failure do nothing, so the bar stays visible after either.
 */
package com.cyvaza.date.activity.chat;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class PhotoPreviewLoadListener implements ImageLoadingListener {
    final PhotoPreview preview;

    PhotoPreviewLoadListener(PhotoPreview c) {
        this.preview = c;
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        preview.progressBar.setVisibility(View.GONE);
        this.preview.sourceBitmap = loadedImage;
        preview.readModeTipLayout.setVisibility(View.VISIBLE);
        preview.addPuzzleViews();
        // The countdown task first runs one second (1000 ms) after the loaded image is handled, on
        // the preview's handler.
        preview.handler.postDelayed(preview.countdownTask, 1000L);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        preview.progressBar.setVisibility(View.VISIBLE);
    }
}
