/*
 * Back button on the album list: only closes PhotoAlbumActivity, whose onDestroy then clears
 * selectedPaths.
 */
package com.cyvaza.date.activity.photoalbum;

import android.view.View;

// 事件监听：点击返回
class PhotoAlbumBackListener implements View.OnClickListener {

	final PhotoAlbumActivity activity;

	PhotoAlbumBackListener(PhotoAlbumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
