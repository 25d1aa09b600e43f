/*
 * Moves one card's progress ring as the image loader reports downloaded bytes.
 */
package com.cyvaza.date.activity.discovery.old;

import android.view.View;

import com.cyvaza.date.widget.RoundProgressBar;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * Shows the download progress of a card's photo on its ring.
 */
class HeadImageProgressListener implements ImageLoadingProgressListener {
    final SingleMatchFragment.SingleCardAdapter adapter;
    final RoundProgressBar progressBar;

    HeadImageProgressListener(SingleMatchFragment.SingleCardAdapter adapter, RoundProgressBar progressBar) {
        this.adapter = adapter;
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressUpdate(String imageUri, View view, int current, int total) {
        // The maximum is set again from total on every update, so the ring shows current/total:
        // 30000 of 120000 fills a quarter.
        progressBar.setMax(total);
        progressBar.setProgress(current);
    }
}
