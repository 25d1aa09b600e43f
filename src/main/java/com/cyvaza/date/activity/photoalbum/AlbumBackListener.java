/*
 * Back button on the album grid: closes AlbumActivity, then empties the shared selectedPaths,
 * discarding every pick made so far.
 */
package com.cyvaza.date.activity.photoalbum;

import android.view.View;

class AlbumBackListener implements View.OnClickListener {

	final AlbumActivity activity;

	AlbumBackListener(AlbumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
		PhotoAlbumActivity.selectedPaths.clear();
	}
}
