/*
 * Once the share image has loaded, crops and scales it to 100x100. It then shares url through
 * shareWebpageToWeixin with description as both title and text. Cancel, failure and start do
 * nothing.
 */
package com.cyvaza.date.activity.date.gift;

import android.graphics.Bitmap;
import android.view.View;

import com.cyvaza.date.utils.CommonUtils2;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class ShareWithoutTitleImageListener implements ImageLoadingListener {

    GiftBookDetail detail;
    String url;
    String description;

    ShareWithoutTitleImageListener(GiftBookDetail gbd, String url, String description) {
        this.detail = gbd;
        this.url = url;
        this.description = description;
    }

    @Override
    public void onLoadingCancelled(String imageUri, View arg1) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View arg1, Bitmap arg2) {
        Bitmap bitmap = CommonUtils2.centerCropScale(arg2, 100, 100);
        // The title argument is the description itself, and the final argument is 1 where
        // ShareImageLoadingListener passes 0.
        CommonUtils2.shareWebpageToWeixin(detail.context, url, description, description, bitmap, 1);

    }

    @Override
    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

    }

    @Override
    public void onLoadingStarted(String arg0, View arg1) {

    }

}
