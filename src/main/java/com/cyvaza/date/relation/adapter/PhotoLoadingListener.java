/*
 * Load callback for PhotoAdapter's image views. Once a bitmap finishes loading, it can replace it
 * with the take-photo or ask-photo drawable. It decides by the Integer position tag on the view
 * and the adapter's takeMode.
 */
package com.cyvaza.date.relation.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.date.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class PhotoLoadingListener implements ImageLoadingListener {

	final PhotoAdapter adapter;

	PhotoLoadingListener(PhotoAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}

	/**
	 * Example: with 5 photos and takeMode off, the view tagged 4 is redrawn as ask-photo. With
	 * takeMode on, the view tagged 0 becomes take-photo. A view without an Integer tag throws
	 * here.
	 */
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// 第一张图片
		if ((Integer) view.getTag() == 0 && adapter.takeMode) {
			((ImageView) view).setImageResource(R.drawable.img_take_photo);
		}
		// 最后一张图片
		if ((Integer) view.getTag() == adapter.photos.size() - 1
				&& !adapter.takeMode) {
			((ImageView) view).setImageResource(R.drawable.img_ask_photo);
		}
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}
}
