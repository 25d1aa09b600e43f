/*
 * Keeps one card's RoundProgressBar in step with the image loader's lifecycle callbacks. The ring
 * appears at zero when a load starts, HeadImageProgressListener advances it, and any of the three
 * endings hides it.
 */
package com.cyvaza.date.activity.discovery.old;

import android.graphics.Bitmap;
import android.view.View;

import com.cyvaza.date.widget.RoundProgressBar;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Shows a card's progress ring while its photo loads and hides it when the load ends.
 */
class HeadImageLoadListener implements ImageLoadingListener {
    final SingleMatchFragment.SingleCardAdapter adapter;
    final RoundProgressBar progressBar;

    HeadImageLoadListener(SingleMatchFragment.SingleCardAdapter adapter, RoundProgressBar progressBar) {
        this.adapter = adapter;
        this.progressBar = progressBar;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // Reset before showing, so the ring starts empty rather than showing an earlier load's
        // progress.
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Failure hides the ring too; the ring is hidden after a load whether it completes, fails
        // or is cancelled.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        progressBar.setVisibility(View.GONE);
    }
}
