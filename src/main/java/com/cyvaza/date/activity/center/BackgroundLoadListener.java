/*
 * Image-loading callback for the header background of OwnerMain. Only a failed load does anything:
 * it puts the bundled theme drawable back in place. Start, completion and cancellation are
 * ignored.
 */
package com.cyvaza.date.activity.center;

import android.graphics.Bitmap;
import android.view.View;

import com.date.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 个人中心头部背景（头像大图）加载：失败时换回默认主题背景
 */
class BackgroundLoadListener implements ImageLoadingListener {

	final OwnerMain owner;

	BackgroundLoadListener(OwnerMain main) {
		this.owner = main;
	}

	@Override
	public void onLoadingStarted(String uri, View view) {
	}

	@Override
	public void onLoadingFailed(String uri, View view, FailReason reason) {
		// Writes to OwnerMain.backgroundImage rather than to the view argument.
		owner.backgroundImage.setImageResource(R.drawable.bg_owner_theme_);
	}

	@Override
	public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
	}

	@Override
	public void onLoadingCancelled(String uri, View view) {
	}
}
