/*
 * Handles image-load callbacks for the local preview of the user's own picture. If that load fails
 * and the item has a non-empty avatar URL, it loads that URL into the holder's right image view,
 * and the other callbacks do nothing. The holder is captured at bind time, so the fallback goes to
 * whatever row that holder shows when the failure arrives.
 */
package com.cyvaza.date.chat.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.cyvaza.date.service.chat.ChatItem;
import com.cyvaza.date.utils.StringUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class ImageLoadRetryListener implements ImageLoadingListener {
	final ChatListAdapter adapter;
	final ChatItem item;
	final ChatListAdapter.ChatViewHolder holder;

	ImageLoadRetryListener(ChatListAdapter adapter, ChatItem item, ChatListAdapter.ChatViewHolder holder) {
		this.adapter = adapter;
		this.item = item;
		this.holder = holder;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		if (StringUtils.isNotEmpty(item.getAvatarUrl())) {
			adapter.imageDisplayer.display(holder.rightImageView, item.getAvatarUrl());
		}
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}
}
