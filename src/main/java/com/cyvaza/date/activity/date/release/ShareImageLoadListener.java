/*
 * Image-loader callback that shares a date page once its picture has loaded. The bitmap is
 * center-cropped to 100 by 100 as a thumbnail. It goes to shareWebpageToWeixin with the link, the
 * text_share_title string, the share text and target 0. Cancel, failure and start do nothing, so a
 * failed load shares nothing.
 */
package com.cyvaza.date.activity.date.release;

import android.graphics.Bitmap;
import android.view.View;

import com.date.R;
import com.cyvaza.date.utils.CommonUtils2;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class ShareImageLoadListener implements ImageLoadingListener{
    final DateDetail detail;
    final String shareUrl;
    final String shareContent;
    ShareImageLoadListener(DateDetail dateDetail, String shareUrl, String shareContent){

        this.detail = dateDetail;
        this.shareUrl = shareUrl;
        this.shareContent = shareContent;
    }
    @Override
    public void onLoadingCancelled(String arg0, View arg1) {
    }

    @Override
    public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
        Bitmap _bmp = CommonUtils2.centerCropScale(arg2, 100, 100);
        CommonUtils2.shareWebpageToWeixin(this.detail.context, this.shareUrl, this.detail.getString(R.string.text_share_title), this.shareContent, _bmp, 0);
    }

    @Override
    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
    }

    @Override
    public void onLoadingStarted(String arg0, View arg1) {
    }

}
