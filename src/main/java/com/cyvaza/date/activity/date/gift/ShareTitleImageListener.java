/*
 * Once the share image has loaded, crops it to a 100 by 100 thumbnail and shares the page URL to
 * Weixin, titled with the text_share_title string and described by the given description. The last
 * argument is 0 here, where ShareImageListener passes 1. Cancelled or failed loads share nothing.
 */
package com.cyvaza.date.activity.date.gift;

import android.graphics.Bitmap;
import android.view.View;

import com.date.R;
import com.cyvaza.date.utils.CommonUtils2;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class ShareTitleImageListener implements ImageLoadingListener {
	final GiftDetail detail;
	final String strUrl;
	final String description;

	ShareTitleImageListener(GiftDetail detail, String strUrl,
			String description) {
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
		CommonUtils2.shareWebpageToWeixin(detail.context, strUrl,
				detail.getString(R.string.text_share_title), description,
				newBitmap, 0);

	}

	@Override
	public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
	}

	@Override
	public void onLoadingStarted(String arg0, View arg1) {
	}
}
