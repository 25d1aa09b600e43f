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
    
    final SolaPhotoShow photoShow;

    PhotoShowLoadingListener(SolaPhotoShow show) {
        this.photoShow = show;
    }

    @Override
    public void onLoadingCancelled(String uri, View view) {
    }

    @Override
    public void onLoadingComplete(String uri, View view, Bitmap bmp) {
        // Hides the progress bar shown in onLoadingStarted once the bitmap has arrived.
        photoShow.progressBar.setVisibility(View.GONE);
    }

    /**
     * Failure and cancellation leave the progress bar as it is; only completion hides it.
     */
    @Override
    public void onLoadingFailed(String url, View view, FailReason reason) {
    }

    @Override
    public void onLoadingStarted(String uri, View view) {
        photoShow.progressBar.setVisibility(View.VISIBLE);
    }

}
