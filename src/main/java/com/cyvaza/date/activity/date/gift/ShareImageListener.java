/*
 * Once the share image has loaded, crops it to a 100 by 100 thumbnail and shares the page URL to
 * Weixin, using the description as both the title and the text. The last argument passed is 1.
 * Cancelled or failed loads share nothing, because those callbacks are empty.
 */
package com.cyvaza.date.activity.date.gift;

import android.graphics.Bitmap;
import android.view.View;

import com.cyvaza.date.utils.CommonUtils2;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class ShareImageListener implements ImageLoadingListener {
	final GiftDetail detail;
	final String strUrl;
	final String description;

	ShareImageListener(GiftDetail detail, String strUrl, String description) {
		this.detail = detail;
		this.strUrl = strUrl;
		this.description = description;
	}

	@Override
	public void onLoadingCancelled(String arg0, View arg1) {
	}

	@Override
	public void onLoadingComplete(String paramString, View view,
			Bitmap newBitmap) {
		newBitmap = CommonUtils2.centerCropScale(newBitmap, 100, 100);
		CommonUtils2.shareWebpageToWeixin(detail.context, strUrl, description,
				description, newBitmap, 1);

	}

	@Override
	public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
	}

	@Override
	public void onLoadingStarted(String arg0, View arg1) {
	}
}
