/*
 * Follows the same share flow as ShareImageLoadListener but uses target 1. shareContent serves as
 * both the title and the description instead of a string resource. The loaded bitmap is
 * center-cropped to 100 by 100 for the thumbnail. A failed, cancelled or merely started load does
 * nothing.
 */
package com.cyvaza.date.activity.date.release;

import android.graphics.Bitmap;
import android.view.View;

import com.cyvaza.date.utils.CommonUtils2;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class ShareImageLoadListenerSquare implements ImageLoadingListener {
    final DateDetail detail;
    final String shareUrl;
    final String shareContent;

    ShareImageLoadListenerSquare(DateDetail dateDetail, String shareUrl, String shareContent) {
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
        CommonUtils2.shareWebpageToWeixin(this.detail.context, shareUrl, shareContent, shareContent, _bmp, 1);
    }

    @Override
    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
    }

    @Override
    public void onLoadingStarted(String arg0, View arg1) {
    }
}
