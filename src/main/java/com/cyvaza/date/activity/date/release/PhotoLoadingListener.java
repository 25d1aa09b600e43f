/*
 * Universal Image Loader listener that ties the ShareLifePhotoShow progress bar to one image load.
 * The bar is shown when loading starts and hidden when it completes. The failed and cancelled
 * callbacks leave its visibility as it is.
 */
package com.cyvaza.date.activity.date.release;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class PhotoLoadingListener implements ImageLoadingListener {

    final ShareLifePhotoShow show;

    PhotoLoadingListener(ShareLifePhotoShow show) {

        this.show = show;
    }

    @Override
    public void onLoadingCancelled(String arg0, View arg1) {
    }

    @Override
    public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
        show.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
    }

    @Override
    public void onLoadingStarted(String arg0, View arg1) {
        show.progressBar.setVisibility(View.VISIBLE);
    }
}
