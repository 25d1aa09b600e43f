/*
 * Image-loader callbacks that drive SolaPhotoShow's progress bar: it is shown when a load starts
 * and hidden when the load completes or fails.
 */
package com.cyvaza.date.activity.center;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 照片浏览过程中加载图片的Listener
 *
 */
class PhotoShowLoadingListener implements ImageLoadingListener {
    
    /**
     * The photo screen whose progressBar the start, complete and failed callbacks toggle.
     */
    final SolaPhotoShow photoShow;

    PhotoShowLoadingListener(SolaPhotoShow show) {
        this.photoShow = show;
    }

    @Override
    public void onLoadingCancelled(String uri, View view) {
    }

    @Override
    public void onLoadingComplete(String uri, View view, Bitmap bmp) {
        photoShow.progressBar.setVisibility(View.GONE);
    }

    /**
     * Cancellation leaves the progress bar as it is; completion and failure hide it.
     */
    @Override
    public void onLoadingFailed(String url, View view, FailReason reason) {
        photoShow.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingStarted(String uri, View view) {
        photoShow.progressBar.setVisibility(View.VISIBLE);
    }

}
