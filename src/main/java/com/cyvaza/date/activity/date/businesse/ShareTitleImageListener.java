/*
 * Image-load callback that crops the loaded bitmap to 100 by 100 and shares it through
 * CommonUtils2.shareWebpageToWeixin with the text_share_title string as the second argument and 0
 * last, where ShareImageListener passes the description and 1. Cancelled or failed loads share
 * nothing.
 */
package com.cyvaza.date.activity.date.businesse;

import android.graphics.Bitmap;
import android.view.View;

import com.date.R;
import com.cyvaza.date.utils.CommonUtils2;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class ShareTitleImageListener implements ImageLoadingListener {
	final BusinessesDetail detail;
	final String title;
	final String description;

	ShareTitleImageListener(BusinessesDetail detail, String title, String description) {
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
		CommonUtils2.shareWebpageToWeixin(detail.context, title, detail.getString(R.string.text_share_title),
				description, bmp, 0);

	}

	@Override
	public void onLoadingFailed(String url, View view, FailReason reason) {

	}

	@Override
	public void onLoadingStarted(String url, View view) {

	}
}
