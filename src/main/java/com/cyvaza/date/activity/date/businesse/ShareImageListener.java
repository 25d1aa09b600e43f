/*
 * Image-load callback that crops the loaded bitmap to 100 by 100 and passes it, with title and
 * description, to CommonUtils2.shareWebpageToWeixin, using the description for two arguments and 1
 * as the last argument. Cancelled or failed loads share nothing.
 */
package com.cyvaza.date.activity.date.businesse;

import android.graphics.Bitmap;
import android.view.View;

import com.cyvaza.date.utils.CommonUtils2;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class ShareImageListener implements ImageLoadingListener {
	final BusinessesDetail detail;
	final String title;
	final String description;

	ShareImageListener(BusinessesDetail detail, String title, String description) {
		this.detail = detail;
		this.title = title;
		this.description = description;
	}

	@Override
	public void onLoadingCancelled(String url, View view) {

	}

	@Override
	public void onLoadingComplete(String url, View view, Bitmap bitmap) {
		Bitmap bmp = CommonUtils2.centerCropScale(bitmap, 100, 100);
		CommonUtils2.shareWebpageToWeixin(detail.context, title, description, description, bmp,
				1);
	}

	@Override
	public void onLoadingFailed(String url, View view, FailReason reason) {

	}

	@Override
	public void onLoadingStarted(String url, View view) {

	}

}
