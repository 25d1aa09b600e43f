/*
 * Once the share image has loaded, center-crops and scales it to 100x100. It then shares url
 * through shareWebpageToWeixin with the app's share title and the description. Cancel, failure and
 * start do nothing, so a failed load shares nothing.
 */
package com.cyvaza.date.activity.date.gift;

import android.graphics.Bitmap;
import android.view.View;

import com.date.R;
import com.cyvaza.date.utils.CommonUtils2;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class ShareImageLoadingListener implements ImageLoadingListener {

    GiftBookDetail detail;
    String url;
    String description;

    ShareImageLoadingListener(GiftBookDetail gbd, String url, String description) {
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
        // This differs from ShareWithoutTitleImageListener only in the title, which comes from a
        // string resource here, and in the final argument, 0 instead of 1.
        CommonUtils2.shareWebpageToWeixin(detail.context, url, detail.getString(R.string.text_share_title), description, bitmap, 0);

    }

    @Override
    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

    }

    @Override
    public void onLoadingStarted(String arg0, View arg1) {

    }

}
