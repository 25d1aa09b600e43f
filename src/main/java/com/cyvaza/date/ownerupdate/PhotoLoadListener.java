/*
 * Chains the second photo of a two-photo row behind the first. bindItemView passes an instance
 * when it loads the first image, and when that load completes, the second image's URL is loaded
 * into the holder's third slot. Cancelled, failed and started loads do nothing, so if the first
 * image fails, the second is never requested.
 */
package com.cyvaza.date.ownerupdate;

import android.graphics.Bitmap;
import android.view.View;

import com.cyvaza.date.entity.center.PersonDynamicBean;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class PhotoLoadListener implements ImageLoadingListener {

	final OwnerUpdateSituationAdapter owner;
	final OwnerUpdateSituationAdapter.ImageHolder holder;
	final PersonDynamicBean bean;

	PhotoLoadListener(OwnerUpdateSituationAdapter owner, OwnerUpdateSituationAdapter.ImageHolder holder, PersonDynamicBean bean) {
		this.owner = owner;
		this.holder = holder;
		this.bean = bean;
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// load the second photo once the first one is shown
		owner.imageLoader.displayImage(holder.thirdImage, bean.getImgs().get(1).getUrl());
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}
}
